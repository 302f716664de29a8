/*
 * Sends JSON POST requests to REST paths under "/NG.svc/Rest" to join or leave a game, list rooms
 * and tables, broadcast data, and fetch or wait for game data. Each method builds a JSONObject,
 * stores its text in the inherited jsonData field, then calls executePostRequest with the path, so
 * jsonData must be set just before each request. The two listing methods clear and refill the
 * public lists and, on any exception, set the inherited status and error. Game data goes to the
 * static interfaceNPGame callback, and the other methods swallow their exceptions.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NGService extends TiddaRestService {
	
	public static String strHost = "s.service.example";
	public static String app = "YOUR_APP_ID";
	/**
	 * Static, so one callback is shared by every NGService instance; it receives the response
	 * object from getGameData and waitForData.
	 */
	public static INGames interfaceNPGame=null;
	public static int CurrentParsingMethod=0;
	
	/**
	 * These are inner (non-static) classes, so code outside this class needs an NGService instance
	 * to create them.
	 */
	public class game{
		public String gameid;
		public String name;
		public int players;
	}
	
	public class player{
		public String pid;
		public String name;
	}
	
	public class room{
		public String rid;
		public String name;
		public String limit;
		/**
		 * Keeps "0" until getRooms overwrites it with the response's "pl" count as text, e.g. pl 4
		 * becomes "4".
		 */
		public String tables="0";
	}
	
	public class roomGames{
		public String gid;
		public String name;
		public String limit;
		public String players="0";
		public String lastActivity ="";
	}
	
	/**
	 * Each listing call clears its list first, so a list holds only the latest response.
	 */
	public List<room> listRooms = new ArrayList<>();
	public List<roomGames> listRoomGames = new ArrayList<>();
	public List<game> listGames = new ArrayList<>();
	public List<player> listPlayers = new ArrayList<>();

	private String user="YOUR_USERNAME";
	private String pass="YOUR_PASSWORD";

	public String data="";
	public String pidfrom="";
	
	public NGService(){

		// The user and pass initialisers run after super() returns, so they already hold their
		// values when copied into the inherited credentials below.
		super(strHost);
		username = user;
		password = pass;
	}

	/**
	 * Errors are caught here; a request that fails leaves status "error" for the caller.
	 */
	public void join(String gid, String pid, String name){
		try{
			JSONObject joData = new JSONObject();
			try {
				joData.put("pid", pid);
				joData.put("name", name);
				joData.put("gid", gid);
				joData.put("appid", app);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The body travels through the shared jsonData field, so a call on this instance from
			// another thread in between could replace it before the request is sent.
			jsonData = joData.toString();
			executePostRequest("/NG.svc/Rest/join");
		}catch(Exception e){
		}
	}

	public void unjoin(String gid, String pid){
		try{
			JSONObject joData = new JSONObject();
			try {
				joData.put("pid", pid);
				joData.put("gid", gid);
				joData.put("appid", app);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData = joData.toString();
			executePostRequest("/NG.svc/Rest/unjoin");
		}catch(Exception e){
		}
	}

	/**
	 * Fills listRooms from the "rooms" array; a missing key throws, leaves the list holding
	 * only the rooms parsed before the failure, and sets status "error".
	 */
	public void getRooms(String id){
		// Cleared before the request, so a failed request leaves the list empty.
		listRooms.clear();
		try{
			JSONObject joData = new JSONObject();
			try {
				joData.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData = joData.toString();
			JSONObject obj = executePostRequest("/NG.svc/Rest/rooms");
			if(obj!=null){
				JSONArray rooms = obj.getJSONArray("rooms");
				if(rooms!=null){
					for (int i = 0; i < rooms.length(); i++) {
						JSONObject jsonObject = rooms.getJSONObject(i);
						if(jsonObject!=null){
							room r= new room();
							r.name = jsonObject.getString("name");
							r.rid = jsonObject.getString("rid");
							r.limit = jsonObject.getString("joinlimit");
							// The count is read as an int and stored as text; a non-numeric value
							// throws and ends the loop.
							r.tables = ""+jsonObject.getInt("pl");
							listRooms.add(r);
						}
					}
				}
			}

		}catch(Exception e){
			status = "error";
			error = e.getMessage();
		}
	}

	/**
	 * Fills listRoomGames from the "games" array; every entry needs name, gid, joinlimit, pl and
	 * act, or parsing stops there and status is "error".
	 */
	public void getRoomGames(String id){
		listRoomGames.clear();
		try{
			JSONObject joData = new JSONObject();
			try {
				joData.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData = joData.toString();
			// The table listing comes from the "tables" path and its "games" array.
			JSONObject obj = executePostRequest("/NG.svc/Rest/tables");
			if(obj!=null){
				JSONArray games = obj.getJSONArray("games");
				if(games!=null){
					for (int i = 0; i < games.length(); i++) {
						JSONObject jsonObject = games.getJSONObject(i);
						if(jsonObject!=null){
							roomGames r= new roomGames();
							r.name = jsonObject.getString("name");
							r.gid = jsonObject.getString("gid");
							r.limit = jsonObject.getString("joinlimit");
							r.players = ""+jsonObject.getInt("pl");
							// The "act" value is stored exactly as the response gives it.
							r.lastActivity = jsonObject.getString("act");
							listRoomGames.add(r);
						}
					}
				}
			}

		}catch(Exception e){
			status = "error";
			error = e.getMessage();
		}
	}
	
	public void Broadcast(String gid, String pid, String data, int np){
		try{
			JSONObject joData = new JSONObject();
			try {
				joData.put("appid", app);
				joData.put("gid", gid);
				joData.put("pid", pid);
				joData.put("data", data);
				// np is sent as a JSON number, the other fields as strings.
				joData.put("np", np);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData = joData.toString();
			executePostRequest("/NG.svc/Rest/broadcast");
		}catch(Exception e){
		}
	}
	
	/**
	 * The appid comes from the caller here, not from the static app field.
	 */
	public void getGameData(String appid, String gid){
		try{
			JSONObject joData = new JSONObject();
			try {
				joData.put("appid", appid);
				joData.put("gid", gid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData = joData.toString();
			JSONObject obj= executePostRequest("/NG.svc/Rest/game");
			
			// The callback fires only when a listener is set and status reads "success", ignoring
			// case; otherwise the response is dropped.
			if(interfaceNPGame!=null && status.compareToIgnoreCase("success")==0){
				interfaceNPGame.gameDataReceived(obj);
			}
		}catch(Exception e){
		}
	}
	
	
	public void waitForData(String gid, String pid){
		try{
			JSONObject joData = new JSONObject();
			try {
				joData.put("appid", app);
				joData.put("gid", gid);
				joData.put("pid", pid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData = joData.toString();
			// Same delivery as getGameData, but appid comes from the static app field and the
			// player's pid is sent too.
			JSONObject obj = executePostRequest("/NG.svc/Rest/wait");
			if(interfaceNPGame!=null && status.compareToIgnoreCase("success")==0){
				interfaceNPGame.gameDataReceived(obj);
			}
		}catch(Exception e){
		}
	}
}
