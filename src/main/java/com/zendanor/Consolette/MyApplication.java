/*
 * Loads the native libraries, keeps a language chosen in the app applied across configuration
 * changes, and tracks open activities by weak reference so they can all be finished at once.
 * Activities register through add, which keeps at most one entry per class, and finishAll closes
 * every one still alive.
 */
package com.zendanor.Consolette;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MyApplication extends Application {

	static {
		// Runs once, when the class is loaded.
		System.loadLibrary("icu4c");
		System.loadLibrary("dandm");
	}

	protected Handler mHandler = new Handler();

    protected Locale mLocale;

	protected ArrayList<WeakReference<ActivityEx>>
		mStack = new ArrayList<WeakReference<ActivityEx>>();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	    super.onConfigurationChanged(newConfig);

	    // Without a chosen language the system locale stands. Otherwise the chosen one is applied
	    // again, so that a configuration change does not undo it.
	    if(mLocale != null) {

	            newConfig.locale = mLocale;
	            Locale.setDefault(mLocale);
			getBaseContext().getResources().updateConfiguration(newConfig,
					getBaseContext().getResources().getDisplayMetrics());
	        }

	}

	@Override
	public void onCreate() {

	    super.onCreate();

	    // Constructs a DSDDevice when the application starts; no reference to it is kept here.
	    new DSDDevice();
	}

    public void add(ActivityEx activity) {

    	// An earlier entry of the same class is removed before the new one is appended, so
    	// reopening a screen moves it to the end. Entries whose activity has been collected are
    	// skipped in the search.
    	int lpc, p = -1;
    	for(lpc = 0; lpc < mStack.size(); lpc++) {

    	    String now = activity.getClass().getName();
    		ActivityEx prev = mStack.get(lpc).get();

    		if(prev != null) {
    		    final String prevClass = prev.getClass().getName();
    		    if(now.equals(prevClass)) {
    	    	p = lpc;
    	    	break;
    		}
    	    }
    	}

    	if(p != -1) {

    	    mStack.remove(p);
    	}

        mStack.add(new WeakReference<ActivityEx>(activity));
    }

    public void finishAll() {

        for(int lpc = 0; lpc < mStack.size(); lpc++) {

            ActivityEx prev = mStack.get(lpc).get();

        if(prev != null) {
            prev.finish();
        }
    }
        // Clears the list after finishing, so isStackActivity then returns false.
        mStack.clear();
    }

    public boolean isStackActivity() {

    	return !mStack.isEmpty();
    }

    public void changeLanguage(String language, String country) {

        mLocale = new Locale(language, country);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;

        DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        getBaseContext().getResources().updateConfiguration(config, dm);
    }
}
