/*
 * Implements an on/off switch as a horizontal scroll view whose content is scrolled fully left for
 * ON and fully right for OFF. A gesture detector handles taps (toggle), scrolls (content follows
 * the finger and the state is taken from the scroll position) and flings (snap to the current
 * state), and onTouchEvent snaps on a release or cancel the detector did not consume. The
 * turnSwitchButton methods post their change through a Handler, so state and scroll change later
 * on that Handler's thread, not within the call. Each of these paths tells the listener, even when
 * the state did not change.
 */
package com.zendanor.Consolette.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;

public class SwitchButton extends HorizontalScrollViewEx {

	private ImageViewEx mSwitchOff = null;
	private ImageViewEx mSwitchOn = null;
	private ImageViewEx mBtnSwitch = null;
	private TextViewEx mSwitchOffText = null;
	private TextViewEx mSwitchOnText = null;
	private boolean mStatusIsON = true;
	
	private GestureDetector mGestureDetector = null;
	
	private OnStatusChangedListener mStatusChangedListener = null;
	
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context){
		
		LogUtil.IN();
		mGestureDetector = new GestureDetector(context, new GestureListener());
		// Without long press, holding a finger still does not end the detector's scroll handling.
		mGestureDetector.setIsLongpressEnabled(false);
		LogUtil.OUT();
		
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent ev){
		
		LogUtil.IN();
		
		// When the detector does not consume the event, a release snaps the content back to the
		// side matching the current state.
		if (!mGestureDetector.onTouchEvent(ev)){
			if (ev.getAction() == MotionEvent.ACTION_UP){
				if (mStatusIsON){
					fullScroll(ScrollView.FOCUS_LEFT);
				}
				else{
					fullScroll(ScrollView.FOCUS_RIGHT);
				}
				
				if (mStatusChangedListener!=null){
					mStatusChangedListener.onStatusChanged(this);
				}
				
			}
		}
		
		// A cancel always snaps, so the switch is never left between its two positions.
		if (ev.getAction() == MotionEvent.ACTION_CANCEL){
			if (mStatusIsON){
				fullScroll(ScrollView.FOCUS_LEFT);
			}
			else{
				fullScroll(ScrollView.FOCUS_RIGHT);
			}
			
			if (mStatusChangedListener!=null){
				mStatusChangedListener.onStatusChanged(this);
			}
			
		}
		
		LogUtil.OUT();
		return true;
	}
	
	/** Look up the child views once inflation is done **/
	@Override
	protected void onFinishInflate() {
		
		LogUtil.IN();
		
		mSwitchOn = (ImageViewEx)findViewById(R.id.switch_on);
		mSwitchOff = (ImageViewEx)findViewById(R.id.switch_off);
		mBtnSwitch = (ImageViewEx)findViewById(R.id.switch_img);
		mSwitchOffText = (TextViewEx)findViewById(R.id.switch_off_text);
		mSwitchOnText = (TextViewEx)findViewById(R.id.switch_on_text);
		
		LogUtil.OUT();
		
	}
	
	/**
	 * Runs the posted changes on the thread that built the view, after the current work in its
	 * queue.
	 */
	private Handler handler = new Handler();
	public void turnSwitchButtonOFF(){
		LogUtil.IN();
		
		handler.post(new Runnable(){

			@Override
			public void run() {
				fullScroll(ScrollView.FOCUS_RIGHT);
				mStatusIsON = false;
				
				if (mStatusChangedListener!=null){
					mStatusChangedListener.onStatusChanged(SwitchButton.this);
				}
			}
			
		});
		
		LogUtil.OUT();
	}
	
	public void turnSwitchButtonON(){
		LogUtil.IN();
		
		handler.post(new Runnable(){

			@Override
			public void run() {
				fullScroll(ScrollView.FOCUS_LEFT);
				mStatusIsON = true;
				
				if (mStatusChangedListener!=null){
					mStatusChangedListener.onStatusChanged(SwitchButton.this);
				}
			}
			
		});
		
		LogUtil.OUT();
	}
	
	public boolean isSwitchButtonON(){
		return mStatusIsON;
	}
	
	public void setOnStatusChangedListener(OnStatusChangedListener statusChangedListener){
		LogUtil.IN();
		mStatusChangedListener = statusChangedListener;
		LogUtil.OUT();
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown (MotionEvent e){
			
			return true;
		}
		
		@Override
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			
			LogUtil.IN();
			
			// The midpoint is half the off image's width, or half the off text's width when that
			// text is visible; with a width of 80 the switch is ON while the scroll is under 40.
			int w = mSwitchOff.getMeasuredWidth();
			if (mSwitchOffText.getVisibility()==TextView.VISIBLE){
				w = mSwitchOffText.getMeasuredWidth();
			}
			
			int sourcex = getScrollX();
			// distanceX is positive when the finger moves left, which scrolls the content right
			// toward OFF.
			scrollTo(sourcex+(int)distanceX, getScrollY());
			
			mStatusIsON = getScrollX() < (w/2);
			
			LogUtil.OUT();
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			LogUtil.IN();
			
			if (mStatusIsON){
				fullScroll(ScrollView.FOCUS_LEFT);
			}
			else{
				fullScroll(ScrollView.FOCUS_RIGHT);
			}
					
			if (mStatusChangedListener!=null){
				mStatusChangedListener.onStatusChanged(SwitchButton.this);
			}
			
			LogUtil.OUT();
			
			return true;
		}
		
		@Override
		public boolean onSingleTapUp (MotionEvent e){
			
			LogUtil.IN();
			
			// A tap scrolls to the opposite side and then flips the stored state.
			if (mStatusIsON){
				fullScroll(ScrollView.FOCUS_RIGHT);
			}
			else{
				fullScroll(ScrollView.FOCUS_LEFT);
			}
			
			mStatusIsON = !mStatusIsON;
				
			if (mStatusChangedListener!=null){
				mStatusChangedListener.onStatusChanged(SwitchButton.this);
			}
			
			LogUtil.OUT();
			
			return true;
		}
	}
	
	public interface OnStatusChangedListener{
		
		void onStatusChanged(SwitchButton switchButton);
		
	}
	
	public ImageViewEx getSwitchOff(){
		return mSwitchOff;
	}
	
	public ImageViewEx getSwitchOn(){
		return mSwitchOn;
	}

	public TextViewEx getSwitchOffText(){
		return mSwitchOffText;
	}
	
	public TextViewEx getSwitchOnText(){
		return mSwitchOnText;
	}
	

}
