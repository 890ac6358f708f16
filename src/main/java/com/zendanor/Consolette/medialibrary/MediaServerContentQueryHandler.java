/*
 * Turns a list of object ids into an SQL IN selection and runs asynchronous queries with it
 * against the media server content cache.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.AsyncQueryHandler;
import android.content.Context;

import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

import java.util.HashSet;

public class MediaServerContentQueryHandler extends AsyncQueryHandler
{
  private String mSelection;
  
  public MediaServerContentQueryHandler(Context context)
  {
    super(context.getContentResolver());
  }
  
  public void setObjectIds(String[] objectIds)
  {
    // Nulls and duplicates are skipped and single quotes are doubled; for example {"a", "a",
    // "b'c"} gives object_id IN ('a','b''c'). If no id is usable, the previous selection is kept.
    StringBuilder selection = new StringBuilder("object_id IN (");
    HashSet<String> keys = new HashSet<String>();
    boolean isEmpty = true;
    for (String objectId : objectIds)
    {
      if (keys.contains(objectId) == false && objectId != null)
      {
        keys.add(objectId);
        objectId = objectId.replaceAll("'", "''");
        selection.append("'" + objectId + "'").append(',');
        isEmpty = false;
      }
    }
    // Drops the trailing comma.
    selection.setLength(selection.length() - 1);
    selection.append(")");
    if (isEmpty == false)
    {
      mSelection = selection.toString();
    }
  }
  
  public String getSelection()
  {
    return mSelection;
  }
  
  public void startQuery(int token, Object cookie, String[] projection)
  {
    // Nothing is queried until a non-empty set of ids has been given.
    if (mSelection != null)
    {
      super.startQuery(token, cookie, RemoteDataCache.MediaServerContent.CONTENT_URI, projection, mSelection, null,
          null);
    }
  }
}
