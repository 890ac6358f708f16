/*
 * Root screen for internet radio. initialize registers a service callback, requests the source
 * name and starts polling. Once the source name arrives, createViewComponent labels six preset
 * buttons and fills a list with a station-list row plus one row per stored station that has no
 * preset_id. Service replies are posted to mHandler before they touch views. Net status replies
 * decide whether the right "now playing" button shows. Pressing it sets mNowPlayingPress and
 * requests SI status; that reply then releases this screen and opens the matching playback view.
 */
package com.zendanor.Consolette.iradio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Consolette.Iradio;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.iradio.data.RadioStationItem;
import com.zendanor.Consolette.skindb.IconState;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.NetControl;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.ButtonEx;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;
import com.zendanor.ConsoletteLib.provider.LocalData;

import java.util.ArrayList;
import java.util.List;

public class IradioRoot extends Iradio.IradioViewBase
{
	/**
	 * One listener is shared by the preset buttons and every list row.
	 */
	private IradioRootEventListener mListener = new IradioRootEventListener();

	class IradioRootEventListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// All three handlers run on each click. Each one checks the view id or the tag type,
			// so only the matching handler acts.
			clickPreset(v);
			clickStationList(v);
			clickPresetOnApp(v);
		}

		private void clickPreset(View v)
		{
			switch(v.getId())
			{
				case R.id.preset1:
				case R.id.preset2:
				case R.id.preset3:
				case R.id.preset4:
				case R.id.preset5:
				case R.id.preset6:
					// Forwards the InputSource.Type tag that createViewComponent set on the
					// button.
					mParent.showNextPlayback(Iradio.IradioViews.PresetPlayback, v.getTag());
					break;
				default:
					break;
			}
		}

		private void clickStationList(View v)
		{
			Object tag = v.getTag();
			// The instanceof check also skips null tags and the RadioStationItem tags used by
			// other rows.
			if(tag instanceof Type)	{
				if(((Type)tag).equals(Type.StationList)){
					showNextView(Iradio.IradioViews.StationList);
				}
			}
		}

		private void clickPresetOnApp(View v)
		{
			Object tag = v.getTag();
			if(tag instanceof RadioStationItem)
			{
				RadioStationItem item = (RadioStationItem)v.getTag();
				// Marks the station as coming from the app presets before handing it to station
				// playback.
				item.setPresetOnApp(true);
				mParent.showNextPlayback(Iradio.IradioViews.StationPlayback, item);
			}
		}
	}

	/**
	 * Every reply is wrapped in a Runnable posted to mHandler, so view changes run on that
	 * handler's thread rather than the caller's.
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub()
	{
		@Override
		public void onError() throws RemoteException
		{
			super.onError();

			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mProgress.hide();
					// release stops polling and unregisters this callback before the connection
					// error is shown.
					release();
					mParent.showConnectionError();
				}
			});
		}

		@Override
		public void onGetSourceName(final SourceName value) throws RemoteException
		{
			super.onGetSourceName(value);

			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mProgress.hide();

					// The view is built only for the first source name received.
					// createViewComponent appends rows to mItems, so building again would
					// duplicate them.
					if (mSourceName == null)
					{
						mSourceName = value;
						createViewComponent();
					}
				}
			});
		}

		@Override
		public void onGetNetStatus(final NetControl value) throws RemoteException
		{
			super.onGetNetStatus(value);

			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The navigation bar refresh reads mNetControl through the right-button
					// getters, so the status must be stored first.
					mNetControl = value;

					dispNowPlaying();
				}
			});
		}

		@Override
		public void onGetSIStatus(final InputSource value) throws RemoteException
		{
			super.onGetSIStatus(value);

			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mInputSource = value;
					// The status is always stored, but it only triggers navigation when the
					// now-playing button requested it.
					if (mNowPlayingPress)
					{
						mNowPlayingPress = false;

						// Releasing first stops polling and callbacks for this screen before the
						// playback view takes over.
						release();

						mParent.showPlayback(mInputSource);
					}
				}
			});
		}
	};

	private LayoutInflater	mInflater;
	private SourceName mSourceName;
	private LinearLayoutEx mItems;
	private static final int TITLEBAR_TITLE = R.string.I11_internet_radio;
	private NetControl mNetControl;
	private InputSource mInputSource;
	/**
	 * Set by onRightButtonClick and cleared when the SI status reply arrives.
	 */
	private boolean mNowPlayingPress;

	/**
	 * Kinds of list entries. Each kind supplies its own label, and StationList also serves as the
	 * tag of the station-list row.
	 */
	enum Type
	{
		TitleSelectStation
		{
			@Override
			public String getString(Context context)
			{
				return context.getString(R.string.I11_select_station);
			}
		},

		StationList
		{
			@Override
			public String getString(Context context)
			{
				return context.getString(R.string.I11_station_list);
			}
		},

		TitlePresetOnApp
		{
			@Override
			public String getString(Context context)
			{
				return context.getString(R.string.I11_preset_on_app);
			}
		};

		public abstract String getString(Context context);
	}

	public IradioRoot(Context context)
	{
		super(context);
	}

	public IradioRoot(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void initialize()
	{
		LogUtil.IN();

		// The progress indicator stays up until the source-name reply or an error reply hides it.
		mProgress.doShow();
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mService.getSourceName();
		mService.requestStartPolling(PollingType.I11);
		mParent.registerDLNAPlayback();

		LogUtil.OUT();
	}

	@Override
	public void doOnResume()
	{
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// On resume the source name is requested again only if the view has not yet been built.
		if(mSourceName == null)
		{
			mService.getSourceName();
		}
		mService.requestStartPolling(PollingType.I11);
		mParent.registerDLNAPlayback();
	}

	@Override
	public void doOnPause()
	{
		// Stops polling and callbacks while paused; doOnResume registers them again.
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mParent.unregisterDLNAPlayback();
	}

	/**
	 * Requires mSourceName to be set. The preset buttons are relabelled on each call, while list
	 * rows are appended.
	 */
	public void createViewComponent()
	{
		LogUtil.IN();

		ButtonEx preset1 = (ButtonEx)findViewById(R.id.preset1);
		preset1.setOnClickListener(mListener);
		preset1.setText(mSourceName.getiRadio1());
		// The tag records which preset the button selects; clickPreset passes it on.
		preset1.setTag(InputSource.Type.IRADIO1);
		FontUtil.setTypefaceBd(preset1);

		ButtonEx preset2 = (ButtonEx)findViewById(R.id.preset2);
		preset2.setOnClickListener(mListener);
		preset2.setText(mSourceName.getiRadio2());
		preset2.setTag(InputSource.Type.IRADIO2);
		FontUtil.setTypefaceBd(preset2);

		ButtonEx preset3 = (ButtonEx)findViewById(R.id.preset3);
		preset3.setOnClickListener(mListener);
		preset3.setText(mSourceName.getiRadio3());
		preset3.setTag(InputSource.Type.IRADIO3);
		FontUtil.setTypefaceBd(preset3);

		ButtonEx preset4 = (ButtonEx)findViewById(R.id.preset4);
		preset4.setOnClickListener(mListener);
		preset4.setText(mSourceName.getiRadio4());
		preset4.setTag(InputSource.Type.IRADIO4);
		FontUtil.setTypefaceBd(preset4);

		ButtonEx preset5 = (ButtonEx)findViewById(R.id.preset5);
		preset5.setOnClickListener(mListener);
		preset5.setText(mSourceName.getiRadio5());
		preset5.setTag(InputSource.Type.IRADIO5);
		FontUtil.setTypefaceBd(preset5);

		ButtonEx preset6 = (ButtonEx)findViewById(R.id.preset6);
		preset6.setOnClickListener(mListener);
		preset6.setText(mSourceName.getiRadio6());
		preset6.setTag(InputSource.Type.IRADIO6);
		FontUtil.setTypefaceBd(preset6);

		mInflater = LayoutInflater.from(getContext());
		mItems = (LinearLayoutEx)findViewById(R.id.setup_items);

		// select station
		createTitle(mItems, Type.TitleSelectStation);
		String text = Type.StationList.getString(getContext());
		createTextArrowView(mItems, text, Type.StationList, true);

		// preset on app
		List<RadioStationItem> items = Query.getPresetOnApp(getContext());

		// The preset-on-app title is added only when at least one such station exists.
		if (items.size() > 0)
		{
			createTitle(mItems, Type.TitlePresetOnApp);
		}

		for (RadioStationItem item : items)
		{
			createTextArrowView(mItems, item.getName(), item, true);
		}

		LogUtil.OUT();
	}

	protected void dispNowPlaying()
	{
		updateNavigationBar();
	}

	@Override
	public int getLeftButtonVisibility()
	{
		return View.VISIBLE;
	}

	@Override
	public int getRightButtonVisibility()
	{
		// Hidden until a net status has arrived, and shown only while it reports playing or
		// paused.
		return ((mNetControl != null) && (mNetControl.isNowPlaying() || mNetControl.isPaused()))
			? View.VISIBLE : View.INVISIBLE;
	}

	@Override
	public int getTitleTextId()
	{
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText()
	{
		return null;
	}

	@Override
	public void onLeftButtonClick()
	{
		showPreviousView();
	}

	@Override
	public void onRightButtonClick()
	{
		mNowPlayingPress = true;
		// The answer arrives in onGetSIStatus, which consumes the flag set here.
		mService.getSIStatus();
	}

	@Override
	public int getLeftButtonTextId()
	{
		return 0;
	}

	@Override
	public int getRightButtonTextId()
	{
		return ((mNetControl != null) && (mNetControl.isNowPlaying() || mNetControl.isPaused()))
				? R.string.I14_now_playing : 0;
	}

	@Override
	public Integer getRightTextColorId()
	{
		// Playing selects one text colour and paused the other; with no status or neither state,
		// null is returned.
		if (mNetControl != null)
		{
			if (mNetControl.isNowPlaying())
			{
				return R.color.button_bl_bk_text;
			}
			else if (mNetControl.isPaused())
			{
				return R.color.button_wh_bk_text;
			}
		}
		return null;
	}

	@Override
	public Drawable getLeftButtonImage()
	{
		return IconState.getIconHome(getContext());
	}

	@Override
	public Drawable getRightButtonImage()
	{
		return null;
	}

	@Override
	public void storeAppData()
	{
	}

	@Override
	protected void release()
	{
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	/**
	 * Inflates a row, tags it for the shared listener and adds it to root. A null text hides the
	 * whole row, and isVisible false hides only the option text.
	 */
	protected View createTextArrowView(ViewGroup root, String text,
									   Object tag, boolean isVisible) {
		View layout = mInflater.inflate(R.layout.setup_item_text_arrow, root, false);
		layout.setTag(tag);
		layout.setOnClickListener(mListener);

		TextViewEx item = (TextViewEx)layout.findViewById(R.id.text);

		if (text == null)
		{
			item.setText("");
			layout.setVisibility(View.GONE);
		}
		else
		{
			item.setText(text);
		}
		FontUtil.setTypefaceRoman(item);

		TextViewEx itemoption = (TextViewEx)layout.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(itemoption);

		if (!isVisible)
		{
			itemoption.setVisibility(View.GONE);
		}

		root.addView(layout);
		return layout;
	}

	/**
	 * Inflates a title row with the label of the given Type and appends it to root.
	 */
	protected void createTitle(ViewGroup root, Type type) {
		View layout = mInflater.inflate(R.layout.setup_text_title, root, false);

		TextViewEx item = (TextViewEx)layout.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(item);

		String text = type.getString(getContext());

		if (text == null)
		{
			item.setText("");
		}
		else
		{
			item.setText(text);
		}

		root.addView(layout);
	}

	// ------------------------------------------------------
	// Database Query

	public static class Query
	{
		/**
		 * Column indexes into PROJECTION: for example, NAME = 1 picks "name" and PRESET_ID = 15
		 * picks "preset_id".
		 */
		public static final int _ID				= 0;
		public static final int NAME			= 1;
		public static final int MIME_TYPE		= 2;
		public static final int FORMAT			= 3;
		public static final int LOCATION		= 4;
		public static final int DESCRIPTION		= 5;
		public static final int BOOKMARK		= 6;
		public static final int WEBSITE_URL 	= 7;
		public static final int STATION_ID		= 8;
		public static final int STATION_URL		= 9;
		public static final int STATION_LOGO	= 10;
		public static final int STATION_LOCATION= 11;
		public static final int HAS_SCHEDULE	= 12;
		public static final int HAS_PODCAST		= 13;
		public static final int IS_SPONSORED	= 14;
		public static final int PRESET_ID		= 15;

		/**
		 * The order must match the index constants above. Column names are used exactly as the
		 * provider's column names.
		 */
		public static final String[] PROJECTION =
		{
				"_id",
				"name",
				"mime_type",
				"fomat",
				"location",
				"description",
				"bookmark",
				"website_url",
				"station_id",
				"station_url",
				"station_logo",
				"station_location",
				"has_schedule",
				"has_podcast",
				"sponsored",
				"preset_id"
		};

		/**
		 * Reads the cursor's current row into a new item. PRESET_ID is not copied.
		 */
		public static RadioStationItem createItem(Cursor c)
		{
			RadioStationItem ret = new RadioStationItem();

			ret.setId(c.getInt(_ID));
			ret.setName(c.getString(NAME));
			ret.setMimeTypeForWebApiMime(c.getString(MIME_TYPE));
			ret.setFormat(c.getString(FORMAT));
			ret.setLocation(c.getString(LOCATION));
			ret.setDescription(c.getString(DESCRIPTION));
			ret.setBookmark(c.getString(BOOKMARK));
			ret.setWebsiteUrl(c.getString(WEBSITE_URL));
			ret.setStationId(c.getString(STATION_ID));
			ret.setStationUrl(c.getString(STATION_URL));
			ret.setStationLogo(c.getString(STATION_LOGO));
			ret.setStationLocation(c.getString(STATION_LOCATION));
			ret.setSchedule(isBoolean(c.getInt(HAS_SCHEDULE)));
			ret.setHasPodcast(isBoolean(c.getInt(HAS_PODCAST)));
			ret.setSponsored(isBoolean(c.getInt(IS_SPONSORED)));

			return ret;
		}

		private static boolean isBoolean(int values)
		{
			// Only 1 counts as true; 0, 2 or -1 all give false.
			return values == 1;
		}

		/**
		 * Looks up one station by _id and returns the first matching row, or null when none
		 * matches.
		 */
		public static RadioStationItem getRadioStation(Context context,
													   int alarmId)
		{
			RadioStationItem ret = null;

			Uri uri = LocalData.RadioStation.CONTENT_URI;
			String where = "_id=?";
			String[] args = { Integer.toString(alarmId) };

			Cursor c = context.getContentResolver().query(uri, PROJECTION,
														  where, args, null);
			// moveToFirst is false on an empty cursor, so ret stays null.
			if (c.moveToFirst())
			{
				ret = createItem(c);
			}

			c.close();

			return ret;
		}

		/**
		 * Returns every station row whose preset_id is null, in the provider's default order. The
		 * list is empty when there are no such rows.
		 */
		public static List<RadioStationItem> getPresetOnApp(Context context)
		{
			List<RadioStationItem> ret = new ArrayList<RadioStationItem>();

			Uri uri = LocalData.RadioStation.CONTENT_URI;

			Cursor c = context.getContentResolver().query(uri, PROJECTION,
														  null, null, null);
			if (c.moveToFirst())
			{
				do
				{
					// Rows with any preset_id set are skipped.
					if (c.isNull(PRESET_ID))
					{
						ret.add(createItem(c));
					}
				}
				while (c.moveToNext());
			}

			c.close();

			return ret;
		}

	}
}
