/*
 * Lets the user pick which preset an alarm should play, from the six presets reported by the
 * service and from stations saved as presets in the app. initialize checks the AlarmBean tag,
 * hides two background views, shows progress and requests the source names from the service.
 * onGetSourceName then builds one titled group of rows per preset kind with createTitle and
 * createTextArrowView. Each row carries a tag that PresetEventListener reads on click to set the
 * alarm's source type, plus the station ID for app presets, before stepping back two views.
 */
package com.zendanor.Consolette.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Consolette.Alarm;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.iradio.IradioRoot;
import com.zendanor.Consolette.iradio.data.RadioStationItem;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.SourceName;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

import java.util.List;

public class AlarmPreset extends Alarm.AlarmViewBase
{
	private static final int TITLEBAR_TITLE = R.string.T10_select_preset;
	private LinearLayoutEx mItems;
    private AlarmBean mAlarm;

    /**
     * Both handlers run on every click and each checks the row's tag type, so a Tag row is handled
     * by clickPreset and a RadioStationItem row by clickPresetOnApp; a tag of any other type does
     * nothing.
     */
    class PresetEventListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            clickPreset(v);
            clickPresetOnApp(v);
        }

        private void clickPreset(View v)
        {
            Object tag = v.getTag();
            if (tag instanceof Tag)
            {
                Tag t = (Tag)tag;
                // The six device presets map to source types 1 to 6 in order, for example IRADIO3
                // sets 3. Any other Type leaves the source type unchanged but still navigates
                // back.
                switch (t.getType())
                {
                case IRADIO1:
                    mAlarm.setSourceType(1);
                    break;
                case IRADIO2:
                    mAlarm.setSourceType(2);
                    break;
                case IRADIO3:
                    mAlarm.setSourceType(3);
                    break;
                case IRADIO4:
                    mAlarm.setSourceType(4);
                    break;
                case IRADIO5:
                    mAlarm.setSourceType(5);
                    break;
                case IRADIO6:
                    mAlarm.setSourceType(6);
                    break;
                default:
                    break;
                }
                // Two back steps leave this view and the one before it in a single click.
                showPreviousView();
                showPreviousView();
            }
        }

        private void clickPresetOnApp(View v)
        {
            Object tag = v.getTag();
            if (tag instanceof RadioStationItem)
            {
                // preset stored on the app
                mAlarm.setSourceType(15);
                mAlarm.setIRadioID(((RadioStationItem)tag).getId());
                showPreviousView();
                showPreviousView();
            }
        }
    };

    /**
     * Identifies a device preset row by its InputSource type and the name shown for it;
     * clickPreset reads only the type.
     */
    public class Tag
    {
        private InputSource.Type mType;
        private String mValue;

        public Tag(InputSource.Type type, String value)
        {
            mType = type;
            mValue = value;
        }

        public InputSource.Type getType()
        {
            return mType;
        }

        public void setType(InputSource.Type type)
        {
            mType = type;
        }

        public String getValue()
        {
            return mValue;
        }

        public void setValue(String value)
        {
            mValue = value;
        }
    };

	private LayoutInflater mInflater;
	private PresetEventListener mListener = new PresetEventListener();

    /**
     * Service replies, with all view work posted to mHandler; onError releases this view and shows
     * a connection error instead of the list.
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
                    AlarmPreset.this.release();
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

                    // mInflater is created here, so createTextArrowView and createTitle must not
                    // be called before this reply arrives.
                    mInflater = LayoutInflater.from(getContext());
                    mItems = (LinearLayoutEx) findViewById(R.id.setup_items);
                    createTitle(mItems,
                            getContext().getString(R.string.S17_3_preset));
                    // A preset whose name is null still gets a row, but createTextArrowView hides
                    // it, so empty slots do not show.
                    createTextArrowView(mItems, value.getiRadio1(),
                            new Tag(InputSource.Type.IRADIO1, value.getiRadio1()),
                            true);
                    createTextArrowView(mItems, value.getiRadio2(),
                            new Tag(InputSource.Type.IRADIO2, value.getiRadio2()),
                            true);
                    createTextArrowView(mItems, value.getiRadio3(),
                            new Tag(InputSource.Type.IRADIO3, value.getiRadio3()),
                            true);
                    createTextArrowView(mItems, value.getiRadio4(),
                            new Tag(InputSource.Type.IRADIO4, value.getiRadio4()),
                            true);
                    createTextArrowView(mItems, value.getiRadio5(),
                            new Tag(InputSource.Type.IRADIO5, value.getiRadio5()),
                            true);
                    createTextArrowView(mItems, value.getiRadio6(),
                            new Tag(InputSource.Type.IRADIO6, value.getiRadio6()),
                            true);

                    // The app-preset heading is added only when at least one stored station
                    // exists; with none, only the device group is built.
                    List<RadioStationItem> items = IradioRoot.Query.getPresetOnApp(getContext());
                    if (items.size() > 0)
                    {
                        createTitle(mItems,
                                getContext().getString(R.string.S17_3_preset_on_app));
                    }
                    for (RadioStationItem item : items)
                    {
                        // The row's tag is the station item itself, which is what routes its click
                        // to clickPresetOnApp.
                        createTextArrowView(mItems, item.getName(), item, true);
                    }
                }
            });
        }
    };

    public AlarmPreset(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	}

	@Override
	public void initialize()
	{
		LogUtil.IN();

        // Without an AlarmBean tag there is nothing to update, so the view steps back at once and
        // sends no request.
        if(getTag() == null || ! (getTag() instanceof AlarmBean))
        {
            showPreviousView();
            return;
        }

        mAlarm = (AlarmBean)getTag();

		findViewById(R.id.shadowbottom).setVisibility(View.GONE);
        findViewById(R.id.bg_listing).setVisibility(View.GONE);

        // The callback is registered before getSourceName is sent so the reply has a listener.
        mProgress.doShow();
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
        mService.getSourceName();

		LogUtil.OUT();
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
    public void doOnResume()
    {
    }

    @Override
    public int getLeftButtonVisibility()
    {
        return View.VISIBLE;
    }

    @Override
    public int getRightButtonVisibility()
    {
        return View.INVISIBLE;
    }

    @Override
    public Drawable getRightButtonImage()
    {
        return null;
    }

    @Override
    public int getRightButtonTextId()
    {
    	return 0;
    }

    @Override
    public void onRightButtonClick()
    {
    }

    @Override
    public int getLeftButtonTextId()
    {
    	return R.string.navigation_bar_back;
    }

    @Override
    public void onLeftButtonClick()
    {
		LogUtil.IN();
        showPreviousView();
		LogUtil.OUT();
    }

    @Override
    public void doOnPause()
    {
    }

    @Override
    protected void notifyRemoveView()
    {
    }

    @Override
    public void storeAppData()
    {

    }

    @Override
    protected void release()
    {
        // Unregistering stops later replies from building rows after the view is released.
        mService.unregisterCallback(mCallback);
        mProgress.dismiss();
    }

    /**
     * Inflates one clickable row, tags it for PresetEventListener and appends it to root. A null
     * text gives an empty row that is set to gone but still added. When isVisible is false, the
     * secondary text_option view is hidden. Returns the added row.
     */
    protected View createTextArrowView(ViewGroup root, String text, Object tag,
    		boolean isVisible)
    {
    	View layout = mInflater.inflate(R.layout.setup_item_text_arrow, root, false);
    	layout.setTag(tag);
    	layout.setOnClickListener(mListener);

    	TextViewEx item = (TextViewEx) layout.findViewById(R.id.text);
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

    	TextViewEx itemoption = (TextViewEx) layout.findViewById(R.id.text_option);
        FontUtil.setTypefaceRoman(itemoption);
    	if (!isVisible)
    	{
    	    itemoption.setVisibility(View.GONE);
    	}
    	root.addView(layout);

    	return layout;
    }

    /**
     * Appends a bold section heading to root; a null text shows as an empty heading rather than
     * failing.
     */
    protected void createTitle(ViewGroup root, String text)
    {
    	View layout = mInflater.inflate(R.layout.setup_text_title, root, false);
    	TextViewEx item = (TextViewEx) layout.findViewById(R.id.text_title);
        FontUtil.setTypefaceBd(item);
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
}
