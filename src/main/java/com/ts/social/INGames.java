package com.ts.social;

import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * The game's side of the multiplayer services: fed with each element of the game data as it is
 * parsed (SOAP) or with the whole data object (REST), then asked to act on what it received.
 */
public interface INGames {
	/**
	 * The REST service hands over the whole data object here.
	 */
	boolean gameDataReceived(JSONObject jRecvData);

	boolean messageReceived();

	/**
	 * parseDataSet holds the text collected for the current element.
	 */
	void xmlStartElement(TiddaService.ParseDataSet parseDataSet, String uri, String localName, String qName,
			Attributes attributes);

	void xmlEndElement(TiddaService.ParseDataSet parseDataSet, String uri, String localName, String qName);
}
