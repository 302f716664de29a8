package com.ts.social;

/**
 * Told whether the user agreed to personalized ads.
 */
public interface listnerConsent {
	/**
	 * true means the user agreed to personalized ads; false, declined.
	 */
	void UserResponse(boolean response);
}
