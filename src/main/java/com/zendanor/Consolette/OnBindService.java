/*
 * Declares the single callback, onBindCompleted, for binding completion.
 */
package com.zendanor.Consolette;

public interface OnBindService {
	
	public void onBindCompleted();
}
