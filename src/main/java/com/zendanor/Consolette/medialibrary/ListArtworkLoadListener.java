/*
 * Matches loaded artwork bitmaps to the list rows waiting for them, keyed by artwork URI. Callers
 * register ViewHolders with addPendingViewHolder, and isCanceled reports a URI as no longer wanted
 * once no registered holder still carries it. onLoad stores each bitmap and reschedules run on the
 * handler, and run then sets all matching bitmaps in one batch. All three collections are guarded
 * by mSync, and emptied holder lists are kept in a pool for reuse.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zendanor.Consolette.util.AsyncThumbnailLoader;

import java.util.HashMap;
import java.util.LinkedList;

public class ListArtworkLoadListener extends AsyncThumbnailLoader.PersistOnLoadListener implements Runnable
{
  /**
   * Row state; mArtworkUri may be reassigned when a row is reused, and both isCanceled and run
   * compare against its current value.
   */
  public static class ViewHolder
  {
    public String    mArtworkUri;
    public ImageView mArtworkView;
  }

  /**
   * Milliseconds that run waits after the latest loaded bitmap before applying the batch.
   */
  private static final long DEFAULT_MIN_DELAY = 42;

  private Handler                       mHandler;
  private Object                        mSync;
  private long                          mMinimumDelay;
  /**
   * Cleared holder lists kept for reuse, so a newly registered URI need not allocate a list.
   */
  private LinkedList<LinkedList<ViewHolder>> mTmpViewHoldersPool;
  /**
   * Artwork URI to the holders waiting on it; an entry leaves when it is applied, canceled or
   * reset.
   */
  private HashMap<String, LinkedList<ViewHolder>> mViewHolders;
  /**
   * Bitmaps loaded since the last run; cleared at the end of each run whether or not any holder
   * used them.
   */
  private HashMap<String, Bitmap>       mLoadedImages;

  /**
   * The constructors differ only in whether a quality is passed to the superclass and whether the
   * delay is given or DEFAULT_MIN_DELAY is used.
   */
  public ListArtworkLoadListener(Context context, Handler handler)
  {
    super(context);
    mSync = new Object();
    mHandler = handler;
    mMinimumDelay = DEFAULT_MIN_DELAY;
    mViewHolders = new HashMap<String, LinkedList<ViewHolder>>();
    mLoadedImages = new HashMap<String, Bitmap>();
    mTmpViewHoldersPool = new LinkedList<LinkedList<ViewHolder>>();
  }
  
  public ListArtworkLoadListener(Context context, Handler handler, int quality)
  {
    super(context, quality);
    mSync = new Object();
    mHandler = handler;
    mMinimumDelay = DEFAULT_MIN_DELAY;
    mViewHolders = new HashMap<String, LinkedList<ViewHolder>>();
    mLoadedImages = new HashMap<String, Bitmap>();
    mTmpViewHoldersPool = new LinkedList<LinkedList<ViewHolder>>();
  }

  public ListArtworkLoadListener(Context context, Handler handler, int quality, long minimumDelay)
  {
    super(context, quality);
    mSync = new Object();
    mHandler = handler;
    mMinimumDelay = minimumDelay;
    mViewHolders = new HashMap<String, LinkedList<ViewHolder>>();
    mLoadedImages = new HashMap<String, Bitmap>();
    mTmpViewHoldersPool = new LinkedList<LinkedList<ViewHolder>>();
  }

  public ListArtworkLoadListener(Context context, Handler handler, long minimumDelay)
  {
    super(context);
    mSync = new Object();
    mHandler = handler;
    mMinimumDelay = minimumDelay;
    mViewHolders = new HashMap<String, LinkedList<ViewHolder>>();
    mLoadedImages = new HashMap<String, Bitmap>();
    mTmpViewHoldersPool = new LinkedList<LinkedList<ViewHolder>>();
  }

  public void addPendingViewHolder(ViewHolder holder)
  {
    synchronized (mSync)
    {
      String uri = holder.mArtworkUri;
      if (mViewHolders.containsKey(uri) == false)
      {
        // A pooled list is already empty, because every path that pools a list clears it first.
        mViewHolders.put(uri, mTmpViewHoldersPool.isEmpty() ? new LinkedList<ViewHolder>() : mTmpViewHoldersPool.removeFirst());
      }
      mViewHolders.get(uri).add(holder);
    }
  }

  public void reset()
  {
    synchronized (mSync)
    {
      // Lists are cleared and pooled rather than dropped; mLoadedImages is not touched, so bitmaps
      // stored before the reset find no holders in run and are discarded.
      for (String uri : mViewHolders.keySet())
      {
        LinkedList<ViewHolder> viewHolders = mViewHolders.get(uri);
        viewHolders.clear();
        mTmpViewHoldersPool.add(viewHolders);
      }
      mViewHolders.clear();
    }
  }

  @Override
  public boolean isCanceled(String uri, int usage)
  {
    synchronized (mSync)
    {
      boolean isCanceled = true;
      if (mViewHolders.containsKey(uri))
      {
        boolean foundInList = false;
        LinkedList<ViewHolder> viewHolders = mViewHolders.get(uri);
        for (ViewHolder iter : viewHolders)
        {
          // A holder stays filed under the URI it was added with even if its mArtworkUri later
          // changes, so the load is kept only while at least one holder still asks for this URI.
          foundInList |= uri.equals(iter.mArtworkUri);
          if (foundInList)
          {
            break;
          }
        }
        if (foundInList)
        {
          isCanceled = false;
        }
        else
        {
          isCanceled = true;
        }
        // A canceled entry is removed so that a later run cannot touch those rows.
        if (isCanceled)
        {
          viewHolders.clear();
          mViewHolders.remove(uri);
          mTmpViewHoldersPool.add(viewHolders);
        }
      }
      else
      {
        isCanceled = true;
      }
      return isCanceled;
    }
  }

  @Override
  public void onLoad(String uri, int usage, Bitmap artwork, boolean cached)
  {
    // A null bitmap is ignored, which leaves its holders pending.
    if (artwork != null)
    {
      // Removing and then reposting debounces the batch: with the 42 ms default, loads finishing
      // 10 ms apart are all applied together 42 ms after the last one.
      mHandler.removeCallbacks(this);
      super.onLoad(uri, usage, artwork, cached);
      synchronized (mSync)
      {
        mLoadedImages.put(uri, artwork);
      }
      mHandler.postDelayed(this, mMinimumDelay);
    }
  }

  @Override
  public void run()
  {
    synchronized (mSync)
    {
      for (String uri : mLoadedImages.keySet())
      {
        if (mViewHolders.containsKey(uri))
        {
          LinkedList<ViewHolder> viewHolders = mViewHolders.remove(uri);
          for (ViewHolder holder : viewHolders)
          {
            // Holders whose row has since moved to another URI are skipped.
            if (uri.equals(holder.mArtworkUri))
            {
              holder.mArtworkView.setImageBitmap(mLoadedImages.get(uri));
              holder.mArtworkView.setVisibility(View.VISIBLE);
            }
          }
          viewHolders.clear();
          mTmpViewHoldersPool.add(viewHolders);
        }
      }
      mLoadedImages.clear();
    }
  }
}
