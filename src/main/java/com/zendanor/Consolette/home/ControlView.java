/*
 * A GridView whose touch handling depends on the control state the ControlListener reports. In
 * Normal state, touches go to a GestureDetector, which turns a single tap into onTouch and a long
 * press into onLongTouch. In any other state, a press on an item's badge area calls onAdd or
 * onRemove. A press elsewhere on an item copies that cell into a bitmap, shown in a floating
 * window that follows the finger. On release, onDrop receives the start and end positions and the
 * window is removed.
 */
package com.zendanor.Consolette.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendanor.Consolette.Home;
import com.zendanor.Consolette.util.LogUtil;

public class ControlView extends GridView implements GestureDetector.OnGestureListener {
    private ControlListener mListener;
    private WindowManager mWm;
    private WindowManager.LayoutParams mWindowParams;
    private GestureDetector mGestureDetector;

    private ImageView mDragView = null;
    private Bitmap mDragBitmap = null;
    /**
     * The adapter position where the current press began; it is reset to INVALID_POSITION on every
     * touch in Normal state.
     */
    private int mFromPosition = AdapterView.INVALID_POSITION;
    /**
     * Half the dragged cell's width and height, used to centre the floating copy on the finger.
     */
    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;

    public ControlView(Context context,  AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The window manager, window parameters and gesture detector are set up only in this
     * constructor, not in the three-argument one.
     */
    public ControlView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);

        this.mWm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        this.mWindowParams = new WindowManager.LayoutParams();
        this.mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The floating copy takes neither focus nor touches, so events keep reaching this grid,
        // and it may extend past the screen edges.
        this.mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        this.mWindowParams.format = PixelFormat.TRANSLUCENT;
        this.mWindowParams.windowAnimations = 0;
        this.mWindowParams.x = 0;
        this.mWindowParams.y = 0;

        this.mGestureDetector = new GestureDetector(context,this);
    }



    public void setListener(ControlListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtil.v("do "+ "onTouchEvent");

        boolean result;

        // super.onTouchEvent is never called, so GridView's own scrolling and item clicks do not
        // run; returning true keeps the rest of each gesture flowing to the detector.
        if (this.mListener.getControlState() == Home.ControlState.Normal) {
            this.mFromPosition = AdapterView.INVALID_POSITION;
            this.mGestureDetector.onTouchEvent(ev);
            result = true;
        } else {
            result = this.onTouchEventEdit(ev);
        }

        return result;
    }

    public boolean onTouchEventEdit(MotionEvent ev) {
        LogUtil.v("do "+ "onTouchEventEdit");
        boolean result = false;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // When a press lands on no item or on a badge, result stays false. This view then gets no
        // further events of that gesture, so no drag starts and onDrop is not called.
        if (action == MotionEvent.ACTION_DOWN) {
            mFromPosition = this.pointToPosition(x, y);
            if (mFromPosition == AdapterView.INVALID_POSITION) {
                mListener.onInvalid();
            } else {
                ControlItem item = this.mListener.getItem(mFromPosition);
                if (null != item && this.mListener.isPlusMinusArea(mFromPosition, x, y)) {
                    if (item.display == ControlItem.Display.INVISIBLE) {
                        this.mListener.onAdd(mFromPosition, item);
                    } else {
                        this.mListener.onRemove(mFromPosition);
                    }
                } else {
                    // startDrag must create the floating view before updateLayout positions it;
                    // otherwise updateLayout finds mDragView null and does nothing.
                    this.startDrag();
                    this.updateLayout(x, y);

                    this.mListener.onDrag(mFromPosition);
                    result = true;
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            this.updateLayout(x, y);
            result = true;

        } else if (action == MotionEvent.ACTION_UP) {
            // to is INVALID_POSITION (-1) when the finger lifts over no item, so onDrop must
            // handle it.
            int to = this.pointToPosition(x, y);
            this.mListener.onDrop(mFromPosition, to);

            this.endDrag();
            result = true;

        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            this.endDrag();
            result = true;
        }
        return result;
    }

    private void updateLayout(int x, int y) {
        LogUtil.v("do "+ "updateLayout");
        if (this.mDragView != null) {
            // Example: with the grid's left at 10 and a cell 120 wide, mPaddingLeft is 60. A
            // finger at x 200 gives a window x of 150, which puts the copy's centre at 210, right
            // under the finger.
            this.mWindowParams.x = getLeft() - this.mPaddingLeft + x;
            this.mWindowParams.y = getTop() - this.mPaddingTop + y;

            this.mWm.updateViewLayout(this.mDragView,this.mWindowParams);
        }
    }

    private void startDrag() {
        LogUtil.v("do "+ "startDrag");
        // Converts the adapter position to a child index by subtracting the first visible
        // position, because only on-screen cells are children.
        View v = this.getChildByPosition(this.mFromPosition);
        int w = v.getWidth();
        int h = v.getHeight();
        this.mPaddingLeft = w / 2;
        this.mPaddingTop = h / 2;

        this.mDragBitmap = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas();
        can.setBitmap(mDragBitmap);
        v.draw(can);

        // Removes any earlier floating view, so only one is attached to the window manager at a
        // time.
        if (this.mDragView != null) {
            this.mWm.removeView(this.mDragView);
        }

        this.mDragView = new ImageView(this.getContext());
        this.mDragView.setImageBitmap(mDragBitmap);

        this.mWm.addView(this.mDragView, this.mWindowParams);
    }

    private void endDrag() {
        LogUtil.v("do "+ "endDrag");
        if (this.mDragView != null) {
            this.mWm.removeView(this.mDragView);
        }
        // Clearing both references after removal lets the next startDrag begin afresh and leaves
        // the bitmap unreferenced.
        this.mDragView = null;
        this.mDragBitmap = null;
    }

    private View getChildByPosition(int pos) {
        int first = this.getFirstVisiblePosition();
        return this.getChildAt(pos - first);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        LogUtil.v("do "+ "onDown");
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtil.v("do "+ "onFling");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        LogUtil.v("do "+ "onLongPress");
        this.mListener.onLongTouch();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        LogUtil.v("do "+ "onScroll");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        LogUtil.v("do "+ "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogUtil.v("do "+ "onSingleTapUp");
        int pos;
        int x = (int) e.getX();
        int y = (int) e.getY();
        // pos is INVALID_POSITION when the tap lands between or beyond cells, and it is passed on
        // as is.
        pos = this.pointToPosition(x, y);
        this.mListener.onTouch(pos);
        return false;
    }

}
