/*
 * Shared notification name keys for booting and for the start and end of networking.
 */
package com.zendanor.ConsoletteLib.dsdapplication;

public interface DSDNotificationKey {
	public String kDSDBooting = "DSDBooting";
	public String kDSDBeginNetwork = "DSDBeginNetwork";
	public String kDSDEndNetwork = "DSDEndNetwork";
}
