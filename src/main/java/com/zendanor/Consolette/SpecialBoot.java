/*
 * A Boot variant with no content view or loading display; once boot has completed, doStart
 * registers both service callbacks and begins device search unless the app is still booting.
 */
package com.zendanor.Consolette;

import android.os.Bundle;

public class SpecialBoot extends Boot {

	public SpecialBoot() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	protected boolean isContentView() {

		return false;
	}

	@Override
	protected void dispStartLoading() {

	}

	@Override
	public void doStart() {

		if (isBootCompleted()) {
			mService.registerCallback(mAppCallback);
			mService.registerCallback(mDLNACallback);

			if (!mIsAppBooting) {
				startDeviceSearch();
			}
		}
	}
}
