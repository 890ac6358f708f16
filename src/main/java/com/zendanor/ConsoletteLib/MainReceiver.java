package com.zendanor.ConsoletteLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zendanor.Consolette.util.LogUtil;

/**
 *
 * This is a primary notification receiver class. If Android OS has launched this receiver,
 * System was started up, the package was (installed | updated) or the alarm fired, DSDAlarmController will start.
 *
 */
public class MainReceiver extends BroadcastReceiver {

	/**
	 * Broadcast sent by the Play Store after an install; it is handled the same way as boot
	 * completion.
	 */
	private static final String ACTION_INSTALL = "com.android.vending.INSTALL_REFERRER";

	/** This is the constant of the alarm notification ID. */
	public static final String ALARM_ID = "alarm_id";

	/** This is the constant of the notification interval. */
	public static final long INTERVAL = 1 * 60 * 1000;

    /**
     * Static so that releaseWakeLock() can be called without this receiver instance, which the
     * system discards once onReceive returns.
     */
    private static PowerManager.WakeLock sWakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d("do onReceive");
		String action = intent.getAction();
		// Any other action is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || ACTION_INSTALL.equals(action)
                || ALARM_ID.equals(action)) {
            setAlarm(context, intent);
		}
	}

	/**
	 * Acquires a wake lock and starts DSDAlarmController.
	 * @param context The Context in which the receiver is running.
	 * @param intent The Intent being received.
	 */
	private void setAlarm(Context context, Intent intent) {
        // The lock is taken before startService so the CPU stays awake until the service starts;
        // nothing in this class releases it afterwards.
        acquireWakeLock(context);
        context.startService(new Intent(context, DSDAlarmController.class));
	}

	public static void acquireWakeLock(Context context) {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
        sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MainReceiver");
        sWakeLock.acquire();
    }

    public static void releaseWakeLock() {
        // The null check makes a second release call do nothing.
        if (sWakeLock != null) {
            sWakeLock.release();
            sWakeLock = null;
        }
    }
}
