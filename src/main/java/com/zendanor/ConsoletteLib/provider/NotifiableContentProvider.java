/*
 * Builds the provider's write paths on one SQLite database that is opened from the subclass's
 * helper in onCreate. A single insert, update or delete begins and commits its own transaction
 * through beginIfNotInBatch and commitIfOwn. Bulk writes mark the current thread with
 * mApplyingBatch, so any single-write path they reach joins the batch's transaction instead of
 * opening its own. A failing write ends its transaction without marking it successful, which rolls
 * it back, and onEndTransaction runs only after a commit.
 */
package com.zendanor.ConsoletteLib.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * ContentProvider base that runs every write in a database transaction. insert, update and delete
 * are one transaction each; bulkInsert and applyBatch put all their rows or operations in one.
 * The subclass collects the changed URIs through setNotifyChangeTo and sends the notifications
 * in onEndTransaction, which runs after the commit.
 */
public abstract class NotifiableContentProvider extends ContentProvider {

	/**
	 * Set once in onCreate; beginTransaction asks it for the writable database again each time a
	 * transaction begins.
	 */
	protected SQLiteOpenHelper mHelper;
	/**
	 * The writable database, opened in onCreate, so it is usable outside transactions too.
	 */
	protected SQLiteDatabase mDb;

	/**
	 * TRUE on a thread inside bulkInsert or applyBatch: the operations of the batch join its
	 * transaction instead of opening their own.
	 */
	private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

	@Override
	public boolean onCreate() {
		mHelper = getOpenHelper(getContext());
		mDb = mHelper.getWritableDatabase();
		return true;
	}

	protected abstract SQLiteOpenHelper getOpenHelper(Context context);

	/**
	 * @return the URI of the new row, or null if nothing was inserted.
	 */
	protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

	/**
	 * @return the number of rows updated.
	 */
	protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	/**
	 * @return the number of rows deleted.
	 */
	protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

	/**
	 * Called on the writing thread right after a transaction has begun.
	 */
	protected void onBeginTransaction() {
	}

	/**
	 * Called inside the transaction for each request that changed rows, with the request's URI.
	 */
	protected abstract void setNotifyChangeTo(Uri uri);

	/**
	 * Called after the transaction has been committed; the place to send the notifications.
	 */
	protected abstract void onEndTransaction();

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This is false when the call comes from bulkInsert or applyBatch on this thread. In that
		// case the batch owns begin, commit and notification, and this call only does the work and
		// records the URI.
		boolean own = beginIfNotInBatch();
		Uri result;
		try {
			result = insertInTransaction(uri, values);
		} catch (RuntimeException e) {
			// Ends the transaction without setTransactionSuccessful, which rolls it back. Inside a
			// batch nothing is ended here, and the exception unwinds to the batch's finally block.
			abortIfOwn(own);
			throw e;
		}
		// A null result means no row was inserted, so no URI is recorded.
		if (result != null) {
			setNotifyChangeTo(uri);
		}
		commitIfOwn(own);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		boolean own = beginIfNotInBatch();
		int count;
		try {
			count = updateInTransaction(uri, values, selection, selectionArgs);
		} catch (RuntimeException e) {
			abortIfOwn(own);
			throw e;
		}
		// An update that matches no rows returns 0 and records no URI.
		if (count > 0) {
			setNotifyChangeTo(uri);
		}
		commitIfOwn(own);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		boolean own = beginIfNotInBatch();
		int count;
		try {
			count = deleteInTransaction(uri, selection, selectionArgs);
		} catch (RuntimeException e) {
			abortIfOwn(own);
			throw e;
		}
		// As with update: deleting 0 rows records nothing for notification.
		if (count > 0) {
			setNotifyChangeTo(uri);
		}
		commitIfOwn(own);
		return count;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		beginBatch();
		try {
			// Calls insertInTransaction directly rather than insert, so no per-row transaction is
			// opened. A null array throws inside the try, so the batch is rolled back.
			for (ContentValues cv : values) {
				if (insertInTransaction(uri, cv) != null) {
					count++;
				}
			}
			// One URI covers all the rows. For example, 3 rows inserted out of 3 gives a count of
			// 3 and a single setNotifyChangeTo call.
			if (count > 0) {
				setNotifyChangeTo(uri);
			}
			mDb.setTransactionSuccessful();
		} finally {
			// Runs even on an exception. Without setTransactionSuccessful the end rolls back every
			// row, and since the exception propagates, onEndTransaction below is skipped.
			endBatch();
		}
		onEndTransaction();
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// The array is sized before the loop because op.apply receives it, so an operation can
		// refer back to earlier results.
		ContentProviderResult[] results = new ContentProviderResult[operations.size()];
		beginBatch();
		try {
			for (int i = 0; i < results.length; i++) {
				ContentProviderOperation op = operations.get(i);
				// Lets a waiting thread in between; what was applied so far is committed then.
				if (i > 0 && op.isYieldAllowed()) {
					mDb.yieldIfContendedSafely();
				}
				// op.apply calls insert/update/delete, which join this transaction.
				results[i] = op.apply(this, results, i);
			}
			// Reached only if every operation applied. Any exception, including an
			// OperationApplicationException from an operation, rolls back whatever a yield has not
			// already committed.
			mDb.setTransactionSuccessful();
		} finally {
			endBatch();
		}
		onEndTransaction();
		return results;
	}

	private void beginTransaction() {
		// Fetches the writable database again before every begin and replaces mDb with it.
		mDb = mHelper.getWritableDatabase();
		mDb.beginTransaction();
		// The hook runs after begin, so any work it does is part of the transaction.
		onBeginTransaction();
	}

	/**
	 * Begins a transaction unless the call is part of a bulkInsert or applyBatch, whose
	 * transaction it joins.
	 * @return true if a transaction was begun here.
	 */
	private boolean beginIfNotInBatch() {
		// The flag is per thread, so a single write from another thread while a batch is running
		// opens its own transaction rather than joining the batch.
		if (Boolean.TRUE.equals(mApplyingBatch.get())) {
			return false;
		}
		beginTransaction();
		return true;
	}

	/**
	 * Commits a transaction begun by beginIfNotInBatch, then lets the subclass notify.
	 */
	private void commitIfOwn(boolean own) {
		if (own) {
			// Marking the transaction successful before endTransaction is what makes it commit;
			// onEndTransaction then runs after the commit.
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
			onEndTransaction();
		}
	}

	private void abortIfOwn(boolean own) {
		if (own) {
			mDb.endTransaction();
		}
	}

	private void beginBatch() {
		beginTransaction();
		// The flag is set only after begin succeeds, so a failure in beginTransaction leaves the
		// thread unmarked.
		mApplyingBatch.set(Boolean.TRUE);
	}

	private void endBatch() {
		// Cleared first, so the thread is no longer marked even if endTransaction throws.
		mApplyingBatch.set(null);
		mDb.endTransaction();
	}
}
