/*
 * Lists alarm sources with a choose mark on the selected one and reports taps as row positions to
 * an OnChangeListener. The selection is fixed in the constructor from preAlarmMode and this
 * adapter never changes it. getView tags the choose mark and the arrow with the row position, and
 * onClick reads that tag back and forwards it.
 */
package com.zendanor.Consolette.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.Consolette.widget.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

public class AlarmSourceAdapter extends BaseAdapter implements OnClickListener {

	private int mResource;

	private List<String> mSources;

	/**
	 * Holds two flags only, built in the constructor. getView reads it by position, so it covers
	 * at most two sources.
	 */
	private List<Boolean> mSelectSource = new ArrayList<Boolean>();

	private LayoutInflater mInflater;

	/**
	 * The on Select item listener for this Adapter.
	 */
	private OnChangeListener mListener;

	public interface OnChangeListener {

		/**
		 * on select item index.
		 *
		 * @param index
		 */
		void onSelectItem(int index);

	}

	public void setListener(OnChangeListener mListener) {
		this.mListener = mListener;
	}

	static class ViewCache {
		public TextView itemView;
		public ImageViewEx imageView;
		public ImageViewEx next;
	}

	public AlarmSourceAdapter(Context context, int resource,
			List<String> sources, int preAlarmMode) {
		LogUtil.IN();
		// Mode 0 marks the first row. Any other value, for example 1 or 5, marks the second.
		if (0 == preAlarmMode) {
			mSelectSource.add(true);
			mSelectSource.add(false);
		} else {
			mSelectSource.add(false);
			mSelectSource.add(true);
		}
		this.mSources = sources;
		this.mResource = resource;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LogUtil.OUT();
	}

	@Override
	public int getCount() {
		return mSources.size();
	}

	@Override
	public Object getItem(int i) {
		return mSources.get(i);
	}

	@Override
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
			viewCache.itemView = (TextView) view
					.findViewById(R.id.language_text);
			FontUtil.setTypefaceRoman(viewCache.itemView);
			viewCache.imageView = (ImageViewEx) view
					.findViewById(R.id.language_image);
			viewCache.next = (ImageViewEx) view.findViewById(R.id.btn_next);
			// The arrow is made visible and clickable only for rows after the first, and only when
			// the row is first inflated, not when a view is reused.
			if (position != 0){
				viewCache.next.setVisibility(View.VISIBLE);
				viewCache.next.setOnClickListener(this);
			}

			view.setTag(viewCache);
		} else {
			view = convertView;
			viewCache = (ViewCache) view.getTag();
		}
		viewCache.imageView.setOnClickListener(this);
		// The tag carries the row position to onClick; the listener is set again because views are
		// reused.
		viewCache.imageView.setTag(position);

		viewCache.next.setTag(position);


		String source = mSources.get(position);
		viewCache.itemView.setText(source);
		if (mSelectSource.get(position)) {
			viewCache.imageView.setImageResourceSkin(R.drawable.btn_chooseactive);
		} else {
			viewCache.imageView.setImageResourceSkin(R.drawable.btn_choose);
		}
		LogUtil.OUT();
		return view;
	}

	@Override
	public void onClick(View v) {
		// A tap is dropped when no listener is set or the tapped view has no position tag.
		if (v == null || mListener == null || v.getTag() == null) {
			return;
		}

		// The mark and the arrow both carry the row position, so the listener receives the same
		// index from either of them and cannot tell which was tapped.
		int pos = (Integer) v.getTag();

		mListener.onSelectItem(pos);
	}
}
