/*
 * Builds SOAP 1.1 envelopes that post a chat message and fetch the latest messages, hands each one
 * to the inherited getData with a SAX handler, and collects the reply. Both request methods write
 * the whole envelope into the inherited xmldata field before calling getData, so that field must
 * be set first. username and password go into an AuthenticationHeader on every request, and
 * username also serves as the userid of a new message. The nested handler turns each message
 * element of a reply into a message object appended to listMessage, and copies status and error
 * into inherited fields.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TiddaMessages extends TiddaService {
	
	public String username = "";
	public String password = "";
	/**
	 * Message being filled while a reply is parsed; replaced at each message start tag and
	 * appended to listMessage at its end tag.
	 */
	public message currentMsg;
	
	/**
	 * Nothing here clears this list, so messages from repeated getMessages calls accumulate.
	 */
	public List<message> listMessage = new ArrayList<message>();
	
	public TiddaMessages() {
		super("s.gameserver.example","/messages.asmx");
	}
	
	class parseHandlerMessage extends ParseHandler{

		public void startElement(String uri, String localName, String qName,
				Attributes attributes)
		throws SAXException {
			// Clearing the shared text buffer at each leaf start tag keeps text from an earlier
			// element out of this element's value.
			if( 
				(localName.equals("status")) ||
				(localName.equals("error")) ||	
				(localName.equals("name")) ||
				(localName.equals("userid")) ||
				(localName.equals("threadid")) ||
				(localName.equals("msg"))
			){
				parseDataSet.resetsllExtractedString();
			}
			if(localName.equals("message")){
				currentMsg = new message();
			}
		
		}

		
		public void endElement(String uri, String localName, String qName) throws SAXException {

			if (localName.equals("status")) {
				status = parseDataSet.getsllExtractedString();
			} else if (localName.equals("error")) {
				error = parseDataSet.getsllExtractedString();
			} else if (localName.equals("message")) {
				listMessage.add(currentMsg);
			} else if (localName.equals("name")) {
				   // Leaf values are written to currentMsg, which only a message start tag sets,
				   // so these elements are expected inside a message element.
				   currentMsg.name = parseDataSet.getsllExtractedString();
			} else if (localName.equals("threadid")) {
				   currentMsg.threadid = parseDataSet.getsllExtractedString();
			} else if (localName.equals("userid")) {
				   currentMsg.userid = parseDataSet.getsllExtractedString();
			} else if (localName.equals("msg")) {
				   currentMsg.msg = parseDataSet.getsllExtractedString();
			}
		}
	}
	
	// Escapes text placed into the SOAP envelope; null stays null
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The & is replaced first, because otherwise the & of each entity added later would be
		// escaped again; for example a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	public void createMessage( final String game,final int type,final String threadId,final String msg)
	{
		try{
			// The sender's userid is taken from username rather than from a parameter; the int
			// type is inserted as-is, while every string goes through escapeXml.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>" + escapeXml(username) + "</Username><Password>" + escapeXml(password) + "</Password>" +
					"</AuthenticationHeader></soap:Header>" +
					"<soap:Body><createMessage xmlns=\"http://tempuri.org/\">" +
					"<game>"+ escapeXml(game) + "</game>" +
					"<type>"+ type + "</type>" +
					"<threadid>"+ escapeXml(threadId) + "</threadid>" +
					"<userid>"+ escapeXml(username) + "</userid>" +
					"<msg>"+escapeXml(msg)+"</msg></createMessage>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			getData(new parseHandlerMethodSucess(),"createMessage");
		}catch(Exception e){}
	}
	
	public void getMessages( final String game,final int type,final int threadId,final int index,final int count)
	{
		try{
			// threadId, index and count are ints, so only game and the credentials need escaping.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>" + escapeXml(username) + "</Username><Password>" + escapeXml(password) + "</Password>" +
					"</AuthenticationHeader></soap:Header>" +
					"<soap:Body><getLatestMessage xmlns=\"http://tempuri.org/\">" +
					"<game>"+ escapeXml(game) + "</game>" +
					"<type>"+ type + "</type>" +
					"<threadid>"+ threadId + "</threadid>" +
					"<index>"+ index + "</index>" +
					"<count>"+ count + "</count></getLatestMessage>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			// Parsed messages reach listMessage through currentMsg, one per message element in the
			// reply.
			getData(new parseHandlerMessage(),"getLatestMessage");
		}catch(Exception e){}
	}
	
	 /**
	  * Plain holder for one parsed message; every field is the string text read from the reply.
	  */
	 public class message {
		 public String name;
		 public String threadid;
		 public String userid;
		 public String msg;
	 }
}
