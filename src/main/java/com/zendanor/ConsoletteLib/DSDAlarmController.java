/*
 * Android service that fires wake-up alarms, either as a looping bundled sound or by switching the
 * current networked device to an internet-radio station. On creation it starts a worker
 * HandlerThread and schedules a repeating wake-up broadcast to MainReceiver at the start of each
 * minute; each resulting start command posts mWakeUpPolling, which finds alarms due this minute
 * and starts one or queues the rest. A radio wake-up polls the device's net status once a second,
 * at most 20 times, and falls back to local sound if playback never starts or an API call fails.
 * mCurrent, mQueue and the poll counter are shared between callbacks and guarded by synchronizing
 * on the service.
 */
package com.zendanor.ConsoletteLib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.zendanor.Consolette.MyApplication;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.WakeupTimeActivity;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.iradio.IradioRoot;
import com.zendanor.Consolette.iradio.data.RadioStationItem;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetNetStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetInputSource;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetMasterVolume;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetNetControl;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetVtunerMimeType;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetVtunerTitle;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetVtunerURL;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiOperation;
import com.zendanor.ConsoletteLib.other.webapi.CommandArray;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class DSDAlarmController extends Service implements ApiOperation.OnApiOperationResult {
	/**
	 * Lock object for every synchronized block, so start commands, minute polling and API result
	 * handling never interleave.
	 */
	private DSDAlarmController mService = this;

	private static final int IRADIO_STATUS_OBSERVATION_TIMES = 20;

	private HandlerThread mHandlerThread;
	protected Handler mHandler;

	private Timer mTimer;

	/**
	 * Alarms that came due while another alarm was still playing; doWakeUpCheck starts them one at
	 * a time.
	 */
	private LinkedList<AlarmBean> mQueue = new LinkedList<AlarmBean>();
	private AlarmBean mCurrent;

	/**
	 * Polls left for radio playback to begin; -1 means no observation is running, and 0 means the
	 * budget is spent.
	 */
	private int mRemainWatchTimes = -1;

	/**
	 * Minute of the last full poll, so several start commands within one minute are processed only
	 * once.
	 */
	private int mPreviousMin = -1;

	//Sound(mediaplayer)
	protected MediaPlayer mMediaPlayer;

	@Override
	public void onCreate() {
		mHandlerThread = new HandlerThread("DSDAlarmController");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
		
		Intent i = new Intent(getApplicationContext(), MainReceiver.class);
		i.setAction("alarm_id");
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Example: at 10:15:37.250 the seconds are cleared to 10:15:00.000 and one minute is
		// added, so the first broadcast is at 10:16:00 and then every 60 seconds.
		long firstTime = cal.getTimeInMillis() + 1000 * 60;
		
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, (1000 * 60), pi);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (mService) {
			if (intent != null) {
				Bundle b = intent.getExtras();
				if (b != null) {
					// An intent carrying an alarm makes it current; without one, the current alarm
					// is re-read from storage and, if playing, its status is reset to 0 before
					// doWakeUpCheck runs on the worker thread.
					AlarmBean current = (AlarmBean) b.getSerializable("EXTRA_ALARM");
					if (current == null) {
						current = AlarmBean.Query.getAlarm(mService, mCurrent);
						if (current != null && current.isPlay()) {
							current.setAlarmStatus(0);
						}
					}
					
					if (current != null) {
						mCurrent = current;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								doWakeUpCheck();
							}
						});
					}
					
					return START_STICKY;
				}
			}
			// A null intent (sticky restart) or one without extras triggers a minute poll.
			mHandler.post(mWakeUpPolling);
			return START_STICKY;
		}
	}
	
	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		cancelNetStatusObservation();
	}
	
	protected Runnable mWakeUpPolling = new Runnable() {
		@Override
		public void run() {
			synchronized (mService) {
				doWakeUpCheck();
				Calendar cal = Calendar.getInstance();
				int min = cal.get(Calendar.MINUTE);
				// A repeat within the same minute only releases the receiver's wake lock.
				if (mPreviousMin == min) {
					/*-- Release the wake lock provided by the BroadcastReceiver. --*/
					MainReceiver.releaseWakeLock();
					return;
				}
				mPreviousMin = min;
				List<AlarmBean> wakeUpAlarm = AlarmBean.Query.getWakeUpAlarm(mService, cal);
				if (!wakeUpAlarm.isEmpty()) {
					int week = cal.get(Calendar.DAY_OF_WEEK);
					for (AlarmBean item : wakeUpAlarm) {
						// Repeating alarms not enabled for today's day of week are skipped.
						if (item.isRepeatOn() && !item.isRepeat(week)) {
							continue;
						}
						if (mCurrent != null && mCurrent.isPlay()) {
							// While an alarm plays, an alarm with the same time is ignored when
							// both are alarms; a later-timed item stops playback and clears
							// mPreviousMin so the next poll re-runs this minute; anything else is
							// queued.
							if (mCurrent.isAlarm() && mCurrent.getTime() == item.getTime() && item.isAlarm()) {
								continue;
							}
							if (mCurrent.getTime() < item.getTime()) {
								mPreviousMin = -1;
								sendBroadcast(new Intent("EXTRA_ALARM_STOP"));
								break;
							}
							mQueue.add(item);
						} else {
							mCurrent = item;
							mCurrent.setAlarmStatus(1);
							AlarmBean.Query.update(mService, mCurrent);
							startWakeUp(mCurrent);
						}
					}
				} else {
					// Snoozed alarms are checked only when no wake-up alarm is due this minute and
					// nothing is playing.
					AlarmBean item = AlarmBean.Query.getSnoozeAlarm(mService, cal);
					if (item != null && (mCurrent == null || !mCurrent.isPlay())) {
						mCurrent = item;
						mCurrent.setAlarmStatus(1);
						AlarmBean.Query.update(mService, mCurrent);
						startWakeUp(mCurrent);
					}
				}
				AlarmBean.Query.clearOldSnoozeAlarm(mService, cal);
				/*-- Release the wake lock provided by the BroadcastReceiver. --*/
				MainReceiver.releaseWakeLock();
			}
		}
	};
	
	/**
	 * Acts only when the current alarm exists and has stopped playing: output is stopped, a nap is
	 * deleted or, while waiting on snooze, restored to its last snooze time, and then the next
	 * queued alarm, if any, starts.
	 */
	protected void doWakeUpCheck() {
		synchronized (mService) {
			if (mCurrent != null && !mCurrent.isPlay()) {
				stopWakeUp(mCurrent);
				if (mCurrent.isNap()) {
					if (!mCurrent.isSnoozeWait()) {
						AlarmBean.Query.deleteNap(mService);
					} else {
						int time = mCurrent.getLastSnoozeMin();
						mCurrent.setLastSnoozeMin(0);
						// The stored value is minutes since midnight, e.g. 450 becomes 7:30.
						mCurrent.setTime(time / 60, time % 60);
						mCurrent.setAlarmStatus(0);
						AlarmBean.Query.update(this, mCurrent);
					}
				}
				// With an empty queue mCurrent becomes null, so later checks do nothing until a
				// new alarm starts.
				mCurrent = mQueue.poll();
				if (mCurrent != null) {
					mCurrent.setAlarmStatus(1);
					AlarmBean.Query.update(mService, mCurrent);
					startWakeUp(mCurrent);
				}
			}
		}
	}
	
	protected void startWakeUp(AlarmBean alarm) {
		if (alarm == null) {
			return;
		}
		// Source type 0 is the bundled sound; any other value goes through the radio path.
		if (alarm.getSourceType() != 0) {
			playIRadio();
		} else {
			playSound();
		}
	}

	protected void stopWakeUp(AlarmBean alarm) {
		// A local player is stopped and dropped; otherwise a radio alarm is muted on the device.
		// Radio polling is cancelled in both cases.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer = null;
		} else {
			if (alarm.getSourceType() != 0) {
				requestMute();
			}
		}
		cancelNetStatusObservation();
	}
	
	protected void startWakeUpActivity() {
		Intent i = new Intent(mService, WakeupTimeActivity.class);
		// NEW_TASK is needed to start an activity from a service context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("EXTRA_ALARM", (Serializable) mCurrent);
		i.putExtra("EXTRA_APP_RUNNIGN", isAppRunning());
		mService.startActivity(i);
	}
	
	protected void playSound() {
		// Guarded so a fallback after an error or exhausted polling cannot start a second player;
		// it loops until stopWakeUp.
		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(mService, R.raw.default_alarm);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
			startWakeUpActivity();
		}
	}
	
	protected void requestMute() {
		SetNetControl cmd = new SetNetControl();
		cmd.setParameter(NetControl.Type.MUTE.getString());
		post(cmd);
	}
	
	protected void playIRadio() {
		// Types 1 to 6 select device presets IRADIO1 to IRADIO6; other values send nothing, yet
		// observation still starts and ends in local sound.
		switch (mCurrent.getSourceType()) {
		case 1:
			requestPreset(InputSource.Type.IRADIO1);
			break;
		case 2:
			requestPreset(InputSource.Type.IRADIO2);
			break;
		case 3:
			requestPreset(InputSource.Type.IRADIO3);
			break;
		case 4:
			requestPreset(InputSource.Type.IRADIO4);
			break;
		case 5:
			requestPreset(InputSource.Type.IRADIO5);
			break;
		case 6:
			requestPreset(InputSource.Type.IRADIO6);
			break;
		case 15:
			// station stored in the app rather than a device preset
			RadioStationItem item = IradioRoot.Query.getRadioStation(mService, mCurrent.getIRadioID());
			requestPresetOnApp(item);
			break;
		default:
		}
		// Observation starts with 20 polls; the first call consumes one and schedules a poll after
		// 1000 ms.
		mRemainWatchTimes = IRADIO_STATUS_OBSERVATION_TIMES;
		startNetStatusObservation();
	}

	public void requestPreset(InputSource.Type value) {
		CommandArray cmds = new CommandArray();
		// A start volume of -1 leaves the volume unchanged; otherwise it is formatted to three
		// digits (7 becomes "007") and sent before the input switch.
		if (mCurrent.getStartVolume() != -1) {
			SetMasterVolume volume = new SetMasterVolume();
			volume.setParameter("%03d", mCurrent.getStartVolume());
			cmds.addCommands(volume);
		}
		SetInputSource source = new SetInputSource();
		source.setParameter(value.getString());
		cmds.addCommands(source);
		
		post(cmds);
	}

	public void requestPresetOnApp(RadioStationItem value) {
		CommandArray cmds = new CommandArray();
		if (mCurrent.getStartVolume() != -1) {
			SetMasterVolume volume = new SetMasterVolume();
			volume.setParameter("%03d", mCurrent.getStartVolume());
			cmds.addCommands(volume);
		}
		// Each of title, URL and MIME type is sent only when the stored station has a value for
		// it.
		if (value.getName() != null) {
			SetVtunerTitle cmd = new SetVtunerTitle();
			cmd.setParameter(value.getName());
			cmds.addCommands(cmd);
		}
		
		if (value.getStationUrl() != null) {
			SetVtunerURL cmd = new SetVtunerURL();
			cmd.setParameter(value.getStationUrl());
			cmds.addCommands(cmd);
		}
		
		if (value.getMimeType() != null) {
			SetVtunerMimeType cmd = new SetVtunerMimeType();
			cmd.setParameter(value.getMimeType());
			cmds.addCommands(cmd);
		}
		
		post(cmds);
	}
	protected void post(ApiCommand cmd) {
		CommandArray cmds = new CommandArray();
		cmds.addCommands(cmd);
		post(cmds);
	}

	protected void post(CommandArray cmds) {
		DSDDeviceManager manager = DSDDeviceManager.Instance();
		DSDDevice device = manager.getCurrentDevice();
		// Without a current device nothing is sent and neither result callback fires.
		if (device != null) {
			ApiOperation op = ApiOperation.getInstance();
			op.post(device.getIpAddress(), this, cmds);
		}
	}

	@Override
	public void onSuccess(final CommandArray cmds) {
		mHandler.post(new Runnable() {
			public void run() {
				synchronized (mService) {
					// Only net-status replies during an active observation matter: not yet playing
					// means another poll, or mute and local sound once the count reaches 0;
					// playing shows the wake-up screen and schedules no further poll.
					if (cmds.isFindCmd("GetNetStatus")) {
						if (mRemainWatchTimes >= 0) {
							GetNetStatus cmd = (GetNetStatus)cmds.findCmd("GetNetStatus");
							NetControl netControl = cmd.getNetControl();
							if (!netControl.isNowPlaying()) {
								startNetStatusObservation();
							} else {
								startWakeUpActivity();
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onError() {
		mHandler.post(new Runnable() {
			public void run() {
				synchronized (mService) {
					// An API error during observation switches straight to local sound. This
					// includes the final poll, sent when the count is 0.
					if (mCurrent != null && mCurrent.isPlay() && mRemainWatchTimes >= 0) {
						cancelNetStatusObservation();
						playSound();
					}
				}
			}
		});
	}
	
	private Runnable mNetStatusObserver = new Runnable() {
		@Override
		public void run() {
			GetNetStatus cmd = new GetNetStatus();
			post(cmd);
		}
	};

	private void startNetStatusObservation() {
		if (mRemainWatchTimes >= 0) {
			if (mRemainWatchTimes == 0) {
				requestMute();
				playSound();
			} else {
				mRemainWatchTimes--;
				mHandler.postDelayed(mNetStatusObserver, 1000);
			}
		}
	}
	
	private void cancelNetStatusObservation() {
		// Setting -1 makes replies still in flight be ignored by onSuccess and onError.
		mRemainWatchTimes = -1;
		mHandler.removeCallbacks(mNetStatusObserver);
	}
	
	/**
	 * Passed to the wake-up screen as an extra.
	 */
	private boolean isAppRunning() {
		MyApplication app = (MyApplication)getApplicationContext();
		return app.isStackActivity();
	}
}
