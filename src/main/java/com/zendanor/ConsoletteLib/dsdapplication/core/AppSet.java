/*
 * Three accessors for path format strings for control targets, status requests and device
 * information; each returns null.
 */
package com.zendanor.ConsoletteLib.dsdapplication.core;

public class AppSet {
	public String controlTargetPathFormat() {
		return null;
	}
	public String requestStatusPathFormat() {
		return null;
	}
	public String deviceInformationPathFormat() {
		return null;
	}
}
