/*
 * Lists snooze options and marks at most one of them: the option whose index equals the alarm's
 * snooze index. The selection is computed once, in the constructor, and getView draws the mark for
 * each row from it. Each row uses the fixed layout R.layout.listitem, and its mark gets a click
 * listener that does nothing.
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

public class SnoozeAdapter extends BaseAdapter {

	/** Selection state of each snooze option. */
	public SparseArray<Boolean> mIsSelect = new SparseArray<Boolean>();

	/** Alarm. */
	private AlarmBean mAlarm;
	private LayoutInflater mInflater;
	private String[] mSnooze;

	public SnoozeAdapter(final Context context, AlarmBean alarm, String[] snooze) {
		LogUtil.IN();
		mAlarm = alarm;
		mSnooze = snooze;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initialize();
		LogUtil.OUT();
	}

	/**
	 * Use for the mIsSelect initialize.
	 */
	private void initialize() {
		LogUtil.IN();
		for (int lpc = 0; lpc < mSnooze.length; lpc++) {
			boolean check = false;
			// For example, snooze index 2 with four options gives false, false, true, false. An
			// index outside 0 to length-1 marks no option.
			if (lpc == mAlarm.getSnoozeIdx()) {
				check = true;
			}
			mIsSelect.put(lpc, check);
		}
		LogUtil.OUT();
	}

	@Override
	public int getCount() {
		return mSnooze.length;
	}

	@Override
	public Object getItem(int position) {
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
			// The layout is fixed here, unlike the adapters that take a layout resource in their
			// constructor.
			convertView = mInflater.inflate(R.layout.listitem, null);
			holder = new ViewHolder();
			holder.mText = (TextViewEx) convertView.findViewById(R.id.language_text);
			holder.mMark = (ImageViewEx) convertView.findViewById(R.id.language_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mText.setText(mSnooze[position]);
		// A new listener with an empty body is attached on every bind, so a tap on the mark
		// changes nothing here.
		holder.mMark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Every position has a flag from initialize, so unboxing finds a value.
		if (mIsSelect.get(position)) {
			holder.mMark.setImageResourceSkin(R.drawable.btn_chooseactive);
		} else {
			holder.mMark.setImageResourceSkin(R.drawable.btn_choose);
		}
		LogUtil.OUT();
		return convertView;
	}
	//view holder
	static class ViewHolder {
		TextViewEx mText;
		ImageViewEx mMark;
	}

}
