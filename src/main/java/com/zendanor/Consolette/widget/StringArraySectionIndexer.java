/*
 * Turns per-section row counts into the first row of each section by a running sum, then answers
 * the SectionIndexer look-ups from that array: directly by index for a section, and by binary
 * search for a row. The given sections array is kept and returned as it is.
 */
package com.zendanor.Consolette.widget;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * SectionIndexer over a list whose rows come in sections: sections[i] is the text of section i
 * and counts[i] the number of its rows, in list order (the "sections" and "counts" extras of the
 * provider's section_headers query).
 * <br>
 * The counts come from a second query and may not match the list exactly, so both look-ups clamp
 * to a valid section and position instead of returning -1.
 */
public class StringArraySectionIndexer implements SectionIndexer {

	private final String[] mSections;
	/** mPositions[i] is the first row of section i. */
	private final int[] mPositions;

	/**
	 * counts needs at least as many entries as sections; counts [3, 2, 4] give mPositions [0, 3,
	 * 5].
	 */
	public StringArraySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mPositions = new int[sections.length];
		int position = 0;
		for (int i = 0; i < sections.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
	}

	/**
	 * @return the section texts, indexed by section.
	 */
	public String[] getSectionTexts() {
		return mSections;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * @return the first row of the section; a section past either end gives the first row of the
	 *         first or last section, and 0 when there are no sections.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (mPositions.length == 0) {
			return 0;
		}
		return mPositions[Math.max(0, Math.min(section, mPositions.length - 1))];
	}

	/**
	 * @return the section that contains the row; a row past the end belongs to the last section.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int index = Arrays.binarySearch(mPositions, position);
		// With mPositions [0, 3, 5], row 4 is not found and binarySearch returns -3, so the index
		// becomes 3 - 2 = 1; row 10 gives section 2.
		if (index < 0) {
			// Not a section start: the section before the insertion point holds it.
			index = -index - 2;
		}
		// A negative row or an empty indexer gives -1, which is clamped to section 0. A section
		// with no rows repeats a start value, and binarySearch may land on either copy.
		return Math.max(0, index);
	}
}
