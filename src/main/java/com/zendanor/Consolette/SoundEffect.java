/*
 * Plays click and flick sounds through static MediaPlayers shared by every caller, guarded by one
 * lock and a global enable flag. Each SoundEffect builds a click player and, when the app-sounds
 * setting is on, installs and starts it.
 */
package com.zendanor.Consolette;

import android.content.Context;
import android.media.MediaPlayer;

import com.zendanor.Consolette.util.AppSettings;

public class SoundEffect
{
	public static final int FLICK = 0;
	public static final int CLICK = 1;

	private static MediaPlayer sFlick;
	private static MediaPlayer sClick;
	private static MediaPlayer sCurrent = null;

	private static Object sSyncObject = new Object();
	private static boolean sEnabled = true;

	private Context mContext;
	/**
	 * Static, so each new SoundEffect replaces the player that setSoundEffect uses for all
	 * instances.
	 */
	private static MediaPlayer mPlayer;

	public SoundEffect(Context context) {
		mPlayer = MediaPlayer.create(context, R.raw.click);
		mContext = context;
	}

	static void setFlickEffect(MediaPlayer mediaPlayer)
	{
		sFlick = mediaPlayer;
		sFlick.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				synchronized (sSyncObject)
				{
					sCurrent = null;
				}
			}

		});
	}

	static void setClickEffect(MediaPlayer mediaPlayer)
	{
		sClick = mediaPlayer;
		sClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				synchronized (sSyncObject)
				{
					sCurrent = null;
				}
			}

		});
	}

	public static void setEnabled(boolean enabled)
	{
		sEnabled = enabled;
	}

	public static void start(int kind)
	{
		synchronized (sSyncObject)
		{
			if (sEnabled)
			{
				switch (kind)
				{
					case FLICK:
						sCurrent = sFlick;
						break;
					case CLICK:
						sCurrent = sClick;
						break;
					default:
						return;
				}

				// A sound still playing is not restarted, yet sCurrent switches to the requested
				// player; the completion listener clears it, which isPlaying reports.
				if (!sCurrent.isPlaying())
				{
					sCurrent.setVolume(0.1f, 0.1f);
					sCurrent.start();
				}
			}
		}
	}

	public static boolean isPlaying()
	{
		return sCurrent != null;
	}

	public void setSoundEffect() {
		if (AppSettings.getAppSounds(mContext)) {
			setClickEffect(mPlayer);
			start(CLICK);
		}
	}
}
