/*
 * Copies media-server items from a cursor into the entry rows of one playlist, on a background
 * thread, in the order of a given list of object IDs. It first maps each object ID to its cursor
 * row, then walks the ID list. Each matching row becomes a ContentValues with the PROJECTION
 * columns plus a running entry_number, and rows are sent with bulkInsert in batches. ContentValues
 * objects are reused from a pool between batches.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.zendanor.ConsoletteLib.provider.LocalData;

import java.util.HashMap;
import java.util.LinkedList;

public class PlaylistRegistTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Columns copied into each entry row; PlaylistTop passes this array as its query projection,
     * so the cursor handed in carries exactly these columns.
     */
    public static final String[] PROJECTION = {
        "server_udn", //0
        "object_id",  //1
        "title",      //2
        "artist",     //3
        "album",      //4
        "artwork_uri",//5
        "duration",   //6
    };

    /**
     * Number of pending rows that triggers a bulkInsert.
     */
    private final int BULK_INSERT_LIMIT = 100;
    /**
     * Zero-length array passed to toArray so it returns a ContentValues[] sized to the list.
     */
    private final ContentValues[] DUMMY = new ContentValues[0];

    private String[] mObjectIds;
    private Context mContext;
    private Cursor mCursor;
    private Uri mInsertUri;
    private int mCount;

    /**
     * Rows waiting for the next bulkInsert; after each insert they move to mUnusedAddingValues for
     * reuse.
     */
    private LinkedList<ContentValues> mTmpAddings = new LinkedList<ContentValues>();
    private LinkedList<ContentValues> mUnusedAddingValues = new LinkedList<ContentValues>();

    /**
     * count is the entry_number given to the first inserted row; the insert URI is derived from
     * playlist_id.
     */
    public PlaylistRegistTask(Context context, long playlist_id, Cursor cursor, String[] objectIds, int count) {
        mInsertUri = LocalData.MediaLibraryPlaylist.Entry.createUriFromPlaylistId(playlist_id);
        mContext = context;
        mCursor = cursor;
        mObjectIds = objectIds;
        mCount = count;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        //--- リストからのオブジェクトIDをキーにしたカーソル上の位置の索引を作る。
        int indexObjectId = mCursor.getColumnIndex("object_id");
        HashMap<String, Integer> positionMap = new HashMap<String, Integer>();
        mCursor.moveToPosition(-1);
        while (mCursor.moveToNext()) {
            // A duplicated object ID keeps the position of its last occurrence.
            positionMap.put(mCursor.getString(indexObjectId), mCursor.getPosition());
        }

        //--- nullが渡されてきたら、カーソル内の全部のオブジェクトIDを獲得する。
        if (null == mObjectIds) {
            // With no ID list, every cursor row is registered in cursor order.
            mObjectIds = new String[mCursor.getCount()];
            mCursor.moveToPosition(-1);
            while (mCursor.moveToNext()) {
                mObjectIds[mCursor.getPosition()] = mCursor.getString(indexObjectId);
            }
        }

        //--- 送信メディアサーバからのデータをその順番で登録する。
        int cnt = mCount;
        // Moves any rows left over from an earlier run into the reuse pool before counting starts.
        mUnusedAddingValues.addAll(mTmpAddings);
        mTmpAddings.clear();
        final ContentResolver resolver = mContext.getContentResolver();
        for (String objectId : mObjectIds) {

            if (! positionMap.containsKey(objectId)) {
                // IDs absent from the cursor are skipped without using an entry_number, so numbers
                // stay contiguous: count 5 and IDs [a, x, b] with x missing give a=5, b=6.
                continue;
            }
            mCursor.moveToPosition(positionMap.get(objectId));

            ContentValues addon = mUnusedAddingValues.isEmpty() ? new ContentValues() : mUnusedAddingValues.removeFirst();
            addon.clear();
            for (String id : PROJECTION) {
                // Of the names listed, only "duration" is in PROJECTION, so it is read as an int
                // and the other columns as strings.
                if( !"type".equals(id) &&
                    !"duration".equals(id) &&
            		!"track_number".equals(id) &&
            		!"is_container".equals(id) &&
            		!"has_resource".equals(id) &&
            		!"pause_and_seek".equals(id)) {
                    addon.put(id, mCursor.getString(mCursor.getColumnIndex(id)));
                } else {
                    addon.put(id, mCursor.getInt(mCursor.getColumnIndex(id)));
                }
            }

            addon.put("entry_number", cnt++);
            mTmpAddings.add(addon);

            if (BULK_INSERT_LIMIT <= mTmpAddings.size()) {
                resolver.bulkInsert(mInsertUri, mTmpAddings.toArray(DUMMY));
                mUnusedAddingValues.addAll(mTmpAddings);
                mTmpAddings.clear();
            }
        }

        // Inserts the final partial batch, e.g. 250 rows go in as 100, 100 and 50.
        if (!mTmpAddings.isEmpty()) {
            resolver.bulkInsert(mInsertUri, mTmpAddings.toArray(DUMMY));
            mUnusedAddingValues.addAll(mTmpAddings);
            mTmpAddings.clear();
        }

        return null;

    }
}
