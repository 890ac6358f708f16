/*
 * Lists languages with a choose mark on the one whose code equals the current language and reports
 * taps on the mark as row positions to an OnLanguageListener. The constructor appends three empty
 * strings to the given list, then init builds maps from position to language code and from
 * position to selected flag for the real rows only. getView hides the padding rows and draws the
 * mark for the others. Language names and codes are read by the same position.
 */
package com.zendanor.Consolette.adapter;

import android.content.Context;
import android.util.SparseArray;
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

import java.util.List;

public class LanguageAdapter extends BaseAdapter implements OnClickListener {

	private LayoutInflater mInflater = null;
	/**
	 * Maps a row position to true only where that row's code equals the current language. Padding
	 * rows have no key.
	 */
	public SparseArray<Boolean> mIsSelected = new SparseArray<Boolean>();
	public SparseArray<String> mIsCheck = new SparseArray<String>();
	private List<String> mLangList = null;
	private String[] mLangCode = null;
	private String mCurrentLang = null;
	private int mResource;
	/**
	 * The on Select item listener for this Adapter.
	 */
	private OnLanguageListener mListener;

	public interface OnLanguageListener {

		/**
		 * on select item index.
		 *
		 * @param position
		 */
		void onSelectItem(int position);

	}

	public void setListener(OnLanguageListener mListener) {
		this.mListener = mListener;
	}

	static class ViewCache {
		public TextView itemView;
		public ImageViewEx imageView;
	}

	// Three empty rows are appended after the languages.
	public LanguageAdapter(Context context, List<String> lang,
			int resource, String[] langCode, String curretLang) {
		LogUtil.IN();
		mLangList = lang;
		mResource = resource;
		mLangCode = langCode;
		mCurrentLang = curretLang;
		// The given list object is changed itself, so the caller's list also grows by three
		// entries, and getCount counts them.
		mLangList.add("");
		mLangList.add("");
		mLangList.add("");

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		init(context);
		LogUtil.OUT();
	}

	public void init(Context context) {
		LogUtil.IN();
		// Covers only the real languages. For example, five languages give a count of eight and
		// keys 0 to 4. langCode needs at least that many entries, and none may be null, since
		// equals is called on each.
		for(int i=0;i<(getCount()-3);i++){
			mIsCheck.put(i, mLangCode[i]);
			if(mIsCheck.get(i).equals(mCurrentLang)){
				mIsSelected.put(i, true);
			}else{
				mIsSelected.put(i, false);
			}
		}
		LogUtil.OUT();
	}

	@Override
	public int getCount() {
		return mLangList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLangList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.IN();
		View view;
		ViewCache viewCache;
		if (convertView == null) {
			viewCache = new ViewCache();
			view = mInflater.inflate(mResource, null);
			viewCache.itemView = (TextView) view
					.findViewById(R.id.language_text);
			FontUtil.setTypefaceRoman(viewCache.itemView);
			viewCache.imageView = (ImageViewEx) view
					.findViewById(R.id.language_image);
			view.setTag(viewCache);
		} else {
			view = convertView;
			viewCache = (ViewCache) view.getTag();
		}
		// Compared by reference, not by equals. String literals are interned, so the three ""
		// entries added in the constructor are the same object and match. INVISIBLE keeps their
		// space in the list.
		if(mLangList.get(position) == ""){
			view.setVisibility(View.INVISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
			viewCache.imageView.setOnClickListener(this);
			viewCache.imageView.setTag(position);
	
			String language = mLangList.get(position);
			viewCache.itemView.setText(language);
			// Only real rows reach this point, and each has a key from init, so the lookup finds a
			// value to unbox.
			if(mIsSelected.get(position)){
				viewCache.imageView.setImageResourceSkin(R.drawable.btn_chooseactive);
			}else{
				viewCache.imageView.setImageResourceSkin(R.drawable.btn_choose);	
			}
			LogUtil.OUT();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == null || mListener == null) {
			return;
		}

		// Only visible language rows get a position tag and the listener, so padding rows never
		// report a tap.
		int pos = (Integer) v.getTag();
		mListener.onSelectItem(pos);

	}
}
