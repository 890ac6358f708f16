/*
 * Edits the device's IP and proxy settings. initialize registers a callback and requests the
 * current Network from the service. The reply is stored in mNetwork and used to build rows one by
 * one into mItems. The DHCP switch locks or unlocks the address fields, and the proxy switch shows
 * or hides the proxy rows. Done copies every field back into mNetwork and sends it. On success,
 * the screen waits SPECIAL_BOOT_DELAY ms, then calls doSpecialBoot, hides progress and releases
 * the callback; on error, it releases at once and reports a connection failure.
 */
package com.zendanor.Consolette.setup;

import android.content.Context;
import android.os.RemoteException;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.Setting;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.util.command.Network;
import com.zendanor.Consolette.widget.EditTextEx;
import com.zendanor.Consolette.widget.LinearLayoutEx;
import com.zendanor.Consolette.widget.SwitchButton;
import com.zendanor.Consolette.widget.SwitchButton.OnStatusChangedListener;
import com.zendanor.Consolette.widget.TextViewEx;
import com.zendanor.ConsoletteLib.IServiceNetworkCallback;
import com.zendanor.ConsoletteLib.IServiceNetworkCallbackStub;

public class NetWorkSetting extends Setting.SetttingViewBase {
	/**
	 * Wait in milliseconds (20 seconds) between the service's success reply and doSpecialBoot.
	 */
	private static final int SPECIAL_BOOT_DELAY = 20000;
	private static final int TITLEBAR_TITLE = R.string.S15_network_settings;

	private LayoutInflater mInflater;

	private LinearLayoutEx mItems;

	private SwitchButton mDhcp;
	private EditTextEx mIPAddress;
	private EditTextEx mSubNetMask;
	private EditTextEx mDefaultGateway;
	private EditTextEx mPrimaryDns;
	private EditTextEx mSecondaryDns;

	private SwitchButton mProxy;
	private EditTextEx mAddress;
	private EditTextEx mPort;

	/**
	 * Whole rows, not just their edit fields, so that switchProxy can hide the label and the field
	 * together.
	 */
	private View mProxyAddressLayout;
	private View mProxyPortLayout;

	private NetWorkEventListener mListener = new NetWorkEventListener();

	private Network mNetwork = new Network();

