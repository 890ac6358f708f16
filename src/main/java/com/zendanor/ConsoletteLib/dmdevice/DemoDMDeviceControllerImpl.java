/*
 * Serves demo media servers, browsable content and a simulated playback status from local data
 * rather than from a real device. The constructor parses an XML resource into a server list and a
 * map of content lists keyed by parent object id, then bulk-inserts the servers into SERVER_URI.
 * Browse and search calls start a ContentsRegistTask that copies one parent's children into the
 * content or search-result provider table, and each task is tracked under an integer token until
 * it finishes or is cancelled. Playback commands only change the mCurrentStatus Bundle and post
 * delayed messages. handleMessage narrows that Bundle to the requested keys and the subscribed
 * events before passing it to the listener.
 */
package com.zendanor.ConsoletteLib.dmdevice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.medialibrary.Utility;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DemoDMDeviceControllerImpl extends AbstractDMDeviceControllerImpl {
    /**
     * Name and udn of one demo server, as read from a server element's attributes.
     */
    private static class DemoServer {
        private String mName;
        private String mUdn;

        public DemoServer(String name, String udn) {
            mName = name;
            mUdn = udn;
        }

        public String getFriendlyName() {
            return mName;
        }

        public String getUdn() {
            return mUdn;
        }
    }

    /**
     * One browsable entry as written to the provider; mType holds the numeric code from
     * resolveTypeValue and mTrack is -1 when the track attribute is missing or not a number.
     */
    static class DemoContent {
        private String mUdn;
        private String mParentId;
        private String mId;
        private String mTitle;
        private int mType;
        private String mAlbum;
        private String mArtist;
        boolean mIsContainer;
        int mTrack;
        /**
         * Position of the source item in document order, used to sort lists that hold a container.
         */
        int mItemNo;

        public DemoContent(String udn, String parent, String id, String title, int track, int type,
                String album, String artist, boolean isContainer, int itemNo) {
            mUdn = udn;
            mParentId = parent;
            mId = id;
            mTitle = title;
            mTrack = track;
            mType = type;
            mAlbum = album;
            mArtist = artist;
            mIsContainer = isContainer;
            mItemNo = itemNo;
        }
    }

    /**
     * Writes the children of one object id into a provider table on a background thread; mToken is
     * the key the task is registered under in mRunningTasks.
     */
    private class ContentsRegistTask extends AsyncTask<String, Void, Void> {

        private int mToken;

        public ContentsRegistTask(int token) {
            mToken = token;
        }

        /**
         * Params are udn, object id and an optional search text; a third param switches the target
         * to the search-result table and tags every row with that text.
         */
        @Override
        protected Void doInBackground(String... params) {
            String udn = null;
            String objId = null;
            if (params.length > 1) {
                udn = params[0];
                objId = params[1];
            }

            String key = null;
            Uri uri;
            if (params.length > 2) {
                key = params[2];
                uri = RemoteDataCache.MediaServerSearchResult.CONTENT_URI;
            } else {
                uri = RemoteDataCache.MediaServerContent.CONTENT_URI;
            }

            // Unknown object ids have no list, so nothing is inserted for them.
            List<DemoContent> lst = mContents.get(objId);
            if (lst == null) {
                return null;
            }

            ArrayList<ContentValues> vals = new ArrayList<ContentValues>();
            boolean isFirst = true;
            boolean isFound = false;
            ContentResolver resolver = mContext.getContentResolver();

            // Counts only entries of the requested server, so the sort suffix runs A, B, C… within
            // this batch.
            int objNo = 0;
            for (DemoContent dc : lst) {
                if (!udn.equals(dc.mUdn)) {
                    continue; // content of another server; ignore
                }

                Cursor cur = null;
                try {
                    // nothing is inserted when the first entry is already cached
                    if (isFirst) {
                        isFirst = false;
                        // Only the first matching entry is checked; if a row with the same parent
                        // and object id already exists, the loop stops and the whole batch is
                        // skipped, so repeated browses do not duplicate rows.
                        cur = resolver.query(
                                uri, 
                                new String[] { "_id" },
                                "parent_id=? AND object_id=?", 
                                new String[] { objId, dc.mId },
                                null);
                        if (cur != null && cur.getCount() != 0) {
                            isFound = true;
                            break;
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                ContentValues cv = new ContentValues();
                cv.put("server_udn", dc.mUdn);
                cv.put("parent_id", dc.mParentId);
                cv.put("object_id", dc.mId);
                cv.put("type", dc.mType);
                cv.put("title", dc.mTitle);
                if (!TextUtils.isEmpty(dc.mArtist)) {
                    cv.put("artist", dc.mArtist);
                }
                if (!TextUtils.isEmpty(dc.mAlbum)) {
                    cv.put("album", dc.mAlbum);
                }

                // Every demo row gets the same fixed duration and flags; rows with a resource are
                // exactly the non-containers.
                cv.put("pause_and_seek", 0);
                cv.put("duration", 60);
                cv.put("track_number", dc.mTrack);
                cv.put("is_container", dc.mIsContainer);
                cv.put("has_resource", !dc.mIsContainer);
                // Title's first character plus a letter from the batch position, e.g. "Blue" as
                // the third entry (objNo 2) gives "BC", so equal first letters keep their list
                // order.
                String sortString = dc.mTitle.substring(0, 1) + (char) ('A' + objNo);
                cv.put("sort_title", sortString);

                vals.add(cv);

                objNo++;
            }

            // Rows are inserted in one bulkInsert call, and only when the existence check did not
            // hit and at least one entry matched the udn.
            if (!isFound && vals.size() > 0) {
                if (key != null) {
                    for (ContentValues cv : vals) {
                        cv.put("search_text", key);
                    }
                }
                resolver.bulkInsert(uri, vals.toArray(new ContentValues[0]));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The token is removed under the same lock used when it was added; cancelled tasks
            // were already removed by the cancel methods.
            super.onPostExecute(result);
            if (!isCancelled()) {
                synchronized (mContents) {
                    mRunningTasks.delete(mToken);
                }
            }
        }

    }

    /**
     * Re-adds the demo servers after a pause so that a refresh looks like a discovery delay.
     */
    private class ServerListAddTask extends AsyncTask<Void, Void, Void> {
        private static final long SERVER_ADD_DELAY = 2000;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // cancel(true) interrupts this sleep, and the catch then skips the insert, so a
                // cancelled refresh adds nothing.
                Thread.sleep(SERVER_ADD_DELAY);
                insertDemoServers();
            } catch (InterruptedException ex) {
                ;
            }
            return null;
        }
    }

    /**
     * Columns copied from the provider into mPlayingContent when the playback content is set.
     */
    static final String[] PROJ_SET_PLAYBACK_CONTENT;
    static {
        PROJ_SET_PLAYBACK_CONTENT = new String[] { "server_udn",
                "object_id", "title",
                "album", "artist",
                "duration" };
    }

    /**
     * Reads the demo structure: a root element "servers" (matched case-insensitively) holding
     * "server" elements, each with nested "item" elements that form the content tree.
     */
    static class ServerXmlParser {
        private static final String ROOT_NAME = "servers";
        private static final String CHILD_NAME = "server";
        private static final String ITEM_NAME = "item";

        private static final String ATTR_NAME = "name";
        private static final String ATTR_UDN = "udn";
        private static final String ATTR_ID = "id";
        private static final String ATTR_LINKTO = "linkTo";
        private static final String ATTR_TYPE = "type";
        private static final String ATTR_TRACK = "track";
        private static final String ATTR_ALBUM = "album";
        private static final String ATTR_ARTIST = "artist";

        private static final String TYPE_AUDIO = "audio";
        private static final String TYPE_ALBUM = "album";
        private static final String TYPE_ARTIST = "artist";

        /**
         * mAttrs is one map reused by every element, so callers copy out the values they need
         * before parsing children.
         */
        private XmlResourceParser mParser;
        private List<DemoServer> mServers;
        private Map<String, List<DemoContent>> mContents;
        private HashMap<String, String> mAttrs = new HashMap<String, String>();
        /**
         * Items keyed by id until resolveContents runs; an item with an id seen before replaces
         * the earlier one.
         */
        private HashMap<String, TmpDemoContent> mTmpContents = new HashMap<String, TmpDemoContent>();
        /**
         * Incremented once per accepted item, giving each a document-order number.
         */
        private int mItemCount;

        public ServerXmlParser(XmlResourceParser parser, List<DemoServer> sList,
                Map<String, List<DemoContent>> cList) {
            mParser = parser;
            mServers = sList;
            mContents = cList;
        }

        /**
         * Clears the server list, walks to the root element, then turns the collected items into
         * mContents; on a parser or IO error it prints the trace and returns false without running
         * resolveContents.
         */
        public boolean parse() {
            mServers.clear();
            mItemCount = 0;
            boolean isWorking = true;
            try {
                while (isWorking) {
                    int parserState = mParser.next();
                    switch (parserState) {
                    case XmlPullParser.START_TAG:
                        if (mParser.getName().equalsIgnoreCase(ROOT_NAME)) {
                            parseRoot();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        isWorking = false;
                        break;
                    // The first END_TAG seen at this level is the root's closing tag, so parsing
                    // ends there.
                    case XmlPullParser.END_TAG:
                        isWorking = false;
                        break;
                    }
                }
                resolveContents(mTmpContents, mContents);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Reads root children up to the root's end tag; "server" is matched case-sensitively here
         * and any other element is skipped whole.
         */
        protected void parseRoot() throws XmlPullParserException, IOException {
            boolean isWorking = true;
            while (isWorking) {
                int parserState = mParser.next();
                switch (parserState) {
                case XmlPullParser.START_TAG:
                    if (mParser.getName().equals(CHILD_NAME)) {
                        parseServer();
                    } else {
                        skipCurrentTag();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    isWorking = false;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    isWorking = false;
                    break;
                }
            }
        }

        protected void parseServer() throws XmlPullParserException, IOException {
            // Missing name or udn attributes come back as empty strings, not null.
            getAttributes(mAttrs, ATTR_NAME, ATTR_UDN);
            mServers.add(new DemoServer(mAttrs.get(ATTR_NAME), mAttrs.get(ATTR_UDN)));

            if (!mParser.isEmptyElementTag()) {
                boolean isWorking = true;

                // The udn is copied now because parseItem's getAttributes call clears mAttrs.
                String udn = mAttrs.get(ATTR_UDN);
                while (isWorking) {
                    int parsedState = mParser.next();
                    switch (parsedState) {
                    case XmlPullParser.START_TAG:
                        if (mParser.getName().equalsIgnoreCase(ITEM_NAME)) {
                            // Top-level items of a server get parent id "0".
                            parseItem(udn, "0");
                        } else {
                            skipCurrentTag();
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        isWorking = false;
                        break;
                    case XmlPullParser.END_TAG:
                        isWorking = false;
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        /**
         * Recursively records an item and its nested items; an item without an id is skipped
         * together with everything inside it.
         */
        protected void parseItem(String udn, String parentId) throws XmlPullParserException,
                IOException {
            getAttributes(mAttrs, ATTR_NAME, ATTR_ID, ATTR_LINKTO, ATTR_TYPE, ATTR_TRACK,
                    ATTR_ALBUM, ATTR_ARTIST);

            String id = mAttrs.get(ATTR_ID);
            if (TextUtils.isEmpty(id)) {
                skipCurrentTag();
            } else {
                TmpDemoContent dc = new TmpDemoContent(mAttrs.get(ATTR_NAME), udn, parentId, id,
                        mAttrs.get(ATTR_TYPE), mAttrs.get(ATTR_TRACK), mAttrs.get(ATTR_ALBUM),
                        mAttrs.get(ATTR_ARTIST), mAttrs.get(ATTR_LINKTO), mItemCount++);

                // An item is a container when it has a linkTo attribute or, set below, when it
                // holds nested items.
                dc.mIsContainer = !mAttrs.get(ATTR_LINKTO).isEmpty();
                mTmpContents.put(id, dc);

                if (!mParser.isEmptyElementTag()) {
                    boolean isWorking = true;
                    while (isWorking) {
                        int state = mParser.next();
                        switch (state) {
                        case XmlPullParser.START_TAG:
                            // The child's parent id is this item's id, read into a local before
                            // the recursive call overwrites mAttrs.
                            if (mParser.getName().equals(ITEM_NAME)) {
                                dc.mIsContainer = true;
                                parseItem(udn, id);
                            } else {
                                skipCurrentTag();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            isWorking = false;
                            break;
                        case XmlPullParser.END_DOCUMENT:
                            isWorking = false;
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Consumes events up to the current element's end tag, recursing into nested elements so
         * their end tags do not end the skip early; an empty element returns at once.
         */
        protected void skipCurrentTag() throws XmlPullParserException, IOException {
            if (!mParser.isEmptyElementTag()) {
                boolean isWorking = true;
                while (isWorking) {
                    int state = mParser.next();
                    switch (state) {
                    case XmlPullParser.START_TAG:
                        skipCurrentTag();
                        break;
                    case XmlPullParser.END_TAG:
                    case XmlPullParser.END_DOCUMENT:
                        isWorking = false;
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        /**
         * Resets the map so every requested key maps to "" and then copies only requested
         * attributes from the current tag, which lets callers use get without null checks.
         */
        protected void getAttributes(Map<String, String> kvs, String... keys) {
            kvs.clear();
            for (String key : keys) {
                kvs.put(key, "");
            }

            int attrlen = mParser.getAttributeCount();
            for (int it = 0; it < attrlen; it++) {
                String key = mParser.getAttributeName(it);
                if (kvs.containsKey(key)) {
                    kvs.put(key, mParser.getAttributeValue(it));
                }
            }
        }

        /**
         * Raw item attributes kept as strings until every item is known and linkTo targets can be
         * resolved.
         */
        private static class TmpDemoContent {
            public String mName;
            public String mUdn;
            public String mParentId;
            public String mId;
            public String mType;
            public String mTrack;
            public String mAlbum;
            public String mArtist;
            public boolean mIsContainer;
            public String mLinkTo;
            public int mItemNo;

            public TmpDemoContent(String name, String udn, String parent, String id, String type,
                    String track, String album, String artist, String linkTo, int itemNo) {
                mName = name;
                mUdn = udn;
                mParentId = parent;
                mId = id;
                mType = type;
                mTrack = track;
                mAlbum = album;
                mArtist = artist;
                mLinkTo = linkTo;
                mItemNo = itemNo;
            }
        }

        /**
         * Groups items into lists keyed by parent id, expands links, then sorts each list; the
         * output map is cleared first, so it reflects only the last parse.
         */
        private void resolveContents(Map<String, TmpDemoContent> inputs,
                Map<String, List<DemoContent>> outputs) {
            outputs.clear();
            for (TmpDemoContent dc : inputs.values()) {
                if (!outputs.containsKey(dc.mParentId)) {
                    outputs.put(dc.mParentId, new ArrayList<DemoContent>());
                }

                outputs.get(dc.mParentId)
                        .add(new DemoContent(dc.mUdn, dc.mParentId, dc.mId, dc.mName,
                                resolveTrack(dc.mTrack), resolveTypeValue(dc.mType), dc.mAlbum,
                                dc.mArtist, dc.mIsContainer, dc.mItemNo));

                // For an item with linkTo "X", every item whose parent id is "X" is copied into a
                // list keyed by this item's id.
                if (TextUtils.isEmpty(dc.mLinkTo)) {
                    continue;
                }

                // linked items are copied under this item with combined ids
                if (!outputs.containsKey(dc.mId)) {
                    outputs.put(dc.mId, new ArrayList<DemoContent>());
                }
                List<DemoContent> lst = outputs.get(dc.mId);
                for (TmpDemoContent tdc : inputs.values()) {
                    if (tdc.mParentId.equals(dc.mLinkTo)) {
                        // Copies get this item as parent and a combined id, e.g. item "10" linking
                        // to a parent whose child is "3" yields id "103"; the copy keeps the
                        // child's title, type, track and container flag.
                        lst.add(new DemoContent(dc.mUdn, dc.mId, dc.mId + tdc.mId, tdc.mName,
                                resolveTrack(tdc.mTrack), resolveTypeValue(tdc.mType), tdc.mAlbum,
                                tdc.mArtist, tdc.mIsContainer, tdc.mItemNo));
                    }
                }
            }

            // Lists are built from HashMap order, so this sort sets the final order: any pair
            // involving a container compares by document order, two plain items by track, e.g.
            // tracks 3 and 1 give 1 first, and a missing track (-1) sorts ahead of numbered ones.
            Comparator<DemoContent> c = new Comparator<DemoDMDeviceControllerImpl.DemoContent>() {
                @Override
                public int compare(DemoContent lhs, DemoContent rhs) {
                    if (lhs.mIsContainer || rhs.mIsContainer) {
                        return lhs.mItemNo - rhs.mItemNo;
                    } else {
                        return lhs.mTrack - rhs.mTrack;
                    }
                }
            };

            for (List<DemoContent> lst : outputs.values()) {
                Collections.sort(lst, c);
            }
        }

        /**
         * Returns -1 for a missing or non-numeric track.
         */
        private int resolveTrack(String track) {
            int t = -1;
            try {
                t = Integer.parseInt(track);
            } catch (NumberFormatException ex) {
                ;
            }
            return t;
        }

        /**
         * Maps "audio", "artist" and "album" (any case) to 1, 4 and 5, and an empty value to 7;
         * other text is read as the number itself.
         */
        private int resolveTypeValue(String sType) {
            if (TextUtils.isEmpty(sType)) {
                return 7;
            }

            if (TYPE_AUDIO.equalsIgnoreCase(sType)) {
                return 1;
            }

            if (TYPE_ARTIST.equalsIgnoreCase(sType)) {
                return 4;
            }

            if (TYPE_ALBUM.equalsIgnoreCase(sType)) {
                return 5;
            }

            return Integer.parseInt(sType);
        }
    }

    /**
     * Message codes handled in handleMessage; every other code goes to the superclass.
     */
    private static final int MSG_DEVICE_NOTIFY = 33025;
    private static final int MSG_STATUS_OBTAINED = 33026;
    
    /**
     * Milliseconds before each simulated device reply is delivered.
     */
    private static final int DELAY = 500;

    private ArrayList<DemoServer> mServers;
    /**
     * Child lists keyed by parent object id; the map also serves as the lock for mLastToken and
     * mRunningTasks.
     */
    private HashMap<String, List<DemoContent>> mContents;
    /**
     * Status keys the listener subscribed to; handleMessage passes on only these.
     */
    private String[] mNotificationEvents;
    private Context mContext;
    /**
     * Next token to hand out; read and incremented only under the mContents lock.
     */
    int mLastToken;
    private SparseArray<ContentsRegistTask> mRunningTasks;
    private ServerListAddTask mServerAddTask;
    /**
     * Simulated renderer state that playback commands change and handleMessage reports from.
     */
    private Bundle mCurrentStatus;
    private DSDDevice mDevice;
    /**
     * Filled by setPlaybackContent and placed into mCurrentStatus under "play_content".
     */
    private ContentValues mPlayingContent;

    /**
     * The XML must be parsed before insertDemoServers, which reads mServers; the server table is
     * cleared first and the servers are inserted right away, without the refresh delay.
     */
    public DemoDMDeviceControllerImpl(Context context, Looper devLooper) {
        super(devLooper);
        mServers = new ArrayList<DemoServer>();
        mContents = new HashMap<String, List<DemoContent>>();
        mRunningTasks = new SparseArray<DemoDMDeviceControllerImpl.ContentsRegistTask>();
        mCurrentStatus = new Bundle();
        mContext = context;
        initDemoServer();
        clearServerList(mContext.getContentResolver());
        insertDemoServers();
    }

    @Override
    public void shutdown() {
        // Cancels a pending delayed server insert so it does not run after shutdown.
        super.shutdown();
        if (mServerAddTask != null) {
            mServerAddTask.cancel(true);
            mServerAddTask = null;
        }
    }

    /**
     * Clears the server list now and starts a new delayed insert, cancelling any earlier one so
     * servers are not added twice.
     */
    @Override
    public void refreshServerList() {
        clearServerList(mContext.getContentResolver());
        if (mServerAddTask != null) {
            mServerAddTask.cancel(true);
            mServerAddTask = null;
        }

        mServerAddTask = new ServerListAddTask();
        mServerAddTask.execute();
    }

    /**
     * Reloads mServers and mContents from the bundled demo XML.
     */
    private void initDemoServer() {
        Resources r = mContext.getResources();
        mServers.clear();

        ServerXmlParser parser = new ServerXmlParser(r.getXml(R.xml.demoserver_structure),
                mServers, mContents);
        parser.parse();
    }

    /**
     * Writes one row per parsed server, each flagged with demo=1.
     */
    private void insertDemoServers() {
        ArrayList<ContentValues> vals = new ArrayList<ContentValues>();
        for (DemoServer ds : mServers) {
            ContentValues cv = new ContentValues();
            cv.put("demo", 1);
            cv.put("udn", ds.getUdn());
            cv.put("friendly_name", ds.getFriendlyName());
            vals.add(cv);
        }

        mContext.getContentResolver().bulkInsert(SERVER_URI, vals.toArray(new ContentValues[0]));
    }

    /**
     * Returns the token that identifies this browse for cancelOperation calls; the task starts at
     * once and runs in the background.
     */
    @Override
    public int startGetContentList(String serverUDN, String objectId, String isReAssignTrackNumber) {
        synchronized (mContents) {
            int token = mLastToken++;
            ContentsRegistTask task = new ContentsRegistTask(token);
            task.execute(serverUDN, objectId);
            // The task is registered while the lock is held, so its onPostExecute removal, which
            // takes the same lock, cannot run before this append.
            mRunningTasks.append(token, task);
            return token;
        }
    }

    @Override
    public int startSearchContentList(String serverUDN, String objectId, String searchText) {
        synchronized (mContents) {
            int token = mLastToken++;
            ContentsRegistTask task = new ContentsRegistTask(token);
            task.execute(serverUDN, objectId, searchText);
            mRunningTasks.append(token, task);
            return token;
        }
    }

    /**
     * Cancels and forgets the task for one token; an unknown or finished token does nothing.
     */
    @Override
    public void cancelContentListOperation(int tokenId) {
        synchronized (mContents) {
            ContentsRegistTask task = mRunningTasks.get(tokenId);
            if (task != null) {
                task.cancel(true);
                mRunningTasks.remove(tokenId);
            }
        }
    }

    /**
     * Cancels every registered task, then empties the map in one step.
     */
    @Override
    public void cancelAllContentListOperation() {
        synchronized (mContents) {
            final int count = mRunningTasks.size();
            for (int it = 0; it < count; ++it) {
                ContentsRegistTask task = mRunningTasks.valueAt(it);
                if (task != null) {
                    task.cancel(true);
                }
            }
            mRunningTasks.clear();
        }
    }

    /**
     * Resets the status Bundle to fixed starting values for the current device, with no available
     * actions and the shared playing-content object.
     */
    private void initDemoCurrentStatus() {
        if (mPlayingContent == null) {
            mPlayingContent = new ContentValues();
        }

        mCurrentStatus.putString("udn", mDevice.getUdn());
        mCurrentStatus.putInt("play_state", 128);
        mCurrentStatus.putInt("command_result", 144);
        mCurrentStatus.putString("volume", "0");
        mCurrentStatus.putInt("play_position", 0);
        mCurrentStatus.putInt("play_duration", 0);
        mCurrentStatus.putIntArray("actions", new int[0]);
        mCurrentStatus.putInt("repeat", 176);
        mCurrentStatus.putBoolean("shuffled", false);

        mCurrentStatus.putParcelable("play_content", mPlayingContent);
    }

    /**
     * Resets the status only when the device changes, by udn, or when either device is null, so
     * re-selecting the same device keeps its state.
     */
    @Override
    protected void setControlDeviceImpl(DSDDevice device) {
        if (mDevice == null || device == null
                || !TextUtils.equals(mDevice.getUdn(), device.getUdn())) {
            mDevice = device;
            initDemoCurrentStatus();
        }
    }

    @Override
    protected void setPlaybackNotificationEventsImpl(String[] events, boolean isTakeControl,
            boolean isPause) {
        mNotificationEvents = events;
    }

    /**
     * Reports the whole subscribed status after the usual delay.
     */
    @Override
    protected void requestPlaybackStatusImpl() {
        sendMessageDelayed(
                buildMessage(MSG_STATUS_OBTAINED, null),
                DELAY);
    }

    /**
     * The mode itself is not stored; with immediately set, the current "repeat" value is notified
     * after the delay.
     */
    @Override
    protected void setRepeatMode(int mode, boolean immediately) {
        if (immediately) {
            sendMessageDelayed(buildDeviceNotifyMessage("repeat"), DELAY);
        }
    }

    @Override
    protected void setShuffled(boolean shuffle, boolean immediately) {
        if (immediately) {
            sendMessageDelayed(buildDeviceNotifyMessage("shuffled"), DELAY);
        }
    }

    /**
     * Empties the current content first, so a failed lookup leaves it empty rather than stale.
     */
    @Override
    protected void setPlaybackContent(String objectId) {
        mPlayingContent.clear();
        if (TextUtils.isEmpty(objectId)) {
            // An empty id falls back to the first playable object id found in the provider.
            objectId = getFirstPlaybackObjectId(mContext, false);
        }
        String udn = getServerUdnForPlaybackContent(mContext, objectId);
        Utility.fillMediaServerContentValues(mContext, udn, objectId, PROJ_SET_PLAYBACK_CONTENT,
                mPlayingContent);
    }

    @Override
    protected void stopPlaybackControl() {
        // no operation
    }

    /**
     * With objectUpdateOnly the content is also notified, which skip relies on to announce the new
     * track.
     */
    @Override
    protected void play(boolean objectUpdateOnly) {
        if (objectUpdateOnly) {
            mCurrentStatus.putInt("play_state", 130);
            sendMessageDelayed(buildDeviceNotifyMessage("play_state",
                    "command_result", "play_content"), DELAY);
        } else {
            doPlayAction(130);
        }
    }

    @Override
    protected void pause() {
        doPlayAction(131);
    }

    @Override
    protected void stop() {
        doPlayAction(128);
    }

    @Override
    protected void playAgainFromBeginning() {
        doPlayAction(130);
    }

    @Override
    protected void seek(int position) {
        sendMessageDelayed(
                buildDeviceNotifyMessage("play_position",
                        "command_result"), DELAY);
    }

    /**
     * Direction is not used; it re-announces play state and content as if a new object started.
     */
    @Override
    protected void skip(boolean isNext) {
        play(true);
    }

    /**
     * The value is stored as given and echoed back together with command_result.
     */
    @Override
    protected void setVolume(String value) {
        mCurrentStatus.putString("volume", value);
        sendMessageDelayed(
                buildDeviceNotifyMessage("volume",
                        "command_result"), DELAY);
    }

    /**
     * MSG_DEVICE_NOTIFY carries in msg.obj the keys a command changed; MSG_STATUS_OBTAINED reports
     * the whole subscribed status.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_DEVICE_NOTIFY: {
            if (mListener != null) {
                // Two filters in a row: first to the keys the command changed, then to the events
                // the listener subscribed to; the udn is always added back.
                Bundle vals = DMDevicePlaybackStatus.filter(mCurrentStatus,
                        new String[][] { (String[]) msg.obj });
                vals = DMDevicePlaybackStatus.filter(vals, new String[][] { mNotificationEvents });
                vals.putString("udn", mCurrentStatus.getString("udn"));
                if (!vals.isEmpty()) {
                    mListener.onPlayStatusChange(vals);
                }
            }
            break;
        }
        case MSG_STATUS_OBTAINED: {
            if (mListener != null) {
                Bundle vals = DMDevicePlaybackStatus.filter(mCurrentStatus,
                        new String[][] { mNotificationEvents });

                // Bundle.getInt returns 0 when play_state was filtered out, so then no keys are
                // removed; for play states 128 and 129, content, position and duration are left
                // out.
                int ps = vals.getInt("play_state");
                if (128 == ps
                        || 129 == ps) {
                    vals.remove("play_content");
                    vals.remove("play_position");
                    vals.remove("play_duration");
                }

                if (!vals.isEmpty()) {
                    mListener.onPlayStatusObtained(vals);
                }
            }
            break;
        }
        default:
            super.handleMessage(msg);
            break;
        }
    }

    /**
     * Stores the new play state and notifies it with command_result after the delay.
     */
    private void doPlayAction(int state) {
        mCurrentStatus.putInt("play_state", state);
        sendMessageDelayed(buildDeviceNotifyMessage("play_state", "command_result"), DELAY);
    }

    /**
     * Wraps the changed keys into a MSG_DEVICE_NOTIFY message, where handleMessage reads them back
     * as a String array.
     */
    private Message buildDeviceNotifyMessage(String ... notifies) {
        return buildMessage(MSG_DEVICE_NOTIFY, notifies);
    }

    @Override
    public boolean isPlaybackControlling() {
        return false;
    }
}
