package com.zendanor.Consolette.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendanor.Consolette.util.LogUtil;

/**
 * スクロール一覧でセクション化されたデータセットに適応させるCursorAdapterの拡張クラス
 * <br/><br/>
 * 本クラスを使用すると、PinnedHeaderListViewを用いたスクロール一覧において、
 * セクション単位にまとまったデータを持っているCursorAdapterをベースにした、
 * PinnedHeader表示を行う事ができる。
 * <br/><br/>
 * SectionIndexer（Android標準機能の、セクション化を行うIndexer)のみを用いた動作を基本とする。
 * <br/><br/>
 * 本クラスは、Cursor状態下におけるデータセットを参照とするアダプタであるため、 PinnedHeaderListView
 * のユーザ指定のindexからデータセットのカーソルindexへの変換、およびその逆変換を行う処理を実装する必要がある。
 * <br/><br/>
 * 本クラスなどにおける、ユーザ指定のindexとは、 OnItemClickListenerのposition引数など、Listに対して操作/指定する位置を
 * 表現しており、データセットのカーソルindexは、Cursorに対する位置指定に用いるindexを表現している。
 * <br/><br/>
 * SectionIndexer を用いたViewへの活用例
 *
 * <pre>
 * if (isDisplaySectionHeader()) {
 * 	TextView itemHeaderView = (TextView) itemHeaderFocusControl.getSubItemView(view);
 * 	if (userPosition == getUserPosition(getPositionForSection(sectionIndex))) {
 * 		itemHeaderView.setText(getSections()[sectionIndex]);
 * 		itemHeaderView.setVisibility(View.VISIBLE);
 * 	} else {
 * 		itemHeaderView.setVisibility(View.INVISIBLE);
 * 	}
 * }
 * </pre>
 * @see SectionIndexer
 */
