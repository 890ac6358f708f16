/*
 * Applies one of the bundled font faces from the app's assets to a TextView. Each face is loaded
 * the first time it is requested and kept in a static field for every later call, and setTypeface
 * picks the face from an integer flag.
 */
package com.zendanor.Consolette.util;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil {

    public static final int FLAG_UNSET = 0;
    public static final int FLAG_BD = 1;
    public static final int FLAG_ROMAN = 2;
    public static final int FLAG_TTF = 3;

    private static final String BD
        = "fonts/HelveticaNeueLTW1G-Bd.otf";
    private static final String ROMAN
        = "fonts/HelveticaNeueLTW1G-Roman.otf";
    private static final String TTF
        = "fonts/HelveticaNeueLTW1G-Bd.otf";

    /**
     * Shared across all views; each face is created from the context of the first view that asks
     * for it and is never reset.
     */
    private static Typeface mTypefaceBd;
    private static Typeface mTypefaceRoman;
    private static Typeface mTypefaceTtf;

    public static void setTypefaceBd(TextView view) {
        if (mTypefaceBd == null) {
            mTypefaceBd = Typeface.createFromAsset(view.getContext().getAssets(), BD);
        }
        view.setTypeface(mTypefaceBd);
    }

    public static void setTypefaceRoman(TextView view) {
        if (mTypefaceRoman == null) {
            mTypefaceRoman = Typeface.createFromAsset(view.getContext().getAssets(), ROMAN);
        }
        view.setTypeface(mTypefaceRoman);
    }

    public static void setTypefaceTtf(TextView view) {
        if (mTypefaceTtf == null) {
            mTypefaceTtf = Typeface.createFromAsset(view.getContext().getAssets(), TTF);
        }
        view.setTypeface(mTypefaceTtf);
    }

    /**
     * FLAG_UNSET, or any other value not listed here, leaves the view's typeface unchanged.
     */
    public static void setTypeface(TextView view, int flag) {
        switch (flag) {
        case FLAG_BD:
            setTypefaceBd(view);
            break;
        case FLAG_ROMAN:
            setTypefaceRoman(view);
            break;
        case FLAG_TTF:
            setTypefaceTtf(view);
            break;
        }
    }

}
