/*
 * Shows every language as a selectable list, keeps the picked one in mCurrentLang, and applies it
 * when Done is pressed. initialize reads the saved app language and fills the adapter. Row clicks
 * and adapter callbacks both go through ItemClickListener.selectItem, which moves the single
 * selection. update switches the app language and saves it, then sends it to the current device
 * only when the device reports that language. The device's answer arrives in mCallback, which
 * closes the view on success or shows a connection error on failure.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zendanor.Consolette.MyApplication;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.adapter.LanguageAdapter;
import com.zendanor.Consolette.util.AppSettings;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Language;
import com.zendanor.Consolette.widget.ListViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.constant.DeviceResionType;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;

import java.util.ArrayList;
import java.util.List;

public class SettingLanguageList extends Setting.SetttingViewBase {
    protected static final int TITLEBAR_TITLE = R.string.S12_language;
    protected Context mContext;
    protected DSDDevice mCurrentDevice;
    /**
     * Language chosen in the list: it starts as the saved app language, is replaced by selectItem,
     * and is what update applies and sends.
     */
    protected Language.Type mCurrentLang;
    protected LanguageAdapter mAdapter;
    protected SettingLanguageList mThis = this;

    public SettingLanguageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void initialize() {
        LogUtil.IN();

        // set callback
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);

        mCurrentDevice = mService.getCurrentDevice();
        String lastLang = AppSettings.getLanguage(getContext());
        // The saved value is a display code, so getDispObject maps it back to the enum, the same
        // form used for the list codes below.
        mCurrentLang = Language.Type.getDispObject(lastLang);

        ItemClickListener listener = new ItemClickListener();
        ListViewEx listView = (ListViewEx) mThis.findViewById(R.id.language_list_view);

        // Pseudo transparent list view background.
        listView.setCacheColorHint(0);
        listView.setAlwaysDrawnWithCacheEnabled(true);
        listView.setOnItemClickListener(listener);

        // Set Contents
        List<String> langCode = new ArrayList<String>();
        List<String> langRes = new ArrayList<String>();
        // One row per enum constant, in declaration order; langCode and langRes stay parallel, so
        // index i pairs a display code with its localized label.
        for (Language.Type lang : Language.Type.values()) {
            langCode.add(lang.getDispString());
            langRes.add(lang.getResString(getContext()));
        }

        mAdapter = new LanguageAdapter(listView.getContext(), langRes,
                R.layout.listitem, langCode.toArray(new String[0]),
                mCurrentLang.getDispString());
        // The same listener serves plain row clicks and the adapter's own selection callback, so
        // both paths end in selectItem.
        mAdapter.setListener(listener);
        listView.setAdapter(mAdapter);
        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {

    }

    @Override
    public void doOnPause() {

    }

    @Override
    public int getRightButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getTitleTextId() {
        return TITLEBAR_TITLE;
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    @Override
    public void onLeftButtonClick() {
        showPreviousView();
    }

    @Override
    public void onRightButtonClick() {
        update();
    }

    @Override
    public int getRightButtonTextId() {
        return R.string.S12_done;
    }

    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    public void update() {
        LogUtil.IN();
        // The device's region delivery code goes to changeLanguage together with the display code.
        DeviceResionType resion = mCurrentDevice.getDeviceInfomation()
                .getInduce();
        MyApplication app = (MyApplication) (mContext.getApplicationContext());
        app.changeLanguage(mCurrentLang.getDispString(),
                resion.getDeliveryCode());

        // Saved before the device check, so the app keeps the new language even when the device
        // cannot take it.
        AppSettings.setLanguage(getContext(), mCurrentLang.getDispString());
        boolean isSupport = false;
        // The selection counts as supported if any entry of the device's language list maps to the
        // same enum constant; for example, a device listing two languages, one of them the chosen
        // one, sets isSupport to true.
        List<String> languages = mCurrentDevice.getDeviceInfomation()
                .getLanguages();
        for (String lang : languages) {
            Language.Type type = Language.Type.getDevInfoObject(lang);
            if (type.equals(mCurrentLang))
                isSupport = true;
        }
        // When supported, the progress dialog stays up until mCallback answers; otherwise the view
        // closes at once and nothing is sent.
        if (isSupport) {
            mProgress.doShow();
            mService.setLangSetting(mCurrentLang);
        } else
            showPreviousView();
        LogUtil.OUT();
    }

    @Override
    public void storeAppData() {
    }

    @Override
    protected void release() {
        mService.unregisterCallback(mCallback);
        mProgress.dismiss();
    }

    protected void onSelectLang() {
        LogUtil.d("do onSelectLang");
    }

    protected final class ItemClickListener implements
            AdapterView.OnItemClickListener,
            LanguageAdapter.OnLanguageListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            LogUtil.IN();
            // The click sound plays only for direct row taps; onSelectItem skips it.
            mSoundEffect.setSoundEffect();
            selectItem(position);
            LogUtil.OUT();
        }

        @Override
        public void onSelectItem(int position) {
            selectItem(position);
        }

        protected void selectItem(int position) {
            // Every flag is cleared first so that at most one row ends up selected.
            int size = mAdapter.mIsSelected.size();
            for (int i = 0; i < size; i++) {
                mAdapter.mIsSelected.put(i, false);
            }
            String value = mAdapter.mIsCheck.get(position);
            // A null or empty code at this position leaves mCurrentLang as it was.
            if (value != null && !value.equals("")) {
                mCurrentLang = Language.Type.getDispObject(value);
                mAdapter.mIsSelected.put(position, true);
                mAdapter.notifyDataSetChanged();
                onSelectLang();
            }
        }
    }

    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onSuccess() throws RemoteException {
            super.onSuccess();
            // The progress dialog stays up for 1000 ms after success before it hides and the view
            // goes back.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgress.hide();
                    showPreviousView();
                }
            }, 1000);
        }

        @Override
        public void onError() throws RemoteException {
            super.onError();
            // The UI work is handed to mHandler; release unregisters mCallback and dismisses the
            // dialog before the error is shown.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.hide();
                    release();
                    mActivity.showConnectionError();
                }
            });
        }
    };

}
