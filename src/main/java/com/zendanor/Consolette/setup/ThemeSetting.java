/*
 * Lets the user choose between two skins, stored as int "skin" (0 or 1) in the "skin_option"
 * preferences. initialize loads the stored value into mCurrentTheme and highlights the matching
 * image. ThemeClick serves both images: a touch moves the highlight, and a click writes the new
 * skin at once through changeTheme. Done leaves and keeps that write, while back writes
 * mCurrentTheme again, restoring the skin stored when the screen opened.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ImageViewEx;

public class ThemeSetting extends Setting.SetttingViewBase {

	private static final int TITLEBAR_TITLE = R.string.S09_theme;

	private ImageViewEx mTheme1;
	private ImageViewEx mTheme2;
	private ImageViewEx mThemeBG1;
	private ImageViewEx mThemeBG2;

	/**
	 * Skin stored when initialize ran; the back button writes it back.
	 */
	private int mCurrentTheme;
	public SharedPreferences mPreferences;

	public ThemeSetting(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Opened in the constructor so the preferences exist before initialize reads them.
		mPreferences = context.getSharedPreferences("skin_option", Context.MODE_WORLD_WRITEABLE);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		
		ThemeClick tc = new ThemeClick();
		mTheme1 = (ImageViewEx) findViewById(R.id.switch_theme_1);
    	mTheme1.setImageResourceSkin(R.drawable.icon_colorblack);
		mTheme1.setOnTouchListener(tc);
		mTheme1.setOnClickListener(tc);

		mTheme2 = (ImageViewEx) findViewById(R.id.switch_theme_2);
    	mTheme2.setImageResourceSkin(R.drawable.icon_colorwhite);
		mTheme2.setOnClickListener(tc);
		mTheme2.setOnTouchListener(tc);
		
		mThemeBG1 = (ImageViewEx) findViewById(R.id.switch_theme_1_press);
		mThemeBG2 = (ImageViewEx) findViewById(R.id.switch_theme_2_press);
		
		// Defaults to 0 when nothing is stored; any value other than 0 or 1 leaves both highlights
		// as the layout defines them.
		mCurrentTheme = mPreferences.getInt("skin", 0);
		
		if(mCurrentTheme == 0){
			mThemeBG1.setVisibility(View.VISIBLE);
		}else if(mCurrentTheme == 1){
			mThemeBG2.setVisibility(View.VISIBLE);
		}
			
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
	public void onRightButtonClick() {
		// Clicks have already stored the choice, so Done only leaves.
		showPreviousView();
	}

	@Override
	public void onLeftButtonClick() {
		// Undoes clicks made here: opened with 0, a tap on theme 2 stores 1, and back stores 0
		// again.
		mPreferences.edit().putInt("skin", mCurrentTheme).apply();
		showPreviousView();
	}

	@Override
	public int getRightButtonTextId() {
		return R.string.S09_done;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public void storeAppData() {
	}

	@Override
	protected void release() {
	}
	
	class ThemeClick implements View.OnClickListener, View.OnTouchListener {
		/**
		 * These match the stored values that initialize reads, where 0 highlights the first image.
		 */
		private final int THEME_1 = 0;
		private final int THEME_2 = 1;

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.switch_theme_1:
				changeTheme(THEME_1);
				break;
			case R.id.switch_theme_2:
				changeTheme(THEME_2);
				break;
			default:
				throw new RuntimeException("Error ThemeClick#onClick " + view.getId());
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (view.getId()) {
			case R.id.switch_theme_1:
				mThemeBG1.setVisibility(View.VISIBLE);
				mThemeBG2.setVisibility(View.INVISIBLE);
				break;
			case R.id.switch_theme_2:
				mThemeBG1.setVisibility(View.INVISIBLE);
				mThemeBG2.setVisibility(View.VISIBLE);
				break;
			default:
				throw new RuntimeException("Error ThemeClick#onTouch " + view.getId());
			}
			return false;
		}
		
		protected void changeTheme(int theme) {
			// Compares against the stored value rather than mCurrentTheme, so tapping the
			// already-stored skin writes nothing.
			int nowTheme = mPreferences.getInt("skin", 0);
			if (nowTheme != theme) {
				System.gc();
				
				ThemeSetting.this.mPreferences.edit().putInt("skin", theme).apply();
			}
		}
		
	}

}
