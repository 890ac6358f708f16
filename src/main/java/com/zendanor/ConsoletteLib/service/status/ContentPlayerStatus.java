/*
 * Holds one content player status: transport state, volume text, mute flag, play position, track
 * duration and the names of the actions the player allows. All values are set by a constructor and
 * never changed afterwards. The main constructor folds any negative state into
 * STATE_VIRTUAL_UNKNOWN and parses the comma-separated action string through setActions. The
 * deprecated copy constructor copies another status field by field. Getters synchronize on the
 * instance.
 */
package com.zendanor.ConsoletteLib.service.status;

import java.util.ArrayList;
import java.util.List;

/**
 * HCAPI ContentPlayer Action Response
 */
public class ContentPlayerStatus 
{
	// CurrentTransportState
	public static final int STATE_PLAYING  			 = 0;
	public static final int STATE_PAUSED_PLAYBACK    = 1;
	public static final int STATE_STOPPED 			 = 2;
	public static final int STATE_TRANSITIONING      = 3;
	public static final int STATE_NO_MEDIA_PRESENT   = 4;
	public static final int STATE_VIRTUAL_UNKNOWN  	 = -1;			// Virtual state, used for any negative state
	
	// CurrentTransportStatus
	public static final int STATUS_OK                = 10;
	public static final int STATUS_ERROR_OCCURRED    = 11;

	private int mTransportState = STATE_VIRTUAL_UNKNOWN;
	private int mCurrentTrackDuration = 0;
	private int mRelativeTimePosition = 0;
	private List<String> mActions = new ArrayList<String>();
	private String mVolume = "";
	@Deprecated
	private boolean mIsMuted = false;
	
	// Action Name
	public static final String ACTION_NEXT  = "Next";
	public static final String ACTION_PREVIOUS  = "Previous";
	public static final String ACTION_PAUSE = "Pause";
	public static final String ACTION_PLAY  = "Play";
	public static final String ACTION_STOP  = "Stop";
	public static final String ACTION_SEEK  = "Seek";
	public static final String ACTION_SEEK_BY_TIME  = "X_DLNA_SeekTime";
	
	public ContentPlayerStatus(int state, String volume, boolean mute, int position, int duration, String actions)
	{
		mTransportState = state;
		// Only negative states are folded, so -5 becomes -1. Non-negative values, including ones
		// above 4, are kept as given.
		if(mTransportState < 0) {
			mTransportState = STATE_VIRTUAL_UNKNOWN;
		}
		mVolume = volume;
		mIsMuted = mute;
		mRelativeTimePosition = position;
		mCurrentTrackDuration = duration;
		// Fills mActions from the raw string, so "Play, Pause" gives the entries "Play" and
		// "Pause".
		setActions(mActions, actions);
	}
	
	@Deprecated
	public ContentPlayerStatus(ContentPlayerStatus status) {
		mTransportState = status.mTransportState;
		mVolume = status.mVolume;
		mIsMuted = status.mIsMuted;
		mRelativeTimePosition = status.mRelativeTimePosition;
		mCurrentTrackDuration = status.mCurrentTrackDuration;
		// Entries are added to this object's own list rather than sharing the source's list.
		for(String action : status.mActions){
			mActions.add(action);
		}
	}
	
	public synchronized int getTransportState() { return mTransportState;}
	public synchronized String getVolume() { return mVolume;}

	@Deprecated
	public synchronized boolean isMuted() { return mIsMuted;}
	public synchronized int getPlayPosition() { return mRelativeTimePosition;}
	
	public synchronized int getTrackDuration() { return mCurrentTrackDuration;}
	/**
	 * Returns the stored list itself, so any change a caller makes to it shows up in this status.
	 */
	public synchronized List<String> getAvailableActions(){
		return mActions;
	}
	// Parses a comma-separated action list into trimmed entries
	private void setActions(List<String> listActions, String actions) {
		// Clearing first makes the list hold only the entries parsed from this string.
		listActions.clear();
		String[] tempActions = null;
		// A null or empty string leaves the list empty. Splitting "" would otherwise add one empty
		// entry.
		if (actions == null || actions.length() == 0) {
			tempActions = null;
		} else {
			tempActions = actions.split(",");
		}
		if (tempActions != null) {
			for (String action : tempActions) {
				// Trimming removes the spaces around commas. Empty pieces, as in "Play,,Stop",
				// still add an empty entry.
				listActions.add(action.trim());
			}
		}
	}
	
}
