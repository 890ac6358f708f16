/*
 * Checks that TextViewEx and ImageViewEx take their text colour and background from the resource
 * named in their skin attributes, and that they switch between that resource and its "w"
 * counterpart when the stored skin value changes. setSkin writes the same SharedPreferences key
 * that SkinOperation defines. The views are never rebuilt after a write, so every assertion relies
 * on the widgets reacting to the preference change itself.
 */
package com.zendanor.Consolette.skindb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.AttributeSet;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.TextViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skinned widgets follow the "skin" preference that ThemeSetting and Boot write. */
@RunWith(RobolectricTestRunner.class)
public class SkinDBTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Stores the skin value with apply(). The assertions that follow it expect the already built
	 * views to show the new skin.
	 */
	private void setSkin(int skin) {
		mContext.getSharedPreferences(SkinOperation.SKIN_OPTION, Context.MODE_PRIVATE).edit()
				.putInt(SkinOperation.KEY_SKIN, skin).apply();
	}

	private int background(ImageViewEx view) {
		// Compares the drawable resource id that Robolectric recorded when the background was
		// created, not the drawable's pixels.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void keyResolvesToTheSkinOneResourceAfterTheSwitch() {
		// One attribute set carries both skin attributes and is given to both views, and each view
		// reads the attribute it uses.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.skin_img, "bg_home").addAttribute(R.attr.text_color, "main_text").build();
		TextViewEx text = new TextViewEx(mContext, attrs);
		ImageViewEx image = new ImageViewEx(mContext, attrs);
		assertEquals(mContext.getColor(R.color.main_text), text.getCurrentTextColor());
		assertEquals(R.drawable.bg_home, background(image));

		// Under skin 1, "bg_home" resolves to bg_homew and "main_text" to main_textw. Skin 0
		// brings back the plain resources.
		setSkin(1);
		assertEquals(mContext.getColor(R.color.main_textw), text.getCurrentTextColor());
		assertEquals(R.drawable.bg_homew, background(image));

		setSkin(0);
		assertEquals(mContext.getColor(R.color.main_text), text.getCurrentTextColor());
		assertEquals(R.drawable.bg_home, background(image));
	}

	@Test
	public void plainNamesKeepTheirResourceAndIdsResolveThroughTheirName() {
		setSkin(1);
		ImageViewEx plain = new ImageViewEx(mContext, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.skin_img, "bg_loading_05").build());
		// bg_loading_05 stays the same resource under skin 1 here and under skin 0 below.
		assertEquals(R.drawable.bg_loading_05, background(plain));

		ImageViewEx byId = new ImageViewEx(mContext, null);
		// The id passed is the skin-0 resource, yet the skin-1 resource is shown, so ids go
		// through the same skin lookup as names.
		byId.setBackgroundResourceSkin(R.drawable.bg_home);
		TextViewEx text = new TextViewEx(mContext, null);
		text.setTextColorSkin(R.color.main_text);
		assertEquals(R.drawable.bg_homew, background(byId));
		assertEquals(mContext.getColor(R.color.main_textw), text.getCurrentTextColor());

		setSkin(0);
		assertEquals(R.drawable.bg_loading_05, background(plain));
		assertEquals(R.drawable.bg_home, background(byId));
		assertEquals(mContext.getColor(R.color.main_text), text.getCurrentTextColor());
	}
}
