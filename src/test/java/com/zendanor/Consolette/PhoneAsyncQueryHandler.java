/*
 * Robolectric shadow of AsyncQueryHandler that defers each query instead of answering it inside
 * startQuery. startQuery records a Runnable under its token in mPending and posts it to the
 * handler's own looper. When that message runs, the Runnable removes itself from the record,
 * queries the resolver and hands the cursor to onQueryComplete. cancelOperation takes every
 * Runnable still recorded for a token off the looper and out of the record, so a cancelled query
 * never reaches the resolver.
 */
package com.zendanor.Consolette;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the host (GUIDE.md, "Robolectric does less than a phone"): Robolectric's own shadow
 * answers an AsyncQueryHandler's query inside startQuery, where a phone answers it later, on the
 * looper of the handler, after the caller has returned (PlaylistEdit counts on that). Named in
 * robolectric.properties, this shadow replaces Robolectric's: a query is run and answered
 * (onQueryComplete) in a message of the handler's looper, as a phone's worker thread that takes
 * until then would; cancelOperation drops the query of that token if it has not run yet.
 */
@Implements(AsyncQueryHandler.class)
public class PhoneAsyncQueryHandler {

	/**
	 * The handler this shadow stands behind; its private resolver field and its onQueryComplete
	 * are reached through it by reflection.
	 */
	@RealObject
	private AsyncQueryHandler mReal;

	/** Queries not run yet, by token. */
	private final SparseArray<List<Runnable>> mPending = new SparseArray<List<Runnable>>();

	@Implementation
	protected void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs, final String orderBy) {
		// The handler keeps its resolver behind a WeakReference in the field read here; the
		// resolver is fetched once, when the query is queued, not when it runs.
		@SuppressWarnings("unchecked")
		final ContentResolver resolver = ((WeakReference<ContentResolver>) ReflectionHelpers.getField(mReal, "mResolver")).get();
		Runnable query = new Runnable() {
			public void run() {
				// Unregistering first means a later cancelOperation of this token no longer sees a
				// query that has already begun.
				mPending.get(token).remove(this);
				Cursor c = resolver.query(uri, projection, selection, selectionArgs, orderBy);
				// onQueryComplete is protected, hence the reflective call; token, cookie and
				// cursor are passed through as given.
				ReflectionHelpers.callInstanceMethod(mReal, "onQueryComplete", ClassParameter.from(int.class, token),
						ClassParameter.from(Object.class, cookie), ClassParameter.from(Cursor.class, c));
			}
		};
		// Several queries may share one token; each gets its own entry in the list, so one
		// cancelOperation drops them all.
		if (mPending.get(token) == null) {
			mPending.put(token, new ArrayList<Runnable>());
		}
		mPending.get(token).add(query);
		// Posted rather than run, so the answer comes in a later message, after startQuery and its
		// caller have returned.
		mReal.post(query);
	}

	@Implementation
	protected void cancelOperation(int token) {
		List<Runnable> queries = mPending.get(token);
		if (queries != null) {
			for (Runnable r : queries) {
				mReal.removeCallbacks(r);
			}
			// The emptied list stays in mPending and is reused by the token's next startQuery.
			queries.clear();
		}
	}
}
