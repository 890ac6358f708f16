/*
 * Keeps a list of devices, each paired with a selected flag, and draws one row per device with a
 * choose mark and an arrow. clear empties the list and can seed it with the current device marked
 * selected. updateDisplayList then appends the other devices that are not already listed, matching
 * them by UDN, and updateCurrentItem copies a new friendly name onto the listed device with the
 * same UDN. Demo devices are skipped by both clear and updateDisplayList. onClick tells the mark
 * from the arrow by view id and reports the row position to an OnChangeListener.
 */
package com.zendanor.Consolette.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter implements OnClickListener {

	private int mResource;

	/**
	 * The order here is the row order, and a position reported to the listener is an index into
	 * this list.
	 */
	private ArrayList<DispDevice> mDisp = new ArrayList<DeviceAdapter.DispDevice>();

	private LayoutInflater mInflater;

	/**
	 * Listener for select item action.
	 */
	private OnChangeListener mListener;

	/**
	 * Receives clicks on the choose mark and on the arrow of a row.
	 */
	public interface OnChangeListener {
		void onChooseCellClick(int pos);

		void onChooseArrowClick(int pos);
	}

	public void setListener(OnChangeListener mListener) {
		this.mListener = mListener;
	}


	static class ViewCache {
		public TextResizeView itemView;
		public ImageViewEx imageView;
		public ImageViewEx nextView;
	}


	public DeviceAdapter(Context context, int resource) {
		LogUtil.IN();
		this.mResource = resource;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LogUtil.OUT();
	}

	/**
	 * Adds the non-demo devices that are not yet in the display list.
	 */

	public void updateDisplayList(List<DSDDevice> list, DSDDevice current) {
		for (DSDDevice dsdDevice : list) {
			if (dsdDevice.isDemoDevice()) {
				continue;
			}
			// New entries start unselected and become selected only when their UDN equals the
			// current device's.
			DispDevice dD = new DispDevice(dsdDevice, false);
			if (current != null) {
				if (dsdDevice.getUdn().equals(current.getUdn())) {
					dD.setSelect(true);
				}
			} else {
				dD.setSelect(false);
			}
			// Entries are matched by UDN. For example, if clear seeded the current device as
			// selected, the same device in this list is skipped, so the seeded entry stays. A UDN
			// repeated in the input is added only once, because the first copy is already in the
			// list when the second is checked.
			boolean isFind = false;
			for (DispDevice disp : mDisp) {
				DSDDevice dev = disp.getDevice();
				if (dev != null) {
					if (dsdDevice.getUdn().equals(dev.getUdn())) {
						isFind = true;
						break;
					}
				}
			}
			if (isFind == false) { 
				mDisp.add(dD);
			}
		}
	}

	/**
	 * The list is emptied first, then seeded with the current device marked selected unless that
	 * device is null or a demo device.
	 */
	public void clear(DSDDevice currentDevice) {
		mDisp.clear();
		if (currentDevice != null && !currentDevice.isDemoDevice()) {
			DispDevice dD = new DispDevice(currentDevice, true);
			mDisp.add(dD);
		}
	}

	public int getCount() {
		return mDisp.size();
	}

	public Object getItem(int i) {
		return mDisp.get(i);
	}

	/**
	 * currentDevice must not be null, since its UDN is read for each entry. The name is set on the
	 * device object stored in the list, so the next getView shows it.
	 */
	public void updateCurrentItem(DSDDevice currentDevice) {
		for (DispDevice disp : mDisp) {
			DSDDevice di = disp.getDevice();
			if (di != null) {
				if (currentDevice.getUdn().equals(di.getUdn())) {
					di.setFriendlyName(currentDevice.getFriendlyName());
				}
			}
		}
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.IN();
		View view;
		ViewCache viewCache;
		if (null == convertView) {
			viewCache = new ViewCache();
			view = mInflater.inflate(mResource, null);
			viewCache.itemView = (TextResizeView) view.findViewById(R.id.item_text);
			viewCache.imageView = (ImageViewEx) view
					.findViewById(R.id.item_image);
			viewCache.nextView = (ImageViewEx) view.findViewById(R.id.btn_next);
			view.setTag(viewCache);
		} else {
			view = convertView;
			viewCache = (ViewCache) view.getTag();
		}
		// Listeners and position tags are set on every bind because a reused row may have shown
		// another position.
		viewCache.imageView.setOnClickListener(this);
		viewCache.imageView.setTag(position);

		viewCache.nextView.setOnClickListener(this);
		viewCache.nextView.setTag(position);

		DispDevice disp = mDisp.get(position);

		// Only a selected row shows its arrow; other rows hide it with GONE, so it takes no space.
		if (disp.isSelect()) {
			viewCache.imageView.setImageResourceSkin(R.drawable.btn_chooseactive);
			viewCache.nextView.setVisibility(View.VISIBLE);
		} else {
			viewCache.imageView.setImageResourceSkin(R.drawable.btn_choose);
			viewCache.nextView.setVisibility(View.GONE);
		}
		viewCache.itemView.setText(disp.getDevice().getFriendlyName());
		LogUtil.OUT();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == null || mListener == null) {
			return;
		}

		// Both the mark and the arrow were tagged with the position in getView.
		int pos = (Integer) v.getTag();
		// A tap on the mark counts as choosing the row. Any other view with this listener, which
		// here is the arrow, counts as an arrow tap.
		if (v.getId() == R.id.item_image) {
			mListener.onChooseCellClick(pos);
		} else {
			mListener.onChooseArrowClick(pos);
		}
	}


	/**
	 * A device shown in the list together with its selection state.
	 */
	public class DispDevice {
		/**
		 * The device shown in this row, read by getView for its friendly name.
		 */
		private DSDDevice mDevice;

		/**
		 * True draws the active choose mark and shows the arrow.
		 */
		private boolean mIsSelect = false;

		public DSDDevice getDevice() {
			return mDevice;
		}

		public void setDevice(DSDDevice device) {
			this.mDevice = device;
		}

		public boolean isSelect() {
			return mIsSelect;
		}

		public void setSelect(boolean isSelect) {
			this.mIsSelect = isSelect;
		}

		/**
		 * Inner, non-static class, so each instance holds a reference to the adapter that created
		 * it.
		 */
		public DispDevice(DSDDevice d, boolean isSelect) {
			mDevice = d;
			mIsSelect = isSelect;
		}
	}
}
