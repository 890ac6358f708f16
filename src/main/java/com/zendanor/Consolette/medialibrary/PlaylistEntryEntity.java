/*
 * Keeps an in-memory working copy of a playlist's entries, each entity pairing the row values read
 * from a Cursor with an editable entry number, where a negative number marks the entry as deleted.
 * append builds entities from cursor rows and gives rows that lack a stored id the next numbers
 * after the highest live one. move and retain reorder and renumber the caller's list, and
 * getChangeset turns each entity into the ContentValues needed to persist it. The static helpers
 * all work on a list the caller owns; sortedAsc tells them the list is ordered by entry number, so
 * they can read just its last element.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlaylistEntryEntity {

    /**
     * Counts live entries. With sortedAsc it trusts the last element to carry the highest number
     * and live numbers to run 0..n-1 without gaps, so a last number of 4 gives 5; if that last
     * element is deleted the result is 0.
     */
    public static int getCount(List<PlaylistEntryEntity> entitySet, boolean sortedAsc) {
        int count = 0;
        if (!entitySet.isEmpty()) {
            if (!sortedAsc) {
                for (PlaylistEntryEntity entity : entitySet) {
                    count += entity.isDeleted() ? 0 : 1;
                }
            } else {
                PlaylistEntryEntity entity = entitySet.get(entitySet.size() - 1);
                count = !entity.isDeleted() ? entity.getEntryNumber() + 1 : 0;
            }
        }
        return count;
    }

    public static void append(List<PlaylistEntryEntity> entitySet, Cursor c, String[] order,
            boolean sortedAsc) {
        // Maps each cursor column to the getter used to copy it; any column not named here is
        // TYPE_IGNORE and is never copied into the entity's values.
        int colCount = c.getColumnCount();
        String[] columns = new String[colCount];
        int[] valuetypes = new int[colCount];
        for (int i = 0; i < colCount; ++i) {
            columns[i] = c.getColumnName(i);
            String key = columns[i];
            if ("duration".equals(key) || "entry_number".equals(key)) {
                valuetypes[i] = TYPE_INTEGER;
            } else if ("_id".equals(key)
                    || "playlist_id".equals(key)) {
                valuetypes[i] = TYPE_LONG;
            } else if ("server_udn".equals(key)
                    || "object_id".equals(key)
                    || "title".equals(key)
                    || "artist".equals(key)
                    || "album".equals(key)
                    || "artwork_uri".equals(key)) {
                valuetypes[i] = TYPE_STRING;
            } else {
                valuetypes[i] = TYPE_IGNORE;
            }
        }
        // Starts numbering one past the highest live entry number: an empty list or one with no
        // live entries gives 0, and a sorted list ending at 7 gives 8. The Math.max floor keeps a
        // deleted last element (-1) from going lower.
        int nextNumber = -1;
        if (!sortedAsc) {
            for (PlaylistEntryEntity entity : entitySet) {
                if (!entity.isDeleted()) {
                    nextNumber = Math.max(nextNumber, entity.mEntryNumber);
                }
            }
        } else if (entitySet.isEmpty()) {
            nextNumber = -1;
        } else {
            nextNumber = Math.max(-1, entitySet.get(entitySet.size() - 1).mEntryNumber);
        }
        ++nextNumber;
        // With no order, rows are appended in cursor order. Otherwise rows follow the given object
        // ids: ids absent from the cursor are skipped, a repeated id appends its row again, and if
        // two rows share an object_id the map keeps the later position.
        if (order == null) {
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                nextNumber = appendOneEntry(entitySet, c, colCount, columns, valuetypes,
                        nextNumber);
            }
        } else {
            int indexObjectId = c.getColumnIndex("object_id");
            HashMap<String, Integer> positionMap = new HashMap<String, Integer>();
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                positionMap.put(c.getString(indexObjectId), Integer.valueOf(c.getPosition()));
            }
            for (String objectid : order) {
                if (positionMap.containsKey(objectid)) {
                    c.moveToPosition(positionMap.get(objectid));
                    nextNumber = appendOneEntry(entitySet, c, colCount, columns, valuetypes,
                            nextNumber);
                }
            }
        }
    }

    /**
     * Copies only typed columns into fresh ContentValues and wraps them in an entity. Only new
     * entities take nextNumber and advance it; persisted rows keep the entry_number read from the
     * cursor.
     */
    private static int appendOneEntry(List<PlaylistEntryEntity> entitySet, Cursor c, int colCount,
            String[] columns, int[] valuetypes, int nextNumber) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colCount; ++i) {
            String key = columns[i];
            switch (valuetypes[i]) {
                case TYPE_INTEGER:
                    values.put(key, Integer.valueOf(c.getInt(i)));
                    break;
                case TYPE_LONG:
                    values.put(key, Long.valueOf(c.getLong(i)));
                    break;
                case TYPE_STRING:
                    values.put(key, c.getString(i));
                    break;
            }
        }
        PlaylistEntryEntity entity = new PlaylistEntryEntity(values);
        entitySet.add(entity);
        // A new row may arrive with no entry_number (the constructor then sets -1, which reads as
        // deleted), so assigning a number here is what makes it live.
        if (entity.isNew()) {
            entity.mEntryNumber = nextNumber;
            ++nextNumber;
        }
        return nextNumber;
    }

    /**
     * Linear search returning the first match, or null. Passing -1 returns the first deleted
     * entity.
     */
    public static PlaylistEntryEntity find(List<PlaylistEntryEntity> entitySet, int entryNumber) {
        for (PlaylistEntryEntity entity : entitySet) {
            if (entryNumber == entity.mEntryNumber) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Walks backwards so removals don't shift indices still to be visited. Entries that are both
     * new and deleted are dropped outright. The rest are sorted, and only live ones are renumbered
     * 0, 1, 2… without gaps.
     */
    public static void retain(List<PlaylistEntryEntity> entitySet) {
        for (int i = entitySet.size(); i > 0; --i) {
            PlaylistEntryEntity entity = entitySet.get(i - 1);
            if (entity.isNew() && entity.isDeleted()) {
                entitySet.remove(i - 1);
            }
        }
        Collections.sort(entitySet, sComparator);
        int nextNumber = 0;
        for (PlaylistEntryEntity entity : entitySet) {
            if (!entity.isDeleted()) {
                entity.setEntryNumber(nextNumber);
                ++nextNumber;
            }
        }
    }

    /**
     * Assumes list index order matches entry-number order. If the target number isn't found, the
     * last index is used. Example: numbers 0,1,2,3, moving 1 to 3 gives the moved entity 3,
     * indices 2..3 get 1 and 2, and the remove/add leaves the order old0, old2, old3, old1. Moving
     * 3 to 1 sets it to 1, shifts indices 1..2 to 2 and 3, and reinserts it at index 1.
     */
    public static void move(List<PlaylistEntryEntity> entitySet, int fromEntryNumber,
            int toEntryNumber) {
        if (fromEntryNumber != toEntryNumber) {
            if (fromEntryNumber < 0 || toEntryNumber < 0)
                throw new InternalError();
            int fromIndex = -1;
            int toIndex = -1;
            int idx = 0;
            for (PlaylistEntryEntity entity : entitySet) {
                if (fromEntryNumber == entity.mEntryNumber) {
                    fromIndex = idx;
                }
                if (toEntryNumber == entity.mEntryNumber) {
                    toIndex = idx;
                }
                if ((fromIndex >= 0) && (toIndex >= 0)) {
                    break;
                }
                ++idx;
            }
            if (fromIndex < 0)
                throw new InternalError();
            if (toIndex < 0) {
                toIndex = entitySet.size() - 1;
            }
            entitySet.get(fromIndex).setEntryNumber(toEntryNumber);
            if (fromIndex < toIndex) {
                int number = fromEntryNumber;
                for (int i = fromIndex + 1; i <= toIndex; ++i) {
                    entitySet.get(i).mEntryNumber = number;
                    ++number;
                }
            } else {
                int number = toEntryNumber + 1;
                for (int i = toIndex; i <= fromIndex - 1; ++i) {
                    entitySet.get(i).mEntryNumber = number;
                    ++number;
                }
            }
            entitySet.add(toIndex, entitySet.remove(fromIndex));
        }
    }

    /**
     * Orders by current entry number, so deleted entries (-1) sort before live ones. Two deleted
     * entries fall back to the entry_number originally read from the cursor.
     */
    private static final Comparator<PlaylistEntryEntity> sComparator = new Comparator<PlaylistEntryEntity>() {
        @Override
        public int compare(PlaylistEntryEntity lhs, PlaylistEntryEntity rhs) {
            int e1 = lhs.mEntryNumber;
            int e2 = rhs.mEntryNumber;
            if (e1 < 0 && e2 < 0) {
                int e1_ = lhs.mOriginal.getAsInteger("entry_number").intValue();
                int e2_ = rhs.mOriginal.getAsInteger("entry_number").intValue();
                return e1_ - e2_;
            } else {
                return e1 - e2;
            }
        }
    };

    /**
     * -1 for entries that have never been stored; isNew treats any value of 0 or below as new.
     */
    private final long mEntryId;
    private int mEntryNumber;
    /**
     * Row values as read; only entry_number is tracked separately, and mEntryNumber overrides it
     * in getInt and getChangeset.
     */
    private ContentValues mOriginal;

    /**
     * A row counts as persisted only when it has both a non-negative entry_number and an _id.
     * Otherwise _id is removed from the values, so an insert changeset built from them does not
     * carry it.
     */
    public PlaylistEntryEntity(ContentValues values) {
        mOriginal = values;
        mEntryNumber = values.containsKey("entry_number") ? values.getAsInteger("entry_number")
                .intValue() : -1;
        if ((mEntryNumber >= 0) && values.containsKey("_id")) {
            mEntryId = values.getAsLong("_id").longValue();
        } else {
            mEntryId = -1L;
            mOriginal.remove("_id");
        }
    }

    public boolean isNew() {
        return mEntryId <= 0L;
    }

    public boolean isDeleted() {
        return mEntryNumber < 0;
    }

    public void markDeleted() {
        mEntryNumber = -1;
    }

    public long getEntryId() {
        return mEntryId;
    }

    public int getEntryNumber() {
        return mEntryNumber;
    }

    public void setEntryNumber(int entry) {
        mEntryNumber = entry;
    }

    public String getString(String key) {
        return mOriginal.getAsString(key);
    }

    /**
     * entry_number returns the edited number rather than the one read from the cursor.
     */
    public int getInt(String key) {
        return "entry_number".equals(key) ? mEntryNumber : mOriginal.getAsInteger(key).intValue();
    }

    /**
     * Returns null for a deleted entry, and also for a persisted entry whose number is unchanged.
     * A new entry gets a full copy of its row plus entry_number; a persisted entry that moved gets
     * only entry_number.
     */
    public ContentValues getChangeset() {
        ContentValues values = null;
        if (!isDeleted()) {
            if (isNew()) {
                values = new ContentValues(mOriginal);
            } else {
                if (mOriginal.getAsInteger("entry_number").intValue() == mEntryNumber) {
                    return values;
                }
                values = new ContentValues();
            }
            values.put("entry_number", Integer.valueOf(mEntryNumber));
        }
        return values;
    }

    /**
     * Column read types used by append and appendOneEntry.
     */
    private static final int TYPE_IGNORE = 0;
    private static final int TYPE_INTEGER = 1;
    private static final int TYPE_LONG = 2;
    private static final int TYPE_STRING = 3;
}
