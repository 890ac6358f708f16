/*
 * Callbacks an adapter fires just before and after applying an async query result.
 */
package com.zendanor.Consolette.medialibrary;

public interface AsyncQueryListener {
    void onQueryBegin(boolean changed);
    void onQueryFinished();
}
