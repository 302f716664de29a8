package com.ts.social;

/**
 * A player at a multiplayer table.
 */
public class basePlayerInfo {
	/**
	 * Both start empty rather than null.
	 */
	public String pid = "";
	public String name = "";
}
