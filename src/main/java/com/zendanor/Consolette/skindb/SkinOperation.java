/*
 * Wraps the shared skin database so callers can look up drawables, colors and composite drawables
 * for the current skin. It keeps that database's skin mode in step with the integer stored under
 * "skin" in the "skin_option" preferences. The constructor applies the stored mode once and
 * registers for preference changes; later edits to that key switch the mode again and notify the
 * one registered listener.
 */
package com.zendanor.Consolette.skindb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public class SkinOperation implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public final static String SKIN_OPTION = "skin_option";
	public final static String KEY_SKIN = "skin";

	private SkinDB mSkinDB = null;
	
	private SharedPreferences mPreferences = null;
	private OnSkinChangedListener mOnSkinChangedlistener = null;
	private Context mContext = null;
	
	/**
	 * Order matters: the stored mode, default 0 when unset, is pushed into the database before any
	 * lookup can be made through this object.
	 */
	public SkinOperation(Context context){
		mSkinDB = SkinDB.getInstance(context);
		mPreferences = context.getSharedPreferences(SKIN_OPTION, Context.MODE_PRIVATE);
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		mContext = context;
		mSkinDB.changeSkinMode(mPreferences.getInt(KEY_SKIN, 0));
	}
	
	public int getResourceId(String inImageName){
		return mSkinDB.getDrawableId(inImageName);
	}
	
	public int getResourceId(int resId){
		return mSkinDB.getDrawableId(resId);
	}
	
	public String findResourceName(int resId){
		return mSkinDB.findResourceName(resId);
	}
	
	/**
	 * The database maps the name to a resource id for the active skin, and this object's context
	 * then resolves that id to a packed color.
	 */
	public int getColor(String inColorName){
		return mContext.getResources().getColor(mSkinDB.getColorId(inColorName));
	}
	
	public int getColor(int resId){
		return mContext.getResources().getColor(mSkinDB.getColorId(resId));
	}
	
	public String findColorName(int color){
		return mSkinDB.findColorName(color);
	}
	
	public ColorStateList getColorStateList(String inColorName){
		return mContext.getResources().getColorStateList(mSkinDB.getColorId(inColorName));
	}
	
	public ColorStateList getColorStateList(int resId){
		return mContext.getResources().getColorStateList(mSkinDB.getColorId(resId));
	}
	
	public StateListDrawable getStateListDrawable (Context context, String normalImg, String pressedImg, String disabledImg, String disabledPressedImg){
		return mSkinDB.getStateListDrawable(context, normalImg, pressedImg, disabledImg, disabledPressedImg);
	}
	
	/**
	 * Passes null for both disabled states, so only the normal and pressed images are supplied.
	 */
	public StateListDrawable getStateListDrawable (Context context, String normalImg, String pressedImg){
		return mSkinDB.getStateListDrawable(context, normalImg, pressedImg, null, null);
	}
	
	public LayerDrawable getLayerDrawable (Context context, String background, String progress){
		return mSkinDB.getLayerDrawable(context, background, progress);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if(KEY_SKIN.equals(key)){
			mSkinDB.changeSkinMode(sp.getInt(key, 0));
			if(mOnSkinChangedlistener != null){
				mOnSkinChangedlistener.onSkinChanged();
			}
			
		}
	}
	
	public void setOnSkinChangedListener(OnSkinChangedListener listener){
		this.mOnSkinChangedlistener = listener;
	}
	
	public interface OnSkinChangedListener{
		void onSkinChanged();
	}

}