public abstract class PinnedHeaderCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * Set only in changeCursor. Until then, lookups fall back to " " and -1.
	 */
	private SectionIndexer mIndexer;
	/** セクションヘッダを表示する場合は true */
	private boolean mDisplaySectionHeaders = false;

	/**
	 * コンストラクタ
	 *
	 * @param context The context where the ListView associated with this
	 *            CursorAdapter is running
	 * @param c The database cursor. Can be null if the cursor is not available
	 *            yet.
	 */
	public PinnedHeaderCursorAdapter(final Context context, final Cursor c) {
		super(context, c);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context The context where the ListView associated with this
	 *            CursorAdapter is running
	 * @param c The database cursor. Can be null if the cursor is not available
	 *            yet.
	 * @param autoRequery If true the adapter will call requery() on the cursor
	 *            whenever it changes so the most recent data is always
	 *            displayed.
	 */
	public PinnedHeaderCursorAdapter(final Context context, final Cursor c, final boolean autoRequery) {
		super(context, c, autoRequery);
	}

	/**
	 * セクションヘッダの表示有無を設定する
	 *
	 * @param display セクションヘッダを表示する場合は true
	 */
	public void setDisplaySectionHeader(final boolean display) {
		mDisplaySectionHeaders = display;
	}

	/**
	 * セクションヘッダが表示されているかを取得する
	 *
	 * @return セクションヘッダが表示されている場合は true
	 */
	@Override
	public boolean isDisplaySectionHeader() {
		return mDisplaySectionHeaders;
	}

	/**
	 * ユーザ指定のposition
	 * からデータセットのカーソルindexへの変換。getUserPositionと対応するcallback関数.
	 *
	 * @param userPosition ユーザ指定のposition.
	 * @return データセットのカーソルindex.
	 */
	protected abstract int getRealPosition(final int userPosition);

	/**
	 * データセットのカーソルindex
	 * からユーザ指定のpositionへの変換。getRealPositionと対応するcallback関数.
	 *
	 * @param realPosition データセットのカーソルindex.
	 * @return ユーザ指定のposition.
	 */
	protected abstract int getUserPosition(final int realPosition);

	/**
	 * セクション別インデクス先頭位置を取得する.
	 * <BR/><b>注意</b>：ユーザ指定の position を返すため、データセットのカーソルindexが必要な場合は
	 * getRealPosition により変換すること。
	 *
	 * @param sectionIndex 指定のセクションインデクス
	 * @return 指定セクションの先頭 position (ユーザ指定の position).
	 */
	public int getSectionIndexHeadPosition(final int sectionIndex) {

		// The indexer returns a cursor index, which is converted here to a user position. With no
		// indexer, -1 is passed to getUserPosition.
		return getUserPosition(getPositionForSection(sectionIndex));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeCursor(final Cursor cursor) {
		super.changeCursor(cursor);
		// Rebuilt after super.changeCursor so the indexer matches the new cursor. A cursor given
		// to the constructor gets no indexer until changeCursor is called.
		mIndexer = updateIndexer(cursor);
	}

	/**
	 * 下位クラスにてIndexerの構築を行う
	 * @param c objects to sectioning.
	 * @return section indexer
	 */
	protected abstract SectionIndexer updateIndexer(Cursor c);

	/**
	 * セクションの配列文字列リストを取得する.
	 * <BR/><B>注意</b>：SectionIndexerで非対応の部分から処理を行う場合は、オーバーライドして適応させる.
	 *
	 * @return セクション文字列リスト(SectionIndexer無しの場合は要素が" "のみの配列).
	 */
	public String[] getSections() {

		if (mIndexer == null) {

			// One-element fallback, so callers reading [0] still get a value.
			return new String [] { " "};

		}

		// The indexer's getSections() must return a String[], or this cast throws
		// ClassCastException.
		return (String[]) mIndexer.getSections();
	}

	/**
	 * 指定したセクションの表示開始 position を取得する.
	 *
	 * <BR/><B>注意</b>：SectionIndexerで非対応の部分から処理を行う場合は、オーバーライドして適応させる.
	 *
	 * @param sectionIndex 表示させるセクションindex
	 * @return 該当セクションの開始 position (SectionIndexer対象外の場合は-1を返す.)
	 */
	protected int getPositionForSection(final int sectionIndex) {

		if (mIndexer == null) {

			return -1;

		}

		return mIndexer.getPositionForSection(sectionIndex);
	}

	/**
	 * 指定した位置からセクションを取得する.
	 *
	 * <BR/><BR/><B>注意</b>：SectionIndexerで非対応の部分から処理を行う場合は、オーバーライドして適応させる
	 *
	 * @param realPos 検索するデータセット内に於ける position
	 * @return 指定した position に該当する表示セクションの section index (SectionIndexer対象外の場合は-1を返す)
	 */
	protected int getSectionForPosition(final int realPos) {

		if (mIndexer == null) {

			return -1;

		}

		return mIndexer.getSectionForPosition(realPos);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

		// Other list types get no header update.
		if (view instanceof PinnedHeaderListView) {

			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);

		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}

	/**
	 * PinnedHeaderList時の表示状態を取得する.
	 * {@inheritDoc}
	 */
	@Override
	public int getPinnedHeaderState(final int position) {

		//SectionIndex対象外、もしくは項目数がない場合は、ヘッダを表示しない.
		if ((mIndexer == null)||(getCount() == 0)) {

			// 0 means no pinned header, 1 means header shown, 2 means header pushed by the next
			// section.
			return 0;

		}
		if(!isDisplaySectionHeader()){
			return 0;
		}


		// position is a user position. It must be converted before the indexer lookups, which take
		// cursor indexes.
		int realPosition = getRealPosition(position);

		if (realPosition < 0) {

			return 0;
		}

		// アイテムの位置からセクションインデックスを参照する.
		int section = getSectionForPosition(realPosition);
		// 次のセクションの先頭位置を取得する.
		int pos = getPositionForSection(section + 1);

		// If the next section starts at 10, real position 9 is the last row of this section and
		// returns 2. A pos of -1 never yields 2.
		if ((pos != -1) && (realPosition == (pos - 1))) {

			// 次のセクションの直前の位置である場合は、ヘッダを押し出すようにする.
			return 2;
		}
		// ヘッダを表示する.
		return 1;
	}

	/**
	 * TextViewの設定処理抜粋
	 * {@inheritDoc}
	 */
	@Override
	public void configurePinnedHeader(final View header, final int position, final int alpha) {

		TextView tv = (TextView) header;
		// SectionIndexに対応した形式でIndexMark表示文字を設定する
		try {

			// A stale position after the list shrinks may index past getSections(). That is
			// logged, and the header keeps its previous text.
			int realPosition = getRealPosition(position);
			int section = getSectionForPosition(realPosition);
			// セクション文字列の設定
			String title = (String) mIndexer.getSections()[section];

			tv.setText(title);

		} catch (ArrayIndexOutOfBoundsException e)

		{
			LogUtil.w("List shrinked, current position is out of display range");
		}

	}

	/**
	 * 処理無し
	 * {@inheritDoc}
	 */
	@Override
	public void configureItemHeaderVisibility(final View item, final boolean isDisplaySectionHeader) {
	}

}
