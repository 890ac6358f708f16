/*
 * Builds a settings screen with two volume rows for the current device: a maximum-volume limit and
 * a starting volume. initialize shows a progress indicator, registers a service callback and asks
 * the service for both values. The callback records each reply on the handler thread and builds
 * the rows only after both have arrived. One listener object then keeps the rows consistent: the
 * starting volume is held at or below the maximum, releasing either bar sends the values to the
 * service, and the starting switch sends either the bar value or "LAST". A service error hides the
 * progress indicator, unregisters the callback and shows a connection error.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Volume;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.SeekBarEx;
import com.zendanor.Consolette.widget.SwitchButton;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.WaitCommand;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;

import java.util.EnumSet;

//=========================================================================================
/**
 * 音量設定タブ用ViewBaseクラス<BR>
 */
//=========================================================================================
public class VolumeSetting extends Setting.SetttingViewBase
{

	//-------------------------------------------------------------------------------------
	/**
	 * タイトルリソースID<BR>
	 */
	//-------------------------------------------------------------------------------------
	private static final int TITLEBAR_TITLE = R.string.S16_volume_settings;

	//-------------------------------------------------------------------------------------
	/**
	 * レイアウトインフレータ<BR>
	 */
	//-------------------------------------------------------------------------------------
	private LayoutInflater mInflater;

	//-------------------------------------------------------------------------------------
	/**
	 * Viewグループ最大音量設定用<BR>
	 */
	//-------------------------------------------------------------------------------------
	private ViewGroup mMaxItems;

	//-------------------------------------------------------------------------------------
	/**
	 * Viewグループ起動音量設定用<BR>
	 */
	//-------------------------------------------------------------------------------------
	private ViewGroup mStartingItems;

	//-------------------------------------------------------------------------------------
	/**
	 * リスナー<BR>
	 */
	//-------------------------------------------------------------------------------------
	private VolumeEventListener mListener = new VolumeEventListener();

	//-------------------------------------------------------------------------------------
	/**
	 * コマンド受信結果(最大音量制限)<BR>
	 */
	//-------------------------------------------------------------------------------------
	private Volume mGetVolLimStatus;

	//-------------------------------------------------------------------------------------
	/**
	 * コマンド受信結果(起動音量制限)<BR>
	 */
	//-------------------------------------------------------------------------------------
	private Volume mGetStartVolStatus;

	//-------------------------------------------------------------------------------------
	/**
	 * 起動音量送信許可フラグ(初回のスイッチ状態反映後にtrue)<BR>
	 */
	//-------------------------------------------------------------------------------------
	private boolean mIsSetStartVol = false;

	//-------------------------------------------------------------------------------------
	/**
	 * コマンド実行結果判定用<BR>
	 */
	//-------------------------------------------------------------------------------------
	private  EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	/**
	 * mCompleate starts empty and collects a WaitCommand for each reply received, plus Error on
	 * failure. mSuccess is the set that must all be present in mCompleate before the rows are
	 * built.
	 */
	private  EnumSet<WaitCommand> mSuccess   = EnumSet.of(WaitCommand.GetStartVolStatus, WaitCommand.GetVolLimStatus);

	//-------------------------------------------------------------------------------------
	/**
	 * サービスからのコールバックインターフェース<BR>
	 */
	//-------------------------------------------------------------------------------------
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		//---------------------------------------------------------------------------------
		/*
		 *  (non-Javadoc)
		 * @see com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub#onSuccess()
		 */
		//---------------------------------------------------------------------------------
		@Override
		public void onSuccess() throws RemoteException
		{
			// After the base handling, the progress indicator is hidden 1000 ms later on the
			// handler rather than at once.
			super.onSuccess();
			mHandler.postDelayed(new Runnable() {

				@Override
                public void run()
				{
					mProgress.hide();
				}
			}, 1000);
		}

		//---------------------------------------------------------------------------------
		/*
		 *  (non-Javadoc)
		 * @see com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub#onError()
		 */
		//---------------------------------------------------------------------------------
		@Override
		public void onError() throws RemoteException
		{
			super.onError();
			// Error is added here on the callback thread before anything is posted, so reply
			// runnables that run on the handler afterwards see it and skip storing values and
			// building rows.
			mCompleate.add(WaitCommand.Error);

			mHandler.post(new Runnable() {

				@Override
                public void run() {
					mProgress.hide();
					// Unregisters the callback and dismisses the progress indicator, so later
					// replies no longer reach this view.
					release();
					mActivity.showConnectionError();
				}
			});
		}

