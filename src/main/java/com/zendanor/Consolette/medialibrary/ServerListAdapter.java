/*
 * Backs the server list with a cursor over the media-server cache, showing each server's friendly
 * name in a header-style row with an arrow icon. startQuery runs a synchronous query sorted by _id
 * and swaps the result in. When the provider reports a change on that URI, onContentChanged reruns
 * startQuery and brackets it with the listener's onQueryBegin and onQueryFinished.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.widget.ListItemWithHeaderView;
import com.zendanor.Consolette.widget.TextResizeView;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

/**
 * メディアサーバー一覧のアダプタークラスです.
 */
public class ServerListAdapter extends CursorAdapter {
	private Context mContext;
	private Cursor mCursor;
	private AsyncQueryListener mListener;
	static final String SKIN_ACTION_ICON = "btn_arrowdetail";

	/**
	 * クエリ用コラムデータ
	 */
	public static final class Query {
		/**
		 * データベースエントリのインデックス
		 */
		public static final int COLUMN_ID = 0;

		/**
		 * サーバーのフレンドリネームのインデックス
		 */
		public static final int COLUMN_FRIENDLY_NAME = 1;

		/**
		 * サーバーのUDNのインデックス
		 */
		public static final int COLUMN_UDN = 2;

		/**
		 * クエリを実行するURI
		 */
		private static final Uri URI = RemoteDataCache.MediaServer.CONTENT_URI;

		/**
		 * クエリに呼び出しのコラムを定義
		 */
		private static final String[] PROJECTION = new String[] {
            "_id",
            "friendly_name",
            "udn"
        };

		/**
		 * クエリのソートオーダーです
		 */
		public static final String SORT_ORDER = "_id";
	}

	/**
	 * @param context コンテキスト
	 * @param autoRequery オートリクエリ
	 */
	public ServerListAdapter(final Context context, final boolean autoRequery) {
		// Starts with no cursor, and startQuery supplies it. With autoRequery true, the adapter
		// observes each cursor it holds and calls onContentChanged when that cursor's content
		// changes.
		super(context, null, autoRequery);
		mContext = context;
	}

	/**
	 * @param listener 非同期で検索に処理をするためのリスナー
	 */
	public void setAsyncQueryListener(final AsyncQueryListener listener) {
		mListener = listener;
	}

	/**
	 * 検索を開始する
	 */
	public void startQuery() {
		ContentResolver resolver = mContext.getContentResolver();
		// Runs on the calling thread; a null result still goes through changeCursor and leaves the
		// list empty.
		mCursor = resolver.query(Query.URI, Query.PROJECTION, null, null, Query.SORT_ORDER);
		if(mCursor != null){
			// Registers the cursor for change notifications on the table URI, which is what leads
			// to onContentChanged.
			mCursor.setNotificationUri(resolver, Query.URI);
		}
		// changeCursor closes the previous cursor, so repeated queries do not leave old cursors
		// open.
		changeCursor(mCursor);
	}

	/**
	 * 検索を終了する
	 */
	public void finish() {
		// Closes the held cursor through changeCursor and clears the field.
		changeCursor(null);;
		mCursor = null;
	}

	@Override
	protected void onContentChanged() {
		// Replaces the default requery with a fresh query, telling the listener before and after
		// it.
		if (mListener != null) {
			mListener.onQueryBegin(false);
		}
		startQuery();
		if (mListener != null) {
			mListener.onQueryFinished();
		}
	}

	@Override
	public void bindView(final View convertView, final Context context, final Cursor cursor) {
		// newView always builds a ListItemWithHeaderView, so views it creates take this branch;
		// both branches show the friendly name.
		if (convertView instanceof ListItemWithHeaderView) {
			ListItemWithHeaderView headerConvertView = (ListItemWithHeaderView) convertView;
			headerConvertView.getMainTextView().setText(cursor.getString(Query.COLUMN_FRIENDLY_NAME));
		} else  {
		    final ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.mText.setText(cursor.getString(Query.COLUMN_FRIENDLY_NAME));
		}
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		ListItemWithHeaderView convertView = (ListItemWithHeaderView) LayoutInflater.from(context)
				.inflate(R.layout.list_item_with_header, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.mText = convertView.getMainTextView();
		convertView.setSkinForImage(convertView.getActionImageView(), SKIN_ACTION_ICON);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * ビューを示すクラスです
	 */
	private static class ViewHolder {
		public TextResizeView mText;
	}
}
