/*
 * Hosts a settings screen that shows one inflated sub-view at a time in a content container, with
 * the navigation bar bound to whichever sub-view is up. Once the service binding completes, the
 * launch intent's EXTRA_BOOT_TYPE picks the first view. The inner ViewChanger keeps a back stack
 * of view types, inflates each type's layout and wires the new view to the shared SoundEffect,
 * service adapter and activity. Sub-views move forward and back through it, and the activity
 * forwards resume and pause to the current one.
 */
package com.zendanor.Consolette;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.zendanor.Consolette.widget.ActivityEx;
import com.zendanor.Consolette.widget.CommonProgressDialog;
import com.zendanor.Consolette.widget.EditTextEx;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.NavigationBar;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class Setting extends ActivityEx {

	private ViewChanger mViewChanger;
	/**
	 * Assigned only by ViewChanger.showView, so it is set once any type other than VIEW_NONE has
	 * been shown.
	 */
	private SetttingViewBase mCurrentView = null;
	private SoundEffect mSoundEffect;
	private NavigationBar mTitlebar;
	private LinearLayoutEx mSetupContent;;
	private LayoutInflater mFactory;
	/**
	 * Stays -1 when the activity starts without extras, and only that case registers and
	 * unregisters DLNA playback on resume and pause.
	 */
	private int mViewMode = -1;

	/**
	 * VIEW_START_SETTING has no layout of its own and is resolved in showView; VIEW_NONE marks the
	 * bottom of the back stack, and showing it finishes the activity.
	 */
	public enum SetttingViews {

		VIEW_START_SETTING,

		VIEW_SETTTING_LIST,
		VIEW_FIRST_SETUP_DEVICE,

		VIEW_CONTROL_DEVICE_BOOT,
		VIEW_CONTROL_DEVICE,

		VIEW_FRIENDLY,

		VIEW_LANGUAGE_SETTING_BOOT,
		VIEW_LANGUAGE_SETTING_MANUAL,

		VIEW_CLOCK,
		VIEW_CLOCKADJUSTMANUAL,

		VIEW_DISPLAYSETTINGS,

		VIEW_SOURCE,
		VIEW_SOURCE_RENAME,

		VIEW_PRESE,
		VIEW_PRESET_EDIT,
		VIEW_PRESET_RENAME,

		VIEW_NETLINK,
		VIEW_THEME,

		VIEW_NETWORKSETTING,
		VIEW_VOLUMESETTINGS,
		VIEW_ABOUT,
		VIEW_LEGAL,

		VIEW_NONE,

	}

	public Setting() {

		mViewChanger = new ViewChanger();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup);
		mTitlebar = (NavigationBar) findViewById(R.id.navigation_bar);
		mTitlebar.initialize();

		mSetupContent = (LinearLayoutEx) findViewById(R.id.setup_content);

		mFactory = getLayoutInflater();

		mSoundEffect = new SoundEffect(this);
	}

	@Override
	public void onBindCompleted() {

		super.onBindCompleted();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With extras but no EXTRA_BOOT_TYPE key, getInt yields 0 and the default branch opens the
		// list too, but mViewMode is then 0, so doOnResume and doOnPause skip the DLNA calls.
		if (extras == null) {
			mViewChanger.showNextView(SetttingViews.VIEW_START_SETTING);
			registerDLNAPlayback();
		} else {
			mViewMode = extras.getInt("EXTRA_BOOT_TYPE");
			// Boot types 1, 2 and 3 open a view with only VIEW_NONE beneath it, so a back step
			// from it finishes the activity.
			switch (mViewMode) {
			case 1:
				mViewChanger.showNextView(SetttingViews.VIEW_LANGUAGE_SETTING_BOOT);
				break;
			case 2:
				mViewChanger.showNextView(SetttingViews.VIEW_CONTROL_DEVICE_BOOT);
				break;
			case 3:
				mViewChanger.showNextView(SetttingViews.VIEW_FIRST_SETUP_DEVICE);
				break;
			default:
				mViewChanger.showNextView(SetttingViews.VIEW_START_SETTING);
				registerDLNAPlayback();
				break;
			}

		}
	}

	@Override
	public void doOnResume() {

		SetttingViews viewType = mViewChanger.getCurrent();

		// A type other than VIEW_NONE means showView has already assigned mCurrentView.
		if (viewType != null && viewType != SetttingViews.VIEW_NONE) {

			mCurrentView.doOnResume();
		}
		if (mViewMode == -1) {
			registerDLNAPlayback();
		}

	}

	@Override
	public void doOnPause() {

		SetttingViews viewType = mViewChanger.getCurrent();

		if (viewType != null && viewType != SetttingViews.VIEW_NONE) {

			mCurrentView.doOnPause();
		}

		if (mViewMode == -1) {
			unregisterDLNAPlayback();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static abstract class SetttingViewBase extends LinearLayoutEx implements NavigationBar.Controller {

		/**
		 * This constructor leaves mProgress null; layout inflation uses the (Context,
		 * AttributeSet) constructor below, which builds the spinner dialog.
		 */
		public SetttingViewBase(Context context) {

			super(context);
		}

		protected static final int LEFTBUTTON_TEXT = R.string.navigation_bar_back;

		protected SoundEffect mSoundEffect;
		/**
		 * Held weakly; if the changer is gone, showNextView and showPreviousView still play the
		 * sound and call release() but skip navigation.
		 */
		private WeakReference<ViewChanger> mViewChanger;
		protected ServiceAdapter mService;
		protected Setting mActivity;

		protected Handler mHandler = new Handler();

		protected CommonProgressDialog mProgress;

		public SetttingViewBase(Context context, AttributeSet attrs) {
			super(context, attrs);

			mProgress = new CommonProgressDialog(context);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(context.getString(R.string.S01_loading));

		}

		public abstract void doOnPause();

		public abstract void doOnResume();

		protected abstract void release();

		private void setViewChanger(ViewChanger viewChanger) {

			mViewChanger = new WeakReference<ViewChanger>(viewChanger);
		}

		/**
		 * showView calls this before setViewChanger, so the changer is not yet attached while the
		 * subclass's initialize() runs.
		 */
		private void initializes(SoundEffect soundEffect, ServiceAdapter serviceAdapter, Setting activity) {

			mSoundEffect = soundEffect;
			mService = serviceAdapter;
			mActivity = activity;

			initialize();
		}

		@Override
		public Drawable getLeftButtonImage() {

			return null;
		}

		@Override
		public Drawable getRightButtonImage() {

			return null;
		}

		/**
		 * The click sound and release() run before this view is removed; object becomes the next
		 * view's tag, readable there with getTag().
		 */
		public void showNextView(SetttingViews settingType, Object object) {

			ViewChanger viewChanger = mViewChanger.get();

			mSoundEffect.setSoundEffect();
			release();

			if (viewChanger != null) {
				viewChanger.showNextView(settingType, object);
			}
		}

		public void showNextView(SetttingViews settingType) {

			showNextView(settingType, null);
		}

		public void showPreviousView() {

			showPreviousView(null);
		}

		public void showPreviousView(Object object) {

			ViewChanger viewChanger = mViewChanger.get();

			mSoundEffect.setSoundEffect();
			release();

			if (viewChanger != null) {
				viewChanger.showPreviousView(object);
			}
		}

		/**
		 * The input method calls run 150 ms later on this view's handler.
		 */
		protected void showKeyBoard(final EditTextEx v) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(v.getId(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 150);
		}

		protected void hideKeyBoard() {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}

		@Override
		public Integer getLeftTextColor() {
			return null;
		}

		@Override
		public Integer getLeftTextColorId() {
			return null;
		}

		@Override
		public Integer getRightTextColor() {
			return null;
		}

		@Override
		public Integer getRightTextColorId() {
			return null;
		}

	}

	/**
	 * Each showNextView pushes the type being left and showPreviousView pops it back. Example:
	 * from the initial stack of one VIEW_NONE, showNextView(VIEW_START_SETTING) pushes VIEW_NONE
	 * and shows the list; a back step pops VIEW_NONE and finishes.
	 */
	public class ViewChanger {

		private Stack<SetttingViews> mStack;
		private SetttingViews mCurrent;

		protected ViewChanger() {

			mStack = new Stack<SetttingViews>();
			mCurrent = SetttingViews.VIEW_NONE;

			mStack.push(SetttingViews.VIEW_NONE);
		}

		protected void close() {

			mStack.clear();
		}

		protected SetttingViews getCurrent() {

			return mCurrent;
		}

		protected void showPreviousView(Object object) {

			if (!mStack.empty()) {

				// The leaving view saves its data before the popped type replaces it.
				mCurrentView.storeAppData();

				SetttingViews settingType = mStack.pop();
				showView(settingType, object);
			}

		}

		protected void showNextView(SetttingViews settingType) {

			showNextView(settingType, null);
		}

		protected void showNextView(SetttingViews settingType, Object object) {

			mStack.push(mCurrent);
			showView(settingType, object);
		}

		private void showView(SetttingViews settingType, Object object) {

			if (settingType == SetttingViews.VIEW_NONE) {

				mStack.clear();
				mCurrent = SetttingViews.VIEW_NONE;

				finish();

			} else {

				// Resolves to the list on first show, or re-shows the current type if one is up.
				if (settingType == SetttingViews.VIEW_START_SETTING) {
					if (mCurrent == SetttingViews.VIEW_NONE) {
						settingType = SetttingViews.VIEW_SETTTING_LIST;
					} else {
						settingType = mCurrent;
					}
				}

				// Re-showing the type already on screen drops the stack top, which after
				// showNextView is the entry just pushed. Example: on VIEW_CLOCK,
				// showNextView(VIEW_CLOCK) pushes and pops VIEW_CLOCK and re-inflates the clock
				// view.
				if (mCurrent == settingType) {
					mStack.pop();
				}

				int layoutId;

				switch (settingType) {

				case VIEW_SETTTING_LIST:
					layoutId = R.layout.setup_view_list;
					break;

				case VIEW_FIRST_SETUP_DEVICE:
					layoutId = R.layout.first_setup_setting;
					break;

				case VIEW_CONTROL_DEVICE_BOOT:
					layoutId = R.layout.boot_control_device_setting;
					break;

				case VIEW_CONTROL_DEVICE:
					layoutId = R.layout.control_device_setting;
					break;

				case VIEW_FRIENDLY:
					layoutId = R.layout.friendly_rename_setting;
					break;

				case VIEW_LANGUAGE_SETTING_BOOT:
					layoutId = R.layout.boot_language_setting_manual;
					break;

				case VIEW_LANGUAGE_SETTING_MANUAL:
					layoutId = R.layout.language_setting_manual;
					break;

				case VIEW_CLOCK:
					layoutId = R.layout.clock_adjust;
					break;

				case VIEW_CLOCKADJUSTMANUAL:
					layoutId = R.layout.clock_adjust_manual;
					break;

				case VIEW_DISPLAYSETTINGS:
					layoutId = R.layout.display_setting;
					break;

				case VIEW_SOURCE:
					layoutId = R.layout.source_setting;
					break;

				case VIEW_SOURCE_RENAME:
					layoutId = R.layout.source_rename_setting;
					break;

				case VIEW_PRESE:
					layoutId = R.layout.preset_setting;
					break;

				case VIEW_PRESET_EDIT:
					layoutId = R.layout.preset_edit_setting;
					break;

				case VIEW_PRESET_RENAME:
					layoutId = R.layout.preset_rename_setting;
					break;

				case VIEW_THEME:
					layoutId = R.layout.theme_setting;
					break;

				case VIEW_NETWORKSETTING:
					layoutId = R.layout.network_setting;
					break;

				case VIEW_VOLUMESETTINGS:
					layoutId = R.layout.volume_setting;
					break;

				case VIEW_ABOUT:
					layoutId = R.layout.about_setting;
					break;
				case VIEW_LEGAL:
					layoutId = R.layout.legal;
					break;

				// Types without a layout here, such as VIEW_NETLINK, throw after showNextView's
				// push, leaving mCurrent unchanged.
				default:
					throw new IllegalArgumentException();
				}

				// mCurrent is updated last, so getCurrent still reports the old type if inflation
				// fails.
				mSetupContent.removeAllViews();
				mCurrentView = (SetttingViewBase) mFactory.inflate(layoutId, mSetupContent, false);
				mCurrentView.setTag(object);
				mCurrentView.initializes(mSoundEffect, mService, Setting.this);
				mCurrentView.setViewChanger(this);
				mTitlebar.setView(mCurrentView);
				mSetupContent.addView(mCurrentView);
				mCurrent = settingType;

			}

		}
	}

	/**
	 * Neither key handler calls the superclass, so Activity's own key handling does not run here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void notifySettingResult() {
		setResult(RESULT_OK);
		finish();

	}

}
