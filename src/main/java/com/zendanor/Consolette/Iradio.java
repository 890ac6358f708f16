/*
 * Shows the internet radio screens inside one activity, swapping inflated layouts in a content
 * container instead of starting a new activity for each screen. ViewChanger inflates each screen
 * as an IradioViewBase subclass and hands it the sound effect, service, shared station stack and
 * this activity. It also keeps a back stack so a screen can return to the one before it. The first
 * screen is chosen from the intent extras in onBindCompleted, and resume and pause reach the
 * current screen only after binding has completed. showPlayback sends a chosen input source either
 * to a playback screen here or to a separate playback activity, whose result can close this
 * activity as well.
 */
package com.zendanor.Consolette;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Consolette.iradio.data.ParseData;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.InputSource.Type;
import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonProgressDialog;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.NavigationBar;
import com.zendanor.ConsoletteLib.other.http.HttpController;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class Iradio extends ActivityEx {

    public static final String EXTRA_IRADIO = "EXTRA_IRADIO";
    public static final String EXTRA_LEFT_BUTTON_BACK  = "EXTRA_LEFT_BUTTON_BACK";
    /**
     * Read by screens through isLeftBtnBack. It is reset to true on each playback navigation and
     * taken from the launching intent when the activity opens straight into playback.
     */
    private boolean mIsLeftBtnBack = true;
    /**
     * True only after a playback request or launch extras lead to a playback screen;
     * showNextPlayback and the other source types clear it.
     */
    private boolean mIsNowPlaying;
    
    /**
     * Request code for the playback activities. A result of this value plus one (0x101) makes this
     * activity finish as well.
     */
    private static final int REQUEST_PLAYBACK = 0x100;
	
	private LayoutInflater mFactory; 
	private IradioViewBase mCurrentView; 
	private ViewChanger mViewChanger = new ViewChanger();
	private SoundEffect mSoundEffect;
	private LinearLayoutEx mContent;
	private NavigationBar mTitlebar;
	protected LinearLayoutEx mProgressBar;

	/**
	 * Passed to each screen as its parent in showView.
	 */
	private Iradio mThis = this;
	
	/**
	 * Layout resource for each screen. None marks the state with no screen shown, and its getId
	 * throws, so it must never reach inflation.
	 */
	public enum IradioViews {
		Root{
			@Override
			public int getId() { return R.layout.iradio_root; } 
		},		
		PresetPlayback{
			@Override
			public int getId() { return R.layout.iradio_preset_playback; } 
		},
		StationList{
			@Override
			public int getId() { return R.layout.iradio_station_list; } 
		},
		StationPlayback{
			@Override
			public int getId() { return R.layout.iradio_station_playback; } 
		},
		None{
			@Override
			public int getId() { throw new RuntimeException("Error IradioViews.None#getId()"); } 
		};
		
		public abstract int getId();
	}
	
	
	
    /**
     * Each stack entry records the screen being left together with the tag given to the screen
     * shown above it. Popping one entry therefore names the screen to return to, and the entry
     * left below it holds the tag that screen was first opened with.
     */
    class ViewChanger {

    	private Stack<StackData> mStack = new Stack<StackData>();    
    	private IradioViews mCurrent = IradioViews.None;
    	private Stack<ParseData> mStationStack = new Stack<ParseData>();
    	
    	protected ViewChanger() {
    		
    		// Base entry, so that going back from the first screen ends at None and finishes the
    		// activity.
    		mStack.push(new StackData(IradioViews.None, null));
    	}
    	
    	protected void close() {
    		mStack.clear();
    	}
        
    	protected IradioViews getCurrent() {
    		return mCurrent;
    	}
    	
        protected void showPreviousView() {
        	
        	// With an empty stack this stays None, which finishes the activity.
        	IradioViews next = IradioViews.None;
        	Object tag = null;
        	
        	if(!mStack.empty()){
        	    
        	    // Lets the screen being left save its data before it is replaced.
        	    mCurrentView.storeAppData();
        	    
        		StackData sd = mStack.pop();
    	        next = sd.view;
    	        
    	        // Trace: after Root is shown with tag null and then StationList with tag A, the
    	        // stack is [None/null, None/null, Root/A]. Popping Root/A returns to Root, and
    	        // peeking None/null gives Root its original null tag.
    	        if(!mStack.empty()) {
    	        	sd = mStack.peek();
    	        	tag = sd.tag;
    	        }
        	}
	        
	        showView(next, tag);
    	}
        
        protected void showNextView(IradioViews next) {
        	
        	showNextView(next, null);
        }
        
        protected void showNextView(IradioViews next, Object tag) {
        	
        	// Pushes the screen being left, not the one about to be shown.
        	mStack.push(new StackData(mCurrent, tag));
        	showView(next, tag);
        }
        
        protected void showView(IradioViews next, Object tag) {
        	
          	// None empties the stack and closes the activity. A Boolean true tag also sets the
          	// result that makes a calling Iradio finish in onActivityResult.
          	if(next == IradioViews.None) {
        		
        		mStack.clear();
        		mCurrent = IradioViews.None;
        		
        		if(tag instanceof Boolean) {
        			if((Boolean)tag)setResult(REQUEST_PLAYBACK + 1);
        		}
        		
        		finish();
        	}
        	else {
        		
            	// The container holds one screen at a time. The new layout is inflated with the
            	// container as its layout parent but is not attached until addView.
            	Iradio.this.mContent.removeAllViews();
        		mCurrentView = (IradioViewBase)Iradio.this.mFactory.inflate(next.getId(), Iradio.this.mContent, false);
        	    // Each screen layout carries its own navigation bar, which replaces the bar found
        	    // in onCreate.
        	    mTitlebar = (NavigationBar)Iradio.this.mCurrentView.findViewById(R.id.navigation_bar);

        	    if(mTitlebar != null) {
        	        mTitlebar.initialize();
        	    }
        	    
        	    // The station stack, tag and parent are set before initializes calls the screen's
        	    // initialize, so initialize can read them.
        	    mCurrentView.setStationStack(mStationStack);
                mCurrentView.setTag(tag);
        		mCurrentView.initializes(mSoundEffect, mService, mThis);
        		mCurrentView.setViewChanger(this);
        		mTitlebar.setView(mCurrentView);
        		mContent.addView(mCurrentView);
        		
        		mCurrent = next;
        	}   
        }

        public void updateNavigationBar(NavigationBar.Controller ctrl) {
            mTitlebar.setView(ctrl);
        }

        private class StackData {
        	public Object tag;
        	public IradioViews view;
        	
        	public StackData(IradioViews view, Object tag) {
        		this.tag = tag;
        		this.view = view;
        	}
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iradio);

		mTitlebar = (NavigationBar)findViewById(R.id.navigation_bar);

		if(mTitlebar != null) {
			mTitlebar.initialize();
		}
				
		mContent = (LinearLayoutEx)findViewById(R.id.iradio_content);
		mFactory = getLayoutInflater();		
		mSoundEffect = new SoundEffect(this);
	}

	@Override
	public void onBindCompleted() {
		
		super.onBindCompleted();
		mIsLeftBtnBack = true;
		mIsNowPlaying = false;
        
        // With no extras, or a source type not handled below, the Root screen is shown.
        Bundle b = getIntent().getExtras();
        
        if(b != null) {
            
            Type type = (Type)b.getSerializable(EXTRA_IRADIO);
            switch(type) {
                case IRADIO1:
                case IRADIO2:
                case IRADIO3:
                case IRADIO4:
                case IRADIO5:
                case IRADIO6:
                {
                	mIsNowPlaying = true;
                	mIsLeftBtnBack = b.getBoolean(EXTRA_LEFT_BUTTON_BACK, false);
                    // A preset opens its playback screen with its source type as the tag. The left
                    // button follows the extra and defaults to false.
                    mViewChanger.showNextView(IradioViews.PresetPlayback, type);
                    return;
                }
                
                case IRADIO:
                {
                	mIsNowPlaying = true;
            		mIsLeftBtnBack = b.getBoolean(EXTRA_LEFT_BUTTON_BACK, false);
                    mViewChanger.showNextView(IradioViews.StationPlayback);
                    return;
                }
            }
        }

        mViewChanger.showNextView(IradioViews.Root);
    }
    @Override
    public void doOnResume() {
    	
    	// Before binding no screen exists yet, so nothing is forwarded.
    	if(isBindCompleted()) {

    	    IradioViews view = mViewChanger.getCurrent();
    	    if(view != null && view != IradioViews.None) {
    	        mCurrentView.doOnResume();
            }
    	}
		
    }

	@Override
	public void doOnPause() {
		
    	if(isBindCompleted()) {

        	IradioViews view = mViewChanger.getCurrent();
        	
            if(view != null && view != IradioViews.None) {
            	
                mCurrentView.doOnPause();
            }

    	}
		
	}

	@Override
	public void onDestroy() {
		
	    super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The super method is not called, so the activity's default key handling is skipped and
		// every key is reported as not handled.
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

        return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

	    return super.onTouchEvent(event);
	}

    public void showProgress() {

        // Looks the bar up in the current screen on each call and keeps it; hideProgress and
        // isProgressShowing then act on that kept bar.
        mProgressBar = (LinearLayoutEx)
                mCurrentView.findViewById(R.id.iradio_progress_bar);

        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {

        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public boolean isProgressShowing() {

        return mProgressBar != null &&
                mProgressBar.getVisibility() == View.VISIBLE;
    }

	public void showPlayback(InputSource currentSource) {
		
        String function = currentSource.getFunction();
        
        Intent intent = null;
    	mIsLeftBtnBack = true;
    	mIsNowPlaying = false;
        // Maps the function string to a Type. For example, IRADIO3 opens PresetPlayback with
        // IRADIO3 as the tag, USB starts the Usb activity and AUX finishes this one. Any type with
        // no case returns without launching anything.
        switch(Type.getObject(function)) {

            case IRADIO1:
            case IRADIO2:
            case IRADIO3:
            case IRADIO4:
            case IRADIO5:
            case IRADIO6:
            {
            	mIsLeftBtnBack = true;
            	mIsNowPlaying = true;
                // Navigates through the current screen, so its sound effect plays and its release
                // runs before the switch.
                mCurrentView.showNextView(IradioViews.PresetPlayback,
                		Type.getObject(function));
                break;
            }

            case IRADIO:
            {
            	mIsLeftBtnBack = true;
            	mIsNowPlaying = true;
                mCurrentView.showNextView(IradioViews.StationPlayback);
                break;
            }

            case USB: {
                intent = new Intent(this, Usb.class);
                intent.putExtra(EXTRA_LEFT_BUTTON_BACK, true);
                break;
            }

            case AUX: {
                finish();
                break;
            }

            case IDEVICE: {
                intent = new Intent(this, Dock.class);
                intent.putExtra(EXTRA_LEFT_BUTTON_BACK, true);
                break;
            }

            case AIRPLAY:
                intent = new Intent(this, AirPlay.class);
                intent.putExtra(EXTRA_LEFT_BUTTON_BACK, true);
                break;


            case SERVER: {

                intent = new Intent(this, MediaLibraryPlayback.class);
                // This activity gets the left-button flag under the key "left_button_back".
                intent.putExtra("left_button_back", true);
                break;
            }

            default: {
                return;
            }
        }

        // Only the cases that start another activity set an intent; the in-activity screens and
        // AUX are already handled by this point.
        if(intent != null) {

            startActivityForResult(intent, REQUEST_PLAYBACK);
            overridePendingTransition(R.anim.screen_enter, 0);
        }
    }
	
	public void showNextPlayback(IradioViews views) {
	    
	    showNextPlayback(views, null);
	}
	
	/**
	 * Screen changes made here are not playback requests, so the now-playing flag is cleared.
	 */
	public void showNextPlayback(IradioViews views, Object obj) {
	    
    	mIsLeftBtnBack = true;
    	mIsNowPlaying = false;
        mCurrentView.showNextView(views, obj);
	}
	

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        
        switch(requestCode) {
            case REQUEST_PLAYBACK: {
            	
                // the playback screen asked to close this screen as well
                if(REQUEST_PLAYBACK + 1 == resultCode) {
                    finish();
                }
                
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Base class for every screen layout. Its collaborators arrive through private setters that
     * only ViewChanger.showView calls. It navigates through a weak reference to the ViewChanger
     * and skips the change once that reference returns null.
     */
    public static abstract class IradioViewBase extends LinearLayoutEx
    			implements NavigationBar.Controller{
    	
    	protected WeakReference<ViewChanger> mViewChanger;
    	protected SoundEffect mSoundEffect;
    	protected ServiceAdapter mService;
    	protected Iradio mParent;
    	protected Stack<ParseData> mStationStack;
    	protected Handler mHandler = new Handler();
    	protected CommonProgressDialog mProgress;

    	public IradioViewBase(Context context) {
    		
    		super(context);
    	}
    	
    	/**
    	 * Only this constructor, which layout inflation uses, creates the loading dialog. With the
    	 * single-argument constructor mProgress stays null.
    	 */
    	public IradioViewBase(Context context, AttributeSet attrs) {
            
    		super(context, attrs);
    		mProgress = new CommonProgressDialog(context);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setMessage(context.getString(R.string.S01_loading));
    	}

    	private void setViewChanger(ViewChanger viewChange) {
    	    
			mViewChanger = new WeakReference<ViewChanger>(viewChange);
		}
    	
    	private void setStationStack(Stack<ParseData> stack){
    	    
            mStationStack = stack;
    	}
    	
    	private void initializes(SoundEffect soundEffect, ServiceAdapter service, Iradio parent) {
    		
    		mSoundEffect = soundEffect;
    		mService = service;
    		mParent = parent;
    		initialize();
    	}
    	
		public void showNextView(IradioViews views, Object obj) {

			// The sound and release run even when the changer is gone. release comes before the
			// switch, so the screen frees its resources before it is removed.
			ViewChanger changer = mViewChanger.get();
			mSoundEffect.setSoundEffect();
			release();
			if(changer != null) {
				changer.showNextView(views, obj);
			}
		}    	
	    
    	public void showNextView(IradioViews views) {
    		
    		showNextView(views, null);
    	}
    	
		public void showPreviousView() {
			
			ViewChanger changer = mViewChanger.get();
			mSoundEffect.setSoundEffect();
			release();
			if(changer != null) {
				changer.showPreviousView();
			}
		}
		
        /**
         * Hands this screen to the current navigation bar again as its controller.
         */
        protected void updateNavigationBar() {
            
            ViewChanger changer = mViewChanger.get();
            changer.updateNavigationBar(this);
        }
		
		protected abstract void release();
		
		public abstract void doOnResume();
		
		public abstract void doOnPause();
        
        /**
         * The base returns null for each of these color values.
         */
        public Integer getLeftTextColor() {
            return null;
        }
        
        public Integer getLeftTextColorId() {
            return null;
        }
        
        public Integer getRightTextColor() {
            return null;
        }
        
        public Integer getRightTextColorId() {
            return null;
        }

        /**
         * Fetches the image on a new thread, passing the proxy address and port to
         * HttpController.fetch. A null URL skips the fetch and shows the default art directly.
         */
        public void createConverArt(final String imageUrl,
                final String mProxyAddress,
                final int mProxyPort) {

            if(imageUrl != null) {

                new Thread(new Runnable() {
                    public void run() {


                        Bitmap art = HttpController.fetch(imageUrl,
                                mProxyAddress,
                                mProxyPort);

                        onGetConverArt(art);
                    }
                }).start();

            } else {

                onGetConverArt(null);
            }
        }

        public void onGetConverArt(final Bitmap art) {

            // mHandler was created with the screen on the thread that built it. Posting to it
            // keeps the image view update on that thread, even when the fetch thread makes the
            // call.
            mHandler.post(new Runnable() {

                public void run() {

                    try {

                        ImageViewEx imageView = (ImageViewEx)
                                findViewById(R.id.coverart_image);

                        if(art != null) {

                            Drawable drawable
                                = new BitmapDrawable(art);

                            imageView.setImageDrawable(drawable);

                        } else {

                            // A null bitmap shows the skinned default radio icon.
                            imageView.setImageResourceSkin(R.drawable.icon_defaultiradio);
                        }

                        imageView.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

	public boolean isNowPlaying() {
		return mIsNowPlaying;
	}

    public boolean isLeftBtnBack() {
		return mIsLeftBtnBack;
	}
}
