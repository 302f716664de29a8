/*
 * Static app-wide settings; dbPath is built once from dbName at class load, so later changes to
 * dbName do not reach it.
 */
package com.ts.plus;

public class Utility {

	public static String adURL = "http://www.ad.gamestudio.example/ads.aspx?type=2&id=vidpok";
	public static int DownloadStore = 1;
	public static String supportID = "227145";
	public static String gameName = "ninja";
	public static String dbName = "score1.sqlite";
	public static String dbPath = "/data/data/com.ts.ninja/databases/"	+ dbName;
}
