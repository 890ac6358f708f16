/*
 * Lists week day names with a choose mark on each day set in the alarm's repeat bit mask.
 * initialize turns the mask into a map from day position to flag once, at construction. getView
 * draws each mark from that map. Taps on a mark reach an onClick with an empty body, so this
 * adapter does not change the marks itself.
 */
package com.zendanor.Consolette.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.bean.AlarmBean;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.TextViewEx;

public class RepeatAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Rebuilt whole by initialize. Keys are day positions from 0 to one less than the number of
	 * week names.
	 */
	public SparseArray<Boolean> mIsSelect;

	private int mResource;

	/** Alarm Information. */
	private AlarmBean mAlarm;
	private String[] mWeeks;
	private LayoutInflater mInflater;

	public RepeatAdapter(Context context, AlarmBean alarm, int resource,
			String[] weeks) {
		LogUtil.IN();
		this.mAlarm = alarm;
		this.mResource = resource;
		this.mWeeks = weeks;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initialize();
		LogUtil.OUT();
	}
	// Each bit of the repeat value, lowest first, marks one day.
	public void initialize() {
		LogUtil.IN();
		mIsSelect = new SparseArray<Boolean>();
		int repeat = mAlarm.getRepeat();	
		for(int i=0;i<mWeeks.length;i++){
			// For example, repeat 5 (binary 101) with seven days gives day 0 true, day 1 false and
			// day 2 true; the mask is then 0, so the rest are false. Bits beyond the number of
			// week names are ignored.
			if(repeat!=0){
				boolean check = false;
				check = (repeat & 0x01) == 1;
				mIsSelect.put(i, check);
				repeat = repeat >> 1;
			}else{
				mIsSelect.put(i, false);
			}
		}
		LogUtil.OUT();
	}

	@Override
	public int getCount() {
		return mWeeks.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the day name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.IN();
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.mWeeks = (TextViewEx) convertView
					.findViewById(R.id.language_text);
			holder.mMark = (ImageViewEx) convertView
					.findViewById(R.id.language_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mWeeks.setText(mWeeks[position]);
		holder.mMark.setOnClickListener(this);
		// initialize put a flag for every position, so this lookup always finds a value.
		if(mIsSelect.get(position)){
			holder.mMark.setImageResourceSkin(R.drawable.btn_chooseactive);
		}else{
			holder.mMark.setImageResourceSkin(R.drawable.btn_choose);	
		}
		LogUtil.OUT();
		return convertView;
	}
	/**
	 * Registered on every choose mark in getView, but a tap has no effect here.
	 */
	@Override
	public void onClick(View v) {

	}
	static class ViewHolder {
		TextViewEx mWeeks;
		ImageViewEx mMark;
	}
}
