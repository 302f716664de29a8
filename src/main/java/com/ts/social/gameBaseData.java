package com.ts.social;

import java.util.ArrayList;
import java.util.List;

/**
 * The game state a multiplayer game keeps: its table, the chat message to send, and the players
 * seated and waiting. The first player seated is the moderator.
 */
public class gameBaseData {
	public String gameid = "";
	public String message = "";
	/**
	 * The moderator is listPlayers.get(0); players not yet seated are in listWaiting.
	 */
	public List<basePlayerInfo> listPlayers = new ArrayList<basePlayerInfo>();
	public List<basePlayerInfo> listWaiting = new ArrayList<basePlayerInfo>();
}
