/*
 * Declares no members of its own; it only extends MediaLibraryScreenCommon.
 */
package com.zendanor.Consolette.medialibrary;

public interface ContentScreenCommon extends MediaLibraryScreenCommon {
}
