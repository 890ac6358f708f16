/*
 * Shows a VolumeWheelView's volume as one of thirteen segment images in an ImageViewEx, choosing
 * the home or player image set by kind. The constructor sets the image height once and makes the
 * view visible. After that, each UpdateVolumeBar call reads the wheel's progress and maximum,
 * scales them to a segment count from 0 to 12, and passes that count to getVolumeBarImage to pick
 * the drawable. The image is replaced only when the chosen resource differs from the last one set.
 */
package com.zendanor.Consolette.widget;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendanor.Consolette.R;

/**
 * Displays the volume bar
 */
public class VolumeBar {

	/**
	 * Volume Bar type.
	 */
	public enum VolumeBarKind {
		/* Unknown */
		VolumeBarKind_Unknown,
		/* Home */
		VolumeBarKind_Home,
		/* Player */
		VolumeBarKind_Player,
	};
	
	private ActivityEx      mActivity;
	private VolumeWheelView mVolumeWheel;
	private ImageViewEx     mImageView;
	private VolumeBarKind   mKind;
	/**
	 * Last resource id given to the image view; it starts at 0, so the first update sets an image
	 * whenever the looked-up id is not 0.
	 */
	private int             mCurrentResourceId = 0;

	/**
	 * Constructor
	 * @param activity         ActivityEx
	 * @param volumeWheel      VolumeWheelView
	 * @param imageView        imageView
	 * @param kind             VolumeBarKind
	 */
	public VolumeBar(ActivityEx activity, VolumeWheelView volumeWheel, ImageViewEx imageView, VolumeBarKind kind) {
		mActivity   = activity;
		mImageView  = imageView;
		mVolumeWheel   = volumeWheel;
		mKind       = kind;

		// Only relative, linear and frame layout params get a new height; any other params type
		// keeps its declared height.
		ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
		if (layoutParams instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
			// The height comes from the activity's doMeasureH, given the declared width and
			// height; setting the params back makes the view use the new height.
			rl.height = mActivity.doMeasureH(rl.width, rl.height);
			mImageView.setLayoutParams(rl);
		} else if (layoutParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
			ll.height = mActivity.doMeasureH(ll.width, ll.height);
			mImageView.setLayoutParams(ll);
		} else if (layoutParams instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
			fl.height = mActivity.doMeasureH(fl.width, fl.height);
			mImageView.setLayoutParams(fl);
		}
		mImageView.setVisibility(ImageView.VISIBLE);
	}

	/**
	 * Displays the volume bar graphics.
	 */
	public void UpdateVolumeBar() {

		int maxProgress = mVolumeWheel.getProgressMax();
		// Progress per lit segment: with a maximum of 15, each segment covers 1.25, so progress 14
		// gives 11.2 and casts to 11 segments, and progress 15 gives 12.
		float volumeNumForOneCircle = maxProgress / 12.0f;
		float circleNum = mVolumeWheel.getProgress() / volumeNumForOneCircle;
		
		// Rounds any nonzero fraction of a segment up to one, so a small volume still lights a
		// segment; with a maximum of 15, progress 1 gives 0.8 and becomes 1.
		if (circleNum < 1.0f  && circleNum > 0.0f)
		{
			circleNum = 1.0f;
		}
		
		// Casting truncates toward zero; a maximum of 0 with progress 0 divides 0 by 0, giving
		// NaN, which casts to 0.
		int resourceId = getVolumeBarImage((int)circleNum);
		// Redraws only when the image needs to be changed.
		if (resourceId != mCurrentResourceId)
		{
			mImageView.setImageResource(resourceId);
			mCurrentResourceId = resourceId;
		}
	}

	/**
	 * Gets the resource id for volume bar image.
	 * @param circleNum Number of lit segments, from 0 to 12.
	 * @return Resource id of the image that corresponds to the segment count.
	 */
	private int getVolumeBarImage(int circleNum) {
		// Home and unknown kinds map counts 0 to 11 to their own images; 12 or any other count
		// falls through and keeps this initial image.
		int resourceId = R.drawable.home_volumeactive;

		switch (mKind) {
		case VolumeBarKind_Unknown:
		case VolumeBarKind_Home:
			switch (circleNum) {
				case 0: resourceId = R.drawable.home_volume; break;
				case 1:resourceId = R.drawable.home_volumeactive1; break;
				case 2:resourceId = R.drawable.home_volumeactive2; break;
				case 3:resourceId = R.drawable.home_volumeactive3; break;
				case 4:resourceId = R.drawable.home_volumeactive4; break;
				case 5:resourceId = R.drawable.home_volumeactive5; break;
				case 6:resourceId = R.drawable.home_volumeactive6; break;
				case 7:resourceId = R.drawable.home_volumeactive7; break;
				case 8:resourceId = R.drawable.home_volumeactive8; break;
				case 9:resourceId = R.drawable.home_volumeactive9; break;
				case 10:resourceId = R.drawable.home_volumeactive10; break;
				case 11:resourceId = R.drawable.home_volumeactive11; break;
				default: 
					// Nothing to do
					break;
			}
			break;
		// The player kind maps 12, and any count outside 0 to 11, to its full image.
		case VolumeBarKind_Player:
			switch (circleNum)
			{
				case 0: resourceId = R.drawable.player_volume; break;
				case 1:resourceId = R.drawable.player_volumeactive1; break;
				case 2:resourceId = R.drawable.player_volumeactive2; break;
				case 3:resourceId = R.drawable.player_volumeactive3; break;
				case 4:resourceId = R.drawable.player_volumeactive4; break;
				case 5:resourceId = R.drawable.player_volumeactive5; break;
				case 6:resourceId = R.drawable.player_volumeactive6; break;
				case 7:resourceId = R.drawable.player_volumeactive7; break;
				case 8:resourceId = R.drawable.player_volumeactive8; break;
				case 9:resourceId = R.drawable.player_volumeactive9; break;
				case 10:resourceId = R.drawable.player_volumeactive10; break;
				case 11:resourceId = R.drawable.player_volumeactive11; break;
				case 12: resourceId = R.drawable.player_volumeactive; break;
				default: 
					resourceId = R.drawable.player_volumeactive;
			}
			break;
		default:
			resourceId = R.drawable.player_volumeactive;
			break;
		}
		return resourceId;
	}
}
