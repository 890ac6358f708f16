/*
 * Shadows Activity so that showDialog(int, Bundle) and removeDialog run Android's own code rather
 * than Robolectric's versions. Each override calls the same method through a reflector on
 * realActivity, the activity this shadow is attached to. The reflector's @Direct methods reach the
 * framework implementation, which also keeps the call from coming back into this shadow.
 */
package com.zendanor.Consolette;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity.showDialog(int, Bundle) calls onCreateDialog(int) and drops the Bundle,
 * where a phone calls onCreateDialog(int, Bundle): ActivityEx builds every alert from that Bundle,
 * so under Robolectric alone no alert ever shows. This shadow lets Android's own showDialog run,
 * and its removeDialog, which Robolectric's map of shown dialogs would otherwise stand in for.
 * Named in robolectric.properties, so every test class (and the start) has it.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// The framework's boolean result is passed back unchanged.
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(ActivityReflector.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