		//---------------------------------------------------------------------------------
		/*
		 *  (non-Javadoc)
		 * @see com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub#onGetVolLimStatus(com.zendanor.Consolette.util.command.Volume)
		 */
		//---------------------------------------------------------------------------------
		@Override
		public void onGetVolLimStatus(Volume value) throws RemoteException
		{
			super.onGetVolLimStatus(value);
			// The reply is handled on the handler, so the shared fields and the view tree are only
			// touched on one thread.
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if(mCompleate.contains(WaitCommand.Error) == false)
					{
						// Kept for createItems, which reads isStatus and getVolumeNum from it.
						mGetVolLimStatus = value;

						mCompleate.add(WaitCommand.GetVolLimStatus);

						// Either reply may come first. If the limit reply arrives first,
						// mCompleate is {GetVolLimStatus} and this test fails; the starting-volume
						// reply then makes it hold and triggers createItems.
						if(mCompleate.containsAll(mSuccess))
						{
							mProgress.hide();
							createItems();
						}
					}
				}
			});
		}

		//---------------------------------------------------------------------------------
		/*
		 *  (non-Javadoc)
		 * @see com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub#onGetStartVolStatus(com.zendanor.Consolette.util.command.Volume)
		 */
		//---------------------------------------------------------------------------------
		@Override
		public void onGetStartVolStatus(Volume value) throws RemoteException
		{
			super.onGetStartVolStatus(value);
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					// Same gate as the limit reply: once Error is recorded, nothing is stored and
					// no rows are built.
					if(mCompleate.contains(WaitCommand.Error) == false)
					{
						mGetStartVolStatus = value;

						mCompleate.add(WaitCommand.GetStartVolStatus);

						// This test is true only when both GetStartVolStatus and GetVolLimStatus
						// are present, whichever reply arrived second.
						if(mCompleate.containsAll(mSuccess))
						{
							mProgress.hide();
							createItems();
						}
					}
				}
			});
		}
	};

	//-------------------------------------------------------------------------------------
	/**
	 * 設定項目タイプ<BR>
	 */
	//-------------------------------------------------------------------------------------
	enum Type {
		/**
		 * Each constant returns the string resource used as its row title. The constant is also
		 * set as the tag on row views so the listener can tell which row fired.
		 */
		MaxVolume{
			@Override
			public int getId() {
				return R.string.S16_max_volume;
			}
		},

		StartingVolume {
			@Override
			public int getId() {
				return R.string.S16_starting_volume;
			}
		};

		/**
		 * Returns a string resource id, not a position; createItem passes it straight to setText.
		 */
		public abstract int getId();

	}

	//-------------------------------------------------------------------------------------
	/**
	 * コンストラクタ<BR>
	 * @param context
	 * @param attrs
	 */
	//-------------------------------------------------------------------------------------
	public VolumeSetting(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//-------------------------------------------------------------------------------------
	/**
	 * 初期化<BR>
	 */
	//-------------------------------------------------------------------------------------
	@Override
	public void initialize()
	{
		LogUtil.IN();
		mProgress.doShow();
		// Both registrations happen before the request below, so the replies have a receiver when
		// they arrive.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		mInflater = LayoutInflater.from(getContext());

		// The casts require these containers to be LinearLayoutEx in the inflated layout. Each
		// container later holds one row that createItem adds.
		mMaxItems      = (LinearLayoutEx)findViewById(R.id.max_volume);
		mStartingItems = (LinearLayoutEx)findViewById(R.id.starting_volume);

		// One call requests both values. The two status callbacks above gate createItems on the
		// combined replies.
		mService.getVolLimitAndStartVol();

		LogUtil.OUT();
	}

	//-------------------------------------------------------------------------------------
	/*
	 *  (non-Javadoc)
	 * @see com.zendanor.Consolette.Setting.SetttingViewBase#doOnResume()
	 */
	//-------------------------------------------------------------------------------------
	@Override
	public void doOnResume() {}

	//-------------------------------------------------------------------------------------
	/*
	 *  (non-Javadoc)
	 * @see com.zendanor.Consolette.Setting.SetttingViewBase#doOnPause()
	 */
	//-------------------------------------------------------------------------------------
	@Override
	public void doOnPause() {}

	//-------------------------------------------------------------------------------------
	/**
	 * 設定項目作成<BR>
	 * @param root			Viewグループ
	 * @param type			設定項目
	 * @param state			スイッチON/OFF状態
	 * @param progress		表示用progress位置
	 */
	//-------------------------------------------------------------------------------------
	protected void createItem(ViewGroup root, Type type, boolean state, int progress)
	{
		// Inflated without attaching. The row is added at the end, after its widgets are
		// configured.
		View layout = mInflater.inflate(R.layout.volume_item, root, false);
		layout.setTag(type);

		TextViewEx titleTv = (TextViewEx)layout.findViewById(R.id.volume_title);
		titleTv.setText(type.getId());
		FontUtil.setTypefaceRoman(titleTv);

		SwitchButton sBtn = (SwitchButton)layout.findViewById(R.id.volume_switch);
		// Only the starting-volume row has a working switch. The maximum row hides it with GONE,
		// so the switch takes no space there.
		if(type == Type.StartingVolume)
		{
			sBtn.setTag(type);
			// The listener is attached before the initial state is applied. onStatusChanged sends
			// nothing on its first call, so applying the device's stored state sends no command
			// back.
			sBtn.setOnStatusChangedListener(mListener);

			if(state)
				sBtn.turnSwitchButtonON();
			else
				sBtn.turnSwitchButtonOFF();
		}
		else
		{
			sBtn.setVisibility(View.GONE);
		}

		SeekBarEx sBar = (SeekBarEx)layout.findViewById(R.id.volume_seek);
		sBar.setTag(type);
		sBar.setOnSeekBarChangeListener(mListener);
		// Both bars get the same range, taken from the current device's reported maximum volume.
		sBar.setMax(getMaxVolume());

		TextViewEx progressTv = (TextViewEx)layout.findViewById(R.id.volume_progress);
		// The progress text view is tagged with the row type as well.
		progressTv.setTag(type);
		FontUtil.setTypefaceRoman(progressTv);

		root.addView(layout);

		// SeekBar.setProgress does not notify when the value is unchanged. If the device reports 0
		// and the bar already shows 0, the listener is called directly so the number text is still
		// filled in and the cross-row check still runs.
		if(sBar.getProgress() == progress)
			mListener.onProgressChanged(sBar, progress, false);
		else
			sBar.setProgress(progress);
	}

	//-------------------------------------------------------------------------------------
	/**
	 * MAX音量取得<BR>
	 * @return	MAX音量
	 */
	//-------------------------------------------------------------------------------------
	protected int getMaxVolume()
	{
		// Assumes the manager has a current device. Its reported maximum becomes the upper bound
		// of both seek bars.
		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		return device.getDeviceInfomation().getMaxVolume();
	}

	//-------------------------------------------------------------------------------------
	/*
	 *  (non-Javadoc)
	 * @see com.zendanor.Consolette.Setting.SetttingViewBase#getRightButtonVisibility()
	 */
	//-------------------------------------------------------------------------------------
	@Override
	public int getRightButtonVisibility()
	{
		// The title bar shows only the left button, labelled as back, and the title comes from
		// getTitleTextId.
		return View.INVISIBLE;
	}

	//-------------------------------------------------------------------------------------
	/*
	 *  (non-Javadoc)
	 * @see com.zendanor.Consolette.Setting.SetttingViewBase#getLeftButtonVisibility()
	 */
	//-------------------------------------------------------------------------------------
	@Override
	public int getLeftButtonVisibility()
	{
		return View.VISIBLE;
	}

	//-------------------------------------------------------------------------------------
	/*
	 *  (non-Javadoc)
	 * @see com.zendanor.Consolette.Setting.SetttingViewBase#getTitleTextId()
	 */
	//-------------------------------------------------------------------------------------
	@Override
	public int getTitleTextId()
	{
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	/**
	 * Returns to whichever view was current before this screen.
	 */
	@Override
	public void onLeftButtonClick() {
		//当該画面を表示している場合は、直前に表示されていたViewをカレントとする
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public int getRightButtonTextId() {
		// No text resource for the right button, which getRightButtonVisibility keeps hidden.
		return 0;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public void storeAppData() {

	}

	//-------------------------------------------------------------------------------------
	/**
	 * リリース<BR>
	 */
	//-------------------------------------------------------------------------------------
	@Override
	protected void release()
	{
		// Called from onError; undoes the callback registration made in initialize.
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	//-------------------------------------------------------------------------------------
	/**
	 * シークバー制御<BR>
	 * @param root		Viewグループ
	 * @param on		ON/OFF
	 */
	//-------------------------------------------------------------------------------------
	protected void switchSeekBar(ViewGroup root, boolean on)
	{
		// Off uses INVISIBLE rather than GONE, so the bar and number keep their space in the row.
		int i = on ? View.VISIBLE : View.INVISIBLE;

		SeekBarEx sBar = (SeekBarEx)root.findViewById(R.id.volume_seek);
		sBar.setVisibility(i);

		TextViewEx progressTv = (TextViewEx)root.findViewById(R.id.volume_progress);
		// The number text is refreshed from the bar's current value whenever visibility changes.
		String text   = String.valueOf(sBar.getProgress());
		progressTv.setText(text);
		progressTv.setVisibility(i);

		requestLayout();
	}

	//-------------------------------------------------------------------------------------
	/**
	 * 音量値表示更新<BR>
	 * @param root		Viewグループ
	 * @param progress	音量値
	 */
	//-------------------------------------------------------------------------------------
	protected void updateProgressTv(ViewGroup root, int progress)
	{
		TextViewEx progressTv = (TextViewEx)root.findViewById(R.id.volume_progress);

		// Guards against the row not yet being present in the given container.
		if(progressTv != null)
		{
			String text = String.valueOf(progress);
			progressTv.setText(text);

			requestLayout();
		}
	}

	//-------------------------------------------------------------------------------------
	/**
	 * 設定項目作成<BR>
	 */
	//-------------------------------------------------------------------------------------
	protected void createItems()
	{
		// The maximum row is built first, so while its listener runs the starting bar does not
		// exist and only the text is updated. When the starting row is built, it is checked
		// against the existing maximum. For example, a limit of 20 and a stored start of 30 leaves
		// the starting bar at 20.
		createItem(mMaxItems     , Type.MaxVolume     , mGetVolLimStatus.isStatus(),   mGetVolLimStatus.getVolumeNum());
		createItem(mStartingItems, Type.StartingVolume, mGetStartVolStatus.isStatus(), mGetStartVolStatus.getVolumeNum());
	}

	//*****************************************************************************************************************************
	//
	// リスナ
	//
	//*****************************************************************************************************************************
	//-------------------------------------------------------------------------------------
	/**
	 * リスナクラス<BR>
	 */
	//-------------------------------------------------------------------------------------
	class VolumeEventListener implements SeekBar.OnSeekBarChangeListener, SwitchButton.OnStatusChangedListener
	{

		//---------------------------------------------------------------------------------
		/*
		 *  (non-Javadoc)
		 * @see com.zendanor.Consolette.widget.SwitchButton.OnStatusChangedListener#onStatusChanged(com.zendanor.Consolette.widget.SwitchButton)
		 */
		//---------------------------------------------------------------------------------
		@Override
		public void onStatusChanged(SwitchButton button)
		{
			boolean on  = button.isSwitchButtonON();
			// The tag was set in createItem. Only the starting-volume switch has this listener
			// attached.
			Type    type = (Type)button.getTag();

			switch (type)
			{
				case StartingVolume:
					switchSeekBar(mStartingItems, on);
					// The message view is looked up in this whole view, not in the row.
					TextViewEx msg = (TextViewEx)findViewById(R.id.msg_starting_volume);
					if(on)
					{
						msg.setText(R.string.S16_message_starting_on);

						// On the first call the flag is still false, so only the display changes.
						// On later toggles the starting bar's current value is sent as a decimal
						// string.
						if(mIsSetStartVol == true)
						{
							SeekBarEx startBar = (SeekBarEx)mStartingItems.findViewById(R.id.volume_seek);
							mService.setStartVolume(String.valueOf(startBar.getProgress()));
						}
					}
					else
					{
						msg.setText(R.string.S16_message_starting_off);

						if(mIsSetStartVol == true)
						{
							// When the switch is off, the fixed string "LAST" is sent instead of a
							// number.
							mService.setStartVolume("LAST");
						}
					}

					// Set after every call; only the first call is affected by the flag being
					// false.
					mIsSetStartVol = true;
					break;

				default:
					// Reached only for a type other than StartingVolume; no other switch has this
					// listener.
					throw new RuntimeException("Error VolumeEventListener#onStatusChanged " + type);
			}

		}

		//---------------------------------------------------------------------------------
		/*
		 *  (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
		 */
		//---------------------------------------------------------------------------------
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			Type type = (Type)seekBar.getTag();

			switch (type)
			{
				case MaxVolume:
				{
					// Null while only the maximum row exists, for example during the first
					// createItem call.
					SeekBarEx startBar = (SeekBarEx)mStartingItems.findViewById(R.id.volume_seek);
					if(startBar != null)
					{
						// If the starting bar is at or below the new maximum, only the number
						// changes.
						if(startBar.getProgress() <= progress)
						{
							updateProgressTv(mMaxItems, progress);
						}
						else
						{
							updateProgressTv(mMaxItems, progress);
							// The starting bar is pulled down to the new maximum. For example,
							// dragging the maximum to 10 with the start at 15 sets the start bar
							// to 10, which calls this listener for StartingVolume; 10 >= 10, so
							// its text shows 10.
							startBar.setProgress(progress);
						}
					}
					else
					{
						updateProgressTv(mMaxItems, progress);
					}

					break;
				}

				case StartingVolume:
				{
					SeekBarEx maxBar = (SeekBarEx)mMaxItems.findViewById(R.id.volume_seek);
					if(maxBar != null)
					{
						// The starting volume may equal but never exceed the maximum.
						if(maxBar.getProgress() >= progress)
						{
							updateProgressTv(mStartingItems, progress);
						}
						else
						{
							// The bar snaps back to the maximum instead of updating the text. For
							// example, with a maximum of 12 and a drag to 15, setProgress(12)
							// fires this method again with 12, which passes the check and shows
							// 12.
							seekBar.setProgress(maxBar.getProgress());
						}
					}
					else
					{
						updateProgressTv(mStartingItems, progress);
					}

					break;
				}

				default:
					throw new RuntimeException("Error VolumeEventListener#onProgressChanged " + type);
			}
		}

		//---------------------------------------------------------------------------------
		/*
		 *  (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
		 */
		//---------------------------------------------------------------------------------
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{}

		//---------------------------------------------------------------------------------
		/*
		 *  (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
		 */
		//---------------------------------------------------------------------------------
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Values are sent only when the user lets go of a bar, not on every progress change.
			Type type = (Type)seekBar.getTag();

			switch (type)
			{
				case MaxVolume:
				case StartingVolume:
				{
					// The maximum is always read from its own bar, whichever bar was released.
					SeekBarEx maxBar  = (SeekBarEx)mMaxItems.findViewById(R.id.volume_seek);
					String maxVol     = String.valueOf(maxBar.getProgress());

					SwitchButton sBtn = (SwitchButton)mStartingItems.findViewById(R.id.volume_switch);
					boolean on        = sBtn.isSwitchButtonON();
					// With the switch on, both values are sent together. With it off, only the
					// limit is sent and the starting bar value is left out.
					if(on)
					{
						SeekBarEx startBar = (SeekBarEx)mStartingItems.findViewById(R.id.volume_seek);
						String startVol    = String.valueOf(startBar.getProgress());
						mService.setVolLimitAndStartVol(maxVol, startVol);
					}
					else
					{
						mService.setVolLimit(maxVol);
					}

					break;
				}

				default:
					// Reached only if a bar's tag is neither MaxVolume nor StartingVolume.
					throw new RuntimeException("Error VolumeEventListener#onProgressChanged " + type);
			}
		}
	}

}
