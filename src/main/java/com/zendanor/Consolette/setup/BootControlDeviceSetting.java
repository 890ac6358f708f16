/*
 * Runs the control-device picker at startup. setup clears the current device, resets the parent's
 * state flags and reloads the device list. The left button is hidden and does nothing, so the only
 * way forward is choosing a device. A tap on a list row remembers the previously current device,
 * selects the tapped one through the service, releases the view and tells the hosting activity
 * that a result is ready. The mIsClicked flag is cleared only in setup, so only the first tap
 * acts.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zendanor.Consolette.adapter.DeviceAdapter;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;

/**
 * BootControlDeviceSetting
 */
public class BootControlDeviceSetting extends ControlDeviceSetting {

    /**
     * イベントリスナ
     */
    protected BootControlDeviceEventListener mListener = new BootControlDeviceEventListener();

    /** 選択クリックガード */
    protected boolean mIsClicked;

    /**
     * コンストラクタ
     * 
     * @param context 設定画面画面クラス
     * @param attrs 属性セット
     */
    public BootControlDeviceSetting(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * セットアップ処理を行います.<br>
     */
    @Override
    protected void setup() {
    	// The manager starts with no current device, whatever was chosen before.
    	DSDDeviceManager.Instance().setCurrentDevice(null);

        mListView.setOnItemClickListener(mListener);

        mIsGetFriendlyName = false;
        mIsRefreshComplete = true;
        // Re-arms the click guard each time setup runs.
        mIsClicked = false;

        updateDevices();
    }

    /**
     * 左ボタンの表示/非表示状態の変更
     * @return View.VISIBLE, View.INVISIBLE
     */
    @Override
    public int getLeftButtonVisibility() {
        return View.INVISIBLE;
    }

    /**
     * 左ボタンのリソースIDを返却
     */
    @Override
    public int getLeftButtonTextId() {
        return 0;
    }

    /**
     * 左ボタンクリック処理.<br>
     */
    @Override
    public void onLeftButtonClick() { }

    /**
     * 選択しているデバイスを変更して設定画面を閉じます.<br>
     */
    protected void doItemClick() {
        LogUtil.v("do doItemClick");

        release();

        // 再接続通知
        mActivity.notifySettingResult();
    }

    /**
     * リスナー
     */
    class BootControlDeviceEventListener implements AdapterView.OnItemClickListener, DeviceAdapter.OnChangeListener {
        @Override
        public void onChooseCellClick(int position) {
            // 未使用
        }

        @Override
        public void onChooseArrowClick(int position) {
            // 未使用
        }

        /**
         * リストがクリックされた.
         * @param parent クリックされたリスト
         * @param position クリック位置
         * @param id クリックされた項目のID
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 選択クリックガード
            if ( !mIsClicked) {
                // Set before any work, so repeated taps, even during the selection below, are
                // ignored.
                mIsClicked = true;

                // 現在選択中のデバイスを取得
                mLastDevice = mService.getCurrentDevice();

                // Adapter rows are DispDevice objects; the underlying device is what gets passed
                // to the service.
                DeviceAdapter.DispDevice d = (DeviceAdapter.DispDevice) mAdapter.getItem(position);
                mService.selectedCurrentDevice(d.getDevice());

                doItemClick();
            }
        }
    }
}
