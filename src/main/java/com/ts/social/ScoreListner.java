package com.ts.social;

import org.json.JSONObject;

/**
 * The game's side of the leaderboard: device id updates, rank changes and restored backups.
 */
public interface ScoreListner {
	void updateScore(String statusMsg);

	/**
	 * Told whether the score went in, with the rank reported.
	 */
	void rankUpdate(boolean bSubmitted, String rank);

	void rankImproved(String message);

	void restoreJson(JSONObject data);
}
