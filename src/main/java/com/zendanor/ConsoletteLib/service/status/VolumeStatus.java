/*
 * Holds a volume reading with a display mode and a mute flag. The constructor parses the volume
 * from text, and "--" or text that cannot be parsed becomes VOLUME_HYPHEN (-999). A copy
 * constructor and setters let callers derive and adjust readings.
 */
package com.zendanor.ConsoletteLib.service.status;

import com.zendanor.Consolette.util.LogUtil;

/**
 * HCAPI VolumeControl Action Response
 */
public class VolumeStatus{

	/** volume value for a hyphen ("--") or an unparsable volume */
	public static final float VOLUME_HYPHEN = -999;
	
	/** volume display : absolute */
	public static final int DISPLAY_ABSOLUTE = 1;
	/** volume display : relative */
	public static final int DISPLAY_RELATIVE = 0;
	private int mDisplay;
	private float mVolume;
	private boolean mMute;
	
	public VolumeStatus(int display, String volume, boolean mute) {
	    mDisplay = display;
	    // The volume string must not be null, since equalsIgnoreCase is called on it.
	    if(volume.equalsIgnoreCase("--")) {
	        mVolume = VolumeStatus.VOLUME_HYPHEN;
	    }else {
	        try{
	            // "12.5" gives 12.5. Text such as "abc" throws, and the handler below logs it and
	            // stores -999.
	            mVolume = Float.valueOf(volume);
	        }catch(Exception e){
	            LogUtil.w("NumberFormatException(volume : " + volume + ")!");
	            mVolume = VolumeStatus.VOLUME_HYPHEN;
	        }
	    }
	    mMute = mute;
	}

	/**
	 * Every field is primitive, so the copy stays independent of the source.
	 */
	public VolumeStatus(VolumeStatus volumeStatus) {
	    mDisplay = volumeStatus.getDisplay();
		mVolume = volumeStatus.getVolume();
		mMute = volumeStatus.getMute();
	}
	public int getDisplay()
    {
        return mDisplay;
    }
	public float getVolume(){
		return mVolume;
	}
	public boolean getMute() {
		return mMute;
	}
	
	public void setVolumeDisplay(int display){
	    mDisplay = display;
	}
    public void setVolume(float volume) {
        this.mVolume = volume;
    }
	public void setMute(boolean mute) {
		this.mMute = mute;
	}
}
