package com.ts.social;

/**
 * Told by the login dialog whether a login succeeded, with the player id it returned.
 */
public interface ILoginUpdate {
	/**
	 * pid is the player id the login returned.
	 */
	void updateUserPassword(boolean bOk, String pid);
}
