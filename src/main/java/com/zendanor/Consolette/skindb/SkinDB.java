/*
 * Maps skin names to resource ids for the current skin through one process-wide instance. The
 * constructor reads the key arrays and each skin's resource arrays into two tables per kind,
 * indexed by getTableIndex. lookup checks the current table and falls back to a resource of that
 * name. The builders combine those ids into state-list and progress drawables. changeSkinMode
 * changes the result of later lookups only; drawables built earlier keep their images.
 */
package com.zendanor.Consolette.skindb;

import java.util.HashMap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;

/**
 * Resolves skin names to the drawable and color resources of the current skin.
 * <p>
 * Skin 0 (black) and skin 1 (white) share the key names of R.array.key (drawables) and
 * R.array.color_key (colors). The i-th key maps to the i-th resource of R.array.denon_skin1 /
 * denon_skin1_color in skin 0 and of denon_skin2 / denon_skin2_color in skin 1. A name that is not
 * a key resolves to the resource of that name in both skins. Lookups by id take the id's resource
 * name and resolve it as a name.
 */
public class SkinDB {

	/** The white skin; every other mode uses the black skin. */
	private static final int SKIN_WHITE = 1;

	private static SkinDB sInstance = null;

	private final Resources mResources;
	private final String mPackageName;

	/** Drawable key to resource id, [0] black, [1] white. */
	private final HashMap<String, Integer>[] mDrawables;
	/** Color key to resource id, [0] black, [1] white. */
	private final HashMap<String, Integer>[] mColors;

	/**
	 * Set by changeSkinMode and read through getTableIndex under the same lock.
	 */
	private int mSkinMode = 0;

	public static synchronized SkinDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SkinDB(context.getApplicationContext());
		}
		return sInstance;
	}

	@SuppressWarnings("unchecked")
	private SkinDB(Context context) {
		mResources = context.getResources();
		mPackageName = context.getPackageName();
		String[] keys = mResources.getStringArray(R.array.key);
		mDrawables = new HashMap[] {
				readTable(keys, R.array.denon_skin1), readTable(keys, R.array.denon_skin2) };
		String[] colorKeys = mResources.getStringArray(R.array.color_key);
		mColors = new HashMap[] {
				readTable(colorKeys, R.array.denon_skin1_color), readTable(colorKeys, R.array.denon_skin2_color) };
	}

	/**
	 * Pairs each key with the resource at the same index of the skin array.
	 */
	private HashMap<String, Integer> readTable(String[] keys, int arrayId) {
		HashMap<String, Integer> table = new HashMap<String, Integer>();
		TypedArray skin = mResources.obtainTypedArray(arrayId);
		// A skin entry that holds no resource gives 0, and lookup then returns 0 for that key
		// without trying the name.
		for (int i = 0; i < keys.length; i++) {
			table.put(keys[i], skin.getResourceId(i, 0));
		}
		skin.recycle();
		return table;
	}

	public synchronized void changeSkinMode(int mode) {
		mSkinMode = mode;
	}

	private synchronized int getTableIndex() {
		// Mode 1 picks the white tables; any other mode, such as 2, picks the black ones.
		return (mSkinMode == SKIN_WHITE) ? 1 : 0;
	}

	/**
	 * Returns the current skin's drawable for a key, or the drawable of that name; 0 if neither
	 * exists.
	 */
	public int getDrawableId(String name) {
		return lookup(mDrawables[getTableIndex()], name, "drawable");
	}

	public int getDrawableId(int resId) {
		return getDrawableId(findResourceName(resId));
	}

	/**
	 * Returns the current skin's color for a key, or the color of that name; 0 if neither exists.
	 */
	public int getColorId(String name) {
		return lookup(mColors[getTableIndex()], name, "color");
	}

	public int getColorId(int resId) {
		return getColorId(findColorName(resId));
	}

	/**
	 * The skin name of a drawable id is its resource name.
	 */
	public String findResourceName(int resId) {
		// getResourceEntryName throws Resources.NotFoundException for an unknown id.
		return mResources.getResourceEntryName(resId);
	}

	/**
	 * The skin name of a color id is its resource name.
	 */
	public String findColorName(int resId) {
		return mResources.getResourceEntryName(resId);
	}

	/**
	 * A table key wins over a resource of the same name. Only a name that is not a key is looked
	 * up as a resource of the given type in this package.
	 */
	private int lookup(HashMap<String, Integer> table, String name, String type) {
		Integer id = table.get(name);
		if (id != null) {
			return id;
		}
		int resId = mResources.getIdentifier(name, type, mPackageName);
		if (resId == 0) {
			LogUtil.w("no " + type + " for skin name " + name);
		}
		return resId;
	}

	/**
	 * Builds a state list of the current skin's images; a null or empty name leaves its state out.
	 */
	public StateListDrawable getStateListDrawable(Context context, String normalImg, String pressedImg,
			String disabledImg, String disabledPressedImg) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the most specific sets come
		// first and the empty set, which matches anything, comes last. For example, a pressed,
		// disabled view matches the first entry before the disabled-only one.
		addState(context, drawable, new int[] { -android.R.attr.state_enabled, android.R.attr.state_pressed }, disabledPressedImg);
		addState(context, drawable, new int[] { -android.R.attr.state_enabled }, disabledImg);
		addState(context, drawable, new int[] { android.R.attr.state_pressed }, pressedImg);
		addState(context, drawable, new int[] {}, normalImg);
		return drawable;
	}

	private void addState(Context context, StateListDrawable drawable, int[] state, String name) {
		if (!TextUtils.isEmpty(name)) {
			// A name that resolves to 0 makes getDrawable throw Resources.NotFoundException.
			drawable.addState(state, context.getResources().getDrawable(getDrawableId(name)));
		}
	}

	/**
	 * Builds a progress track: the background image with the progress image clipped from the left
	 * over it, under the layer ids ProgressBar looks for.
	 */
	public LayerDrawable getLayerDrawable(Context context, String background, String progress) {
		Resources res = context.getResources();
		Drawable bg = res.getDrawable(getDrawableId(background));
		// ProgressBar sets this layer's level, and the ClipDrawable shows that share of the image
		// from the left.
		Drawable pg = new ClipDrawable(res.getDrawable(getDrawableId(progress)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		LayerDrawable drawable = new LayerDrawable(new Drawable[] { bg, pg });
		// ProgressBar finds its layers by these ids.
		drawable.setId(0, android.R.id.background);
		drawable.setId(1, android.R.id.progress);
		return drawable;
	}
}