	/**
	 * Row kinds. getId gives the label string resource. The same value is set as the tag of the
	 * rows, fields and switches, and onStatusChanged switches on that tag.
	 */
	enum Type {
		TitleIPAddress {
			@Override
			public int getId() {
				return R.string.S15_ip_address;
			}
		},
		Dhcp {
			@Override
			public int getId() {
				return R.string.S15_dhcp;
			}
		},
		IPAddress {
			@Override
			public int getId() {
				return R.string.S15_ip_address;
			}
		},
		SubNetMask {
			@Override
			public int getId() {
				return R.string.S15_subnet_mask;
			}
		},
		DefaultGateway {
			@Override
			public int getId() {
				return R.string.S15_default_gateway;
			}
		},
		PrimaryDns {
			@Override
			public int getId() {
				return R.string.S15_primary_dns;
			}
		},
		SecondaryDns {
			@Override
			public int getId() {
				return R.string.S15_secondary_dns;
			}
		},
		TitleProxy {
			@Override
			public int getId() {
				return R.string.S15_proxy;
			}
		},
		Proxy {
			@Override
			public int getId() {
				return R.string.S15_proxy;
			}
		},
		ProxyType {
			@Override
			public int getId() {
				return R.string.S15_proxy_type;
			}
		},
		Address {
			@Override
			public int getId() {
				return R.string.S15_address;
			}
		},
		Port {
			@Override
			public int getId() {
				return R.string.S15_port;
			}
		},
		/**
		 * Returns 0, which createTitle turns into an empty title used as a blank spacer row.
		 */
		None {
			@Override
			public int getId() {
				return 0;
			}
		};
		public abstract int getId();
	}

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onSuccess() throws RemoteException {
			super.onSuccess();
			// Waits SPECIAL_BOOT_DELAY ms, then calls doSpecialBoot; progress stays visible for
			// that whole time.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.doSpecialBoot();
					mProgress.hide();
					release();
				}
			}, SPECIAL_BOOT_DELAY);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		}

		@Override
		public void onGetNetworkSetting(final Network value) throws RemoteException {
			super.onGetNetworkSetting(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The fetched settings replace the default Network, and update later writes
					// the edited values back into the same object.
					mNetwork = value;
					mProgress.hide();
					createViewComponent();
				}
			});
		}
	};

	public NetWorkSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mProgress.doShow();

		// Registered before getNetworkSetting so that the reply has a receiver.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// The inflater and the container must be set here, because createViewComponent runs later
		// from the callback and uses both.
		mInflater = LayoutInflater.from(getContext());
		mItems = (LinearLayoutEx) findViewById(R.id.setup_items);

		mService.getNetworkSetting();

		LogUtil.OUT();
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public void doOnPause() {
	}

	/**
	 * Rows appear in the order they are added to mItems: IP title, DHCP, the five address fields,
	 * proxy title, proxy switch, address, port, then three blank rows.
	 */
	protected void createViewComponent() {
		createTitle(mItems, Type.TitleIPAddress);
		mDhcp = createSwitchBtnView(mItems, Type.Dhcp, mNetwork.isDhcp());
		mIPAddress = createEditText(mItems, Type.IPAddress, mNetwork.getIpaddress());
		// Every field except the last of each group uses NEXT, so the keyboard moves on; the last
		// of each group uses DONE.
		mIPAddress.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Moves the cursor to the end of the prefilled text.
		mIPAddress.setSelection(mIPAddress.getText().length());
		mSubNetMask = createEditText(mItems, Type.SubNetMask, mNetwork.getSubnet());
		mSubNetMask.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mSubNetMask.setSelection(mSubNetMask.getText().length());
		mDefaultGateway = createEditText(mItems, Type.DefaultGateway, mNetwork.getGateway());
		mDefaultGateway.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mDefaultGateway.setSelection(mDefaultGateway.getText().length());
		mPrimaryDns = createEditText(mItems, Type.PrimaryDns, mNetwork.getPdns());
		mPrimaryDns.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mPrimaryDns.setSelection(mPrimaryDns.getText().length());
		mSecondaryDns = createEditText(mItems, Type.SecondaryDns, mNetwork.getSdns());
		mSecondaryDns.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mSecondaryDns.setSelection(mSecondaryDns.getText().length());

		createTitle(mItems, Type.TitleProxy);
		mProxy = createSwitchBtnView(mItems, Type.Proxy, mNetwork.isProxy());

		String address = mNetwork.getProxyaddress();
		// With no proxy IP stored, the field shows the proxy name instead, so one field covers
		// both forms. update splits them again with isIPAddress.
		if ((address == null) || address.isEmpty()) {
			address = mNetwork.getProxyname();
		}
		mProxyAddressLayout = createEditTextLayout(mItems, Type.Address, address);
		mAddress = (EditTextEx) mProxyAddressLayout.findViewById(R.id.item_name_edit);
		mAddress.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mAddress.setSelection(mAddress.getText().length());

		mProxyPortLayout = createEditTextLayout(mItems, Type.Port, mNetwork.getPort());
		mPort = (EditTextEx) mProxyPortLayout.findViewById(R.id.item_name_edit);
		mPort.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPort.setSelection(mPort.getText().length());

		createTitle(mItems, Type.None);
		createTitle(mItems, Type.None);
		createTitle(mItems, Type.None);

		// These must run last, because they touch fields that are assigned above.
		switchIPAddress(mNetwork.isDhcp());
		switchProxy(mNetwork.isProxy());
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
		return NetWorkSetting.TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onLeftButtonClick() {
		hideKeyBoard();
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
		hideKeyBoard();
		// update sends the settings; progress is shown afterwards and stays up until the callback
		// answers.
		update();
		mProgress.doShow();
	}

	@Override
	public int getRightButtonTextId() {
		return R.string.S15_done;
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
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	protected void update() {
		// Every field is read, including ones DHCP has locked or the proxy switch has hidden, so
		// their current text is sent as well.
		mNetwork.setDhcp(mDhcp.isSwitchButtonON());
		mNetwork.setIpaddress(mIPAddress.getText().toString());
		mNetwork.setSubnet(mSubNetMask.getText().toString());
		mNetwork.setGateway(mDefaultGateway.getText().toString());
		mNetwork.setPdns(mPrimaryDns.getText().toString());
		mNetwork.setSdns(mSecondaryDns.getText().toString());

		mNetwork.setProxy(mProxy.isSwitchButtonON());
		String address = mAddress.getText().toString();
		if (address != null) {
			if (isIPAddress(address)) {
				mNetwork.setProxyaddress(address);

			} else {
				mNetwork.setProxyaddress("");
				mNetwork.setProxyname(address);
			}
		}
		mNetwork.setPort(mPort.getText().toString());

		mService.setNetworkSetting(mNetwork);
	}

	protected boolean isIPAddress(String address) {
		String[] split = address.split("\\.");
		if ((split == null) || (split.length != 4)) {
			return false;
		}

		boolean ret = true;
		for (String s : split) {
			try {
				Integer.parseInt(s);

			} catch (NumberFormatException e) {
				// The loop keeps going after a failure, but a single bad part is enough to make
				// the result false.
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * One listener is shared by every edit field and switch built here; it tells them apart by
	 * their Type tag.
	 */
	class NetWorkEventListener implements OnEditorActionListener, OnStatusChangedListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			mSoundEffect.setSoundEffect();
			// Plays a sound and returns false so the IME action still does its default work, such
			// as moving to the next field.
			return false;
		}

		@Override
		public void onStatusChanged(SwitchButton button) {
			// Closes the keyboard so that a field being edited doesn't stay open while its row
			// changes state.
			hideKeyBoard();

			Type type = (Type) button.getTag();
			boolean on = button.isSwitchButtonON();
			switch (type) {
			case Dhcp:
				switchIPAddress(on);
				break;

			case Proxy:
				switchProxy(on);
				break;

			// ProxyType is accepted but changes nothing.
			case ProxyType:
				break;

			// $CASES-OMITTED$
			default:
				// Any other tag is an error, because only switches tagged Dhcp or Proxy are
				// expected to report here.
				throw new RuntimeException("Error NetWorkEventListener#onStatusChanged " + type);
			}
		}
	}

	/**
	 * DHCP on means the five address fields are read-only; DHCP off makes them editable.
	 */
	protected void switchIPAddress(boolean on) {
		switchIPAddressChild(mIPAddress, on);
		switchIPAddressChild(mSubNetMask, on);
		switchIPAddressChild(mDefaultGateway, on);
		switchIPAddressChild(mPrimaryDns, on);
		switchIPAddressChild(mSecondaryDns, on);
		requestLayout();
	}

	protected void switchIPAddressChild(EditTextEx e, boolean on) {
		if (!on) {
			e.setTextColor("white");
			// Switches to a text input type so the field accepts typing again.
			e.setInputType(InputType.TYPE_CLASS_TEXT);
			e.setCursorVisible(true);

		} else {
			e.setTextColor("light_grey");
			// TYPE_NULL stops the field from taking keyboard input, and the grey colour marks it
			// as fixed while DHCP is on.
			e.setInputType(InputType.TYPE_NULL);
			e.setCursorVisible(false);
		}
	}

	protected void switchProxy(boolean on) {
		if (on) {
			mAddress.setTextColor("white");
			mPort.setTextColor("white");
			mProxyAddressLayout.setVisibility(View.VISIBLE);
			mProxyPortLayout.setVisibility(View.VISIBLE);

		} else {
			// INVISIBLE keeps the rows' space in the list, so the rows below do not shift when the
			// proxy is turned off.
			mProxyAddressLayout.setVisibility(View.INVISIBLE);
			mProxyPortLayout.setVisibility(View.INVISIBLE);
		}
		requestLayout();
	}

	protected void createTitle(ViewGroup root, Type type) {
		View layout = mInflater.inflate(R.layout.setup_text_title, root, false);

		TextViewEx item = (TextViewEx) layout.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(item);
		int text = type.getId();
		// A resource id of 0 (Type.None) means no label, so empty text is set instead of looking
		// up a resource.
		if (text == 0) {
			item.setText("");
		} else {
			item.setText(text);
		}
		root.addView(layout);
	}

	protected EditTextEx createEditText(ViewGroup root, Type type, String value) {
		// Same as createEditTextLayout, but returns only the edit field, for rows that never need
		// to be hidden as a whole.
		View layout = createEditTextLayout(root, type, value);
		return (EditTextEx) layout.findViewById(R.id.item_name_edit);
	}

	protected View createEditTextLayout(ViewGroup root, Type type, String value) {
		View layout = mInflater.inflate(R.layout.setup_item_text_edit, root, false);
		// The layout and the field both carry the Type tag, so either one can identify the row.
		layout.setTag(type);

		TextViewEx item = (TextViewEx) layout.findViewById(R.id.item_name_text);
		item.setText(type.getId());
		FontUtil.setTypefaceRoman(item);

		EditTextEx edit = (EditTextEx) layout.findViewById(R.id.item_name_edit);
		edit.setTag(type);
		edit.setOnEditorActionListener(mListener);
		// The value is set after the listener, so this prefill doesn't go through the listener as
		// an editor action.
		edit.setText(value);

		root.addView(layout);

		return layout;
	}

	protected SwitchButton createSwitchBtnView(ViewGroup root, Type type, boolean state) {
		View layout = mInflater.inflate(R.layout.setup_item_text_switch, root, false);
		layout.setTag(type);

		TextViewEx item = (TextViewEx) layout.findViewById(R.id.item_text);
		item.setText(type.getId());
		FontUtil.setTypefaceRoman(item);

		SwitchButton sBtn = (SwitchButton) layout.findViewById(R.id.btn_switch);
		sBtn.setTag(type);

		// The switch is set to its starting state before the listener is attached, so this setup
		// does not trigger onStatusChanged.
		if (state) {
			sBtn.turnSwitchButtonON();
		} else {
			sBtn.turnSwitchButtonOFF();
		}

		sBtn.setOnStatusChangedListener(mListener);

		root.addView(layout);

		return sBtn;
	}

	/**
	 * A variant of createSwitchBtnView that hides the switch's on/off images and shows the address
	 * and name texts instead.
	 */
	protected SwitchButton createSwitchTextView(ViewGroup root, Type type, boolean state) {
		View layout = mInflater.inflate(R.layout.setup_item_text_switch, root, false);
		layout.setTag(type);

		TextViewEx item = (TextViewEx) layout.findViewById(R.id.item_text);
		item.setText(type.getId());
		FontUtil.setTypefaceRoman(item);

		SwitchButton sBtn = (SwitchButton) layout.findViewById(R.id.btn_switch);
		sBtn.setTag(type);
		{
			sBtn.getSwitchOn().setVisibility(View.GONE);
			sBtn.getSwitchOff().setVisibility(View.GONE);

			TextViewEx on = sBtn.getSwitchOnText();
			on.setVisibility(View.VISIBLE);
			on.setText(R.string.S15_address);

			TextViewEx off = sBtn.getSwitchOffText();
			off.setVisibility(View.VISIBLE);
			off.setText(R.string.S15_name);
		}
		if (state) {
			sBtn.turnSwitchButtonON();
		} else {
			sBtn.turnSwitchButtonOFF();
		}

		sBtn.setOnStatusChangedListener(mListener);

		root.addView(layout);

		return sBtn;
	}
}
