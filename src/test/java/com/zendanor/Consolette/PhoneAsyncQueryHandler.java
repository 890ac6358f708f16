package com.zendanor.Consolette;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * Part of the host (GUIDE.md, "Robolectric does less than a phone"): Robolectric's own shadow
 * runs an AsyncQueryHandler's query at once, inside startQuery, where a phone runs it on a worker
 * thread and answers later on the caller's looper. Named in robolectric.properties, this shadow
 * replaces Robolectric's and lets AsyncQueryHandler's own code run, as on a phone.
 */
@Implements(AsyncQueryHandler.class)
public class PhoneAsyncQueryHandler {
}
