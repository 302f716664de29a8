package com.ts.social;

/**
 * Told when a rewarded video has been watched to the end.
 */
public interface listnerCompleted {
	/**
	 * Called once the video has played to its end.
	 */
	void onAdEnd();
}
