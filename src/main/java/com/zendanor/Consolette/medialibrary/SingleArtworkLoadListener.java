/*
 * Receives a loaded artwork bitmap and applies it to one holder's ImageView on the handler's
 * thread, showing the image or, for a null bitmap, hiding the view.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zendanor.Consolette.util.AsyncThumbnailLoader;

/**
 * 単体のアートワークを取得するためのリスナークラスです.
 */
public class SingleArtworkLoadListener extends AsyncThumbnailLoader.PersistOnLoadListener implements Runnable {

	@Override
	public void onLoad(final String originalUri, final int usage, final Bitmap bitmap, final boolean exactMatch) {
		// Cancels any pending run so only the latest load is applied. A null bitmap hides the
		// view.
		mHandler.removeCallbacks(this);
		// Only a non-null bitmap is passed on to the superclass handler.
		if (bitmap != null) {
			super.onLoad(originalUri, usage, bitmap, exactMatch);
		}
		mUri = originalUri;
		mBitmap = bitmap;
		mHandler.post(this);
	}

	private Bitmap mBitmap;
	private String mUri;
	private ViewHolder mViewHolder;
	private Handler mHandler;

	@Override
	public void run() {
		// Skips the update when the holder now expects a different artwork URI, so a late result
		// does not overwrite a reused row.
		if (mViewHolder == null || !mUri.equals(mViewHolder.mArtworkUri)) {
			return;
		}
		if (mBitmap != null) {
			mViewHolder.mArtworkView.setImageBitmap(mBitmap);
			mViewHolder.mArtworkView.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mArtworkView.setVisibility(View.GONE);
		}
	}

	/**
	 * @param context コンテキスト
	 * @param handler ハンドラ
	 * @param holder ビューホルダー
	 */
	public SingleArtworkLoadListener(final Context context, final Handler handler, final ViewHolder holder) {
		super(context);
		mHandler = handler;
		mViewHolder = holder;
	}

	/**
	 * アートワークを表示するクラスです.
	 */
	public static class ViewHolder {
		/**
		 * イメージ表示のビュークラス
		 */
		public ImageView mArtworkView;
		/**
		 * アートワークのURI
		 */
		public String mArtworkUri;
	}
}
