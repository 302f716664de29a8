/*
 * Builds SOAP envelopes for a game score service and passes each one to the inherited getData,
 * together with a response handler and the SOAP method name. Each public method fills xmldata with
 * an authentication header and its escaped arguments, then calls getData. The chosen nested
 * handler receives SAX start and end element events and writes what it reads into this object's
 * fields: status, error, rank, score, settings, listScore and listRank. Callers read those fields
 * after the method returns, so one instance holds the latest call's results, and nothing in this
 * class clears the two lists. Each method catches and drops every exception.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TiddaScore extends TiddaService {

	/**
	 * Appended to by parseHandlerChallengeRank at each chrank end; nothing in this class clears
	 * it.
	 */
	public List<ChallengeRank> listRank = new ArrayList<ChallengeRank>();
	/**
	 * Created when a chrank element opens and filled by the rank and chno elements that follow,
	 * before it is added to listRank.
	 */
	ChallengeRank currentRank;

	/**
	 * Replaced with a new object at each plscore start so every listScore entry is distinct;
	 * without that, every entry would be the same object holding the last row.
	 */
	public score currentScore = new score();
	/**
	 * Rows from getTopScorer and getChallengeTopScorer accumulate here across calls.
	 */
	public List<score> listScore = new ArrayList<score>();

	/**
	 * Raw text of the last rank element from getMyRank.
	 */
	public String rank = "";
	/**
	 * Text of the scr element, written by both recoverScore and updatePassword because they share
	 * parseHandlerScoreRecover.
	 */
	public String score = "";
	/**
	 * Text of the onoff element from adStatus.
	 */
	public String settings = "";

	public class ChallengeRank {
		public String rank;
		public int chNO;

	}

	/**
	 * The String field score and this nested class score share a name; Java keeps them apart
	 * because one is a type and the other a variable.
	 */
	public class score {

		public float score = 0;
		public String player = "";
		public String city = "";
		public String country = "";

	}

	public TiddaScore() {
		// Hands TiddaService a fixed host and path; setServiceName later overwrites the inherited
		// service field.
		super("scores.example","/gameservice.asmx");
	}
	
	public void setServiceName(String service)
	{
		this.service=service;
	}

	// Escapes XML special characters in values inserted into the SOAP body.
	private static String escapeXml(String value) {
		// A null value returns null, and string concatenation then writes the four letters null
		// into the envelope.
		if (value == null)
			return null;
		// & must be replaced first, otherwise the & in an &lt; produced by a later step would
		// itself become &amp;lt;; for example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Requests the settings for appName; afterwards settings holds the onoff text, and status and
	 * error hold the reply's status.
	 */
	public void adStatus(String appName) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">"
							+ "YOUR_USERNAME"
							+ "</Username><Password xsi:type=\"xsd:string\">"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getSettings xmlns=\"http://tempuri.org/\"><name xsi:type=\"xsd:string\">"
							+ escapeXml(appName) + "</name></getSettings></soap:Body></soap:Envelope>";
			// The second argument names the SOAP method, and every method here passes the same
			// name as the element it placed in the envelope body.
			getData(new parseHandlerSettings(), "getSettings");
		} catch (Exception ex) {

		}
	}

	/**
	 * asc and time are sent as asc and report; the result lands in rank as the raw text of the
	 * rank element, not as a number.
	 */
	public void getMyRank(String devId, String game, int asc, String time) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">"
							+ "YOUR_USERNAME"
							+ "</Username><Password xsi:type=\"xsd:string\">"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getRank1 xmlns=\"http://tempuri.org/\"><devID xsi:type=\"xsd:string\">"
							+ escapeXml(devId)
							+ "</devID><game xsi:type=\"xsd:string\">"
							+ escapeXml(game)
							+ "</game><asc xsi:type=\"xsd:int\">"
							+ asc
							+ "</asc><report xsi:type=\"xsd:string\">"
							+ escapeXml(time) + "</report></getRank1></soap:Body></soap:Envelope>";
			getData(new parseHandlerMyRank(), "getRank1");
		} catch (Exception ex) {

		}
	}

	/**
	 * state is sent in the city element; the float score is written in Java's default float text,
	 * so 12.5f becomes 12.5 and a value such as 1.0E10f keeps its exponent form.
	 */
	public void updateScore(String devId, String game, String playerName,
			float score, String state, String country) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">"
							+ "YOUR_USERNAME"
							+ "</Username><Password xsi:type=\"xsd:string\">"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><updateScoreDevid xmlns=\"http://tempuri.org/\"><devID xsi:type=\"xsd:string\">"
							+ escapeXml(devId)
							+ "</devID><player xsi:type=\"xsd:string\">"
							+ escapeXml(playerName)
							+ "</player><game xsi:type=\"xsd:string\">"
							+ escapeXml(game)
							+ "</game><score xsi:type=\"float\">"
							+ score
							+ "</score><city xsi:type=\"xsd:string\">"
							+ escapeXml(state)
							+ "</city><country xsi:type=\"xsd:string\">"
							+ escapeXml(country)
							+ "</country></updateScoreDevid></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "updateScoreDevid");
		} catch (Exception ex) {

		}
	}

	/**
	 * game is sent as name and top as count; each returned plscore row is appended to listScore
	 * after any rows from earlier calls.
	 */
	public void getTopScorer(String game, int top, int asc, String time) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">"
							+ "YOUR_USERNAME"
							+ "</Username><Password xsi:type=\"xsd:string\">"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getTopScorer1 xmlns=\"http://tempuri.org/\"><name xsi:type=\"xsd:string\">"
							+ escapeXml(game)
							+ "</name><count xsi:type=\"xsd:int\">"
							+ top
							+ "</count><asc xsi:type=\"xsd:int\">"
							+ asc
							+ "</asc><report xsi:type=\"xsd:string\">"
							+ escapeXml(time)
							+ "</report></getTopScorer1></soap:Body></soap:Envelope>";
			getData(new parseHandlerTopScore(), "getTopScorer1");
		} catch (Exception ex) {

		}
	}

	/**
	 * The reply's scr text is stored in the String field score, not in currentScore or listScore.
	 */
	public void recoverScore(String game, String Devid, String passwordmode) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">"
							+ "YOUR_USERNAME"
							+ "</Username><Password xsi:type=\"xsd:string\">"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getScore xmlns=\"http://tempuri.org/\"><game xsi:type=\"xsd:string\">"
							+ escapeXml(game)
							+ "</game><devID xsi:type=\"xsd:int\">"
							+ escapeXml(Devid)
							+ "</devID><passwd xsi:type=\"xsd:string\">"
							+ escapeXml(passwordmode)
							+ "</passwd></getScore></soap:Body></soap:Envelope>";
			getData(new parseHandlerScoreRecover(), "getScore");
		} catch (Exception ex) {

		}
	}

	/**
	 * Reuses parseHandlerScoreRecover, so an scr element in this reply also overwrites score.
	 */
	public void updatePassword(String game, String Devid, String passwordmode) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">"
							+ "YOUR_USERNAME"
							+ "</Username><Password xsi:type=\"xsd:string\">"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><updatePasswd xmlns=\"http://tempuri.org/\"><game xsi:type=\"xsd:string\">"
							+ escapeXml(game)
							+ "</game><devID xsi:type=\"xsd:int\">"
							+ escapeXml(Devid)
							+ "</devID><passwd xsi:type=\"xsd:string\">"
							+ escapeXml(passwordmode)
							+ "</passwd></updatePasswd></soap:Body></soap:Envelope>";
			getData(new parseHandlerScoreRecover(), "updatePasswd");
		} catch (Exception ex) {

		}
	}

	/**
	 * Sends the same values as updateScore plus chNo as text; here the body elements carry no
	 * xsi:type attributes.
	 */
	public void updateChallengeScore(String devId, String game,
			String playerName, float score, String state, String country,
			String chNo) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">"
							+ "YOUR_USERNAME"
							+ "</Username><Password xsi:type=\"xsd:string\">"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><updateChallengeScore xmlns=\"http://tempuri.org/\"><devID>"
							+ escapeXml(devId)
							+ "</devID><player>"
							+ escapeXml(playerName)
							+ "</player><game>"
							+ escapeXml(game)
							+ "</game><score>"
							+ score
							+ "</score><city>"
							+ escapeXml(state)
							+ "</city><country>"
							+ escapeXml(country)
							+ "</country><chNo>"
							+ escapeXml(chNo)
							+ "</chNo></updateChallengeScore></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "updateChallengeScore");
		} catch (Exception ex) {

		}
	}

	/**
	 * chNo, top and asc are written as decimal text; rows go to the same listScore as
	 * getTopScorer's, so calling both mixes their rows unless the caller clears the list.
	 */
	public void getChallengeTopScorer(String game, int top, int asc, short chNo) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
							+ "YOUR_USERNAME"
							+ "</Username><Password>"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getChallengeTopScorer xmlns=\"http://tempuri.org/\"><name>"
							+ escapeXml(game) + "</name><count>" + top + "</count><asc>" + asc + "</asc><chNo>" + chNo
							+ "</chNo></getChallengeTopScorer></soap:Body></soap:Envelope>";
			getData(new parseHandlerTopScore(), "getChallengeTopScorer");
		} catch (Exception ex) {

		}
	}

	/**
	 * Results arrive as chrank entries appended to listRank, one ChallengeRank per entry, rather
	 * than in rank.
	 */
	public void getMyChallengeRank(String devId, String game, int asc,
			String time) {
		try {
			xmldata =
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
							+ "YOUR_USERNAME"
							+ "</Username><Password>"
							+ "YOUR_PASSWORD"
							+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getChallengeRank xmlns=\"http://tempuri.org/\"><devID>"
							+ escapeXml(devId) + "</devID><game>" + escapeXml(game) + "</game><asc>" + asc + "</asc><report>" + escapeXml(time)
							+ "</report></getChallengeRank></soap:Body></soap:Envelope>";
			getData(new parseHandlerChallengeRank(), "getChallengeRank");
		} catch (Exception ex) {

		}
	}

	/**
	 * Expects each rank and chno inside a chrank element, because their end events write into
	 * currentRank, which only a chrank start creates.
	 */
	class parseHandlerChallengeRank extends TiddaService.ParseHandler {
		@Override
		public void startElement(String nameSpace, String localName,
				String title, Attributes attributes) throws SAXException {
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("rank") || localName.equals("chno")) {
				// Each tracked element gets a reset call at its start and a get call at its end;
				// every handler below follows the same pairing.
				parseDataSet.resetsllExtractedString();
			}
			if (localName.equals("chrank")) {
				currentRank = new ChallengeRank();
			}

		}

		@Override
		public void endElement(String nameSpace, String localName, String title)
				throws SAXException {
			if (localName.equals("status")) {
				status = parseDataSet.getsllExtractedString();
			} else if (localName.equals("error")) {
				error = parseDataSet.getsllExtractedString();
			} else if (localName.equals("chrank")) {
				listRank.add(currentRank);
			} else if (localName.equals("rank")) {
				currentRank.rank = parseDataSet.getsllExtractedString();
			} else if (localName.equals("chno")) {
				// The chno text must be an integer string: Integer.parseInt accepts 3 but throws
				// NumberFormatException on 3.0.
				currentRank.chNO = Integer.parseInt(parseDataSet.getsllExtractedString());
			}
		}
	}

	/**
	 * Used by both getTopScorer and getChallengeTopScorer; each plscore element becomes one score
	 * entry in listScore.
	 */
	class parseHandlerTopScore extends TiddaService.ParseHandler {
		@Override
		public void startElement(String nameSpace, String localName,
				String title, Attributes attributes) throws SAXException {
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("player") || localName.equals("score")
					|| localName.equals("city") || localName.equals("country")) {
				parseDataSet.resetsllExtractedString();
			} else if (localName.equals("plscore")) {
				currentScore = new score();
			}

		}

		@Override
		public void endElement(String nameSpace, String localName, String title)
				throws SAXException {
			if (localName.equals("plscore")) {
				listScore.add(currentScore);
			} else if (localName.equals("score")) {
				// The XML element score holds the number; its end parses into currentScore.score,
				// not into the String field score.
				String tmp = parseDataSet.getsllExtractedString();
				currentScore.score = Float.parseFloat(tmp);
			} else if (localName.equals("player")) {
				currentScore.player = parseDataSet.getsllExtractedString();
			} else if (localName.equals("city")) {
				currentScore.city = parseDataSet.getsllExtractedString();
			} else if (localName.equals("country")) {
				currentScore.country = parseDataSet.getsllExtractedString();
			} else if (localName.equals("status")) {
				status = parseDataSet.getsllExtractedString();
			} else if (localName.equals("error")) {
				error = parseDataSet.getsllExtractedString();
			}
		}
	}

	/**
	 * Tracks only status, error and onoff, and stores the onoff text unchanged in settings.
	 */
	class parseHandlerSettings extends TiddaService.ParseHandler {
		@Override
		public void startElement(String nameSpace, String localName,
				String title, Attributes attributes) throws SAXException {
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("onoff")) {
				parseDataSet.resetsllExtractedString();
			}
		}

		@Override
		public void endElement(String nameSpace, String localName, String title)
				throws SAXException {
			if (localName.equals("status")) {
				status = parseDataSet.getsllExtractedString();
			} else if (localName.equals("error")) {
				error = parseDataSet.getsllExtractedString();
			} else if (localName.equals("onoff")) {
				settings = parseDataSet.getsllExtractedString();
			}
		}
	}

	/**
	 * rank is kept as text; if a reply holds several rank elements, the last one wins.
	 */
	class parseHandlerMyRank extends TiddaService.ParseHandler {
		@Override
		public void startElement(String nameSpace, String localName,
				String title, Attributes attributes) throws SAXException {
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("rank")) {
				parseDataSet.resetsllExtractedString();
			}

		}

		@Override
		public void endElement(String nameSpace, String localName, String title)
				throws SAXException {
			if (localName.equals("status")) {
				status = parseDataSet.getsllExtractedString();
			} else if (localName.equals("error")) {
				error = parseDataSet.getsllExtractedString();
			} else if (localName.equals("rank")) {
				rank = parseDataSet.getsllExtractedString();
			}
		}
	}

	/**
	 * Shared by recoverScore and updatePassword; each scr end overwrites score, so the last scr in
	 * the reply wins.
	 */
	class parseHandlerScoreRecover extends TiddaService.ParseHandler {
		@Override
		public void startElement(String nameSpace, String localName,
				String title, Attributes attributes) throws SAXException {
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("scr")) {
				parseDataSet.resetsllExtractedString();
			}
		}

		@Override
		public void endElement(String nameSpace, String localName, String title)
				throws SAXException {
			if (localName.equals("scr")) {
				score = parseDataSet.getsllExtractedString();
			} else if (localName.equals("status")) {
				status = parseDataSet.getsllExtractedString();
			} else if (localName.equals("error")) {
				error = parseDataSet.getsllExtractedString();
			}
		}
	}

}
