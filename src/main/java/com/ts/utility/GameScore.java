/*
 * Sends score requests as hand-built SOAP envelopes over a raw HTTP/1.1 socket and parses the
 * replies with SAX into this object's fields. updateScore posts one score and getTopScorer fetches
 * a list. Both write the request and poll briefly, then read the reply through readReply until the
 * announced body has arrived. They then cut the XML body out by Content-Length and feed it to a
 * handler. The inner handlers are non-static, so they write straight into status, error,
 * currentScore and listScore of the enclosing instance. Failures end the call without throwing, so
 * callers read status to learn the outcome.
 */
package com.ts.utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GameScore {

	/**
	 * Stays empty until a reply containing a status element is parsed.
	 */
	public String status =""; 
	public String error=""; 
	/**
	 * One leaderboard row. It is a non-static inner class, so instances belong to an enclosing
	 * GameScore, as when the handler creates them.
	 */
	public class score
	{
		public float score = 0;
		public String player = "" ; 
		public String city="";
		public String country = ""; 
		
	}
	
	/**
	 * The row being filled by parseHandlerTopScorer. It is replaced on each plscore start tag and
	 * appended on the matching end tag.
	 */
	public score currentScore = new score();
	
	/**
	 * Rows are appended and never cleared here, so calling getTopScorer twice on one object
	 * collects the rows of both replies.
	 */
	public List<score> listScore=new ArrayList<score>();
	
	// Escapes XML special characters for use inside element text.
	private static String escapeXml(String value)
	{
		// A null value comes back as null, which string concatenation then writes as the text
		// null.
		if(value==null){
			return null;
		}
		// & must be replaced first, or the & inside the &lt; and &gt; it adds would be escaped a
		// second time. Quotes are left unchanged, which is enough for element text.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// Reads the reply until the body that Content-Length announces (in bytes) has come in
	private static String readReply(BufferedReader reader, char[] cbuf) throws java.io.IOException
	{
		StringBuilder sb = new StringBuilder();
		// When no Content-Length header or no blank line after it ever arrives, the loop runs
		// until read returns -1 at the end of the stream.
		for(int n; (n = reader.read(cbuf, 0, cbuf.length)) >= 0; ) {
			sb.append(cbuf, 0, n);
			int c = sb.indexOf("Content-Length:"), e = c < 0 ? -1 : sb.indexOf("\r\n\r\n", c);
			// c + 15 skips the 15 characters of "Content-Length:", the number runs to the next
			// carriage return, and trim drops the space. Bytes are counted rather than chars
			// because the header gives a byte length, and a non-ASCII char takes 2 to 4 bytes in
			// UTF-8. For example, with "Content-Length: 120", reading stops at the first chunk
			// that brings the body to 120 bytes.
			if(e >= 0 && sb.substring(e + 4).getBytes("UTF-8").length >= Integer.parseInt(sb.substring(c + 15, sb.indexOf("\r", c)).trim()))
				break;
		}
		return sb.toString();
	}
	
	/**
	 * Posts one score. location is sent in the city element and gameKey in the country element.
	 * Only status and error are taken from the reply.
	 */
	public void updateScore(String gameName, String playerName, float score, String location, String gameKey)
	{
		String soapRequest="",soapResponse =""; 

		try
		{
			// score is written in Java's default float format, for example 12.5f as 12.5.
			soapRequest="<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
       			 "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
       			 "<soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
       			 "<Username xsi:type=\"xsd:string\">USERNAME_PLACEHOLDER</Username>" +
       			 "<Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>" +
       			 "</AuthenticationHeader>" +
       			 "</soap:Header>" +
       			 "<soap:Body><updateScore xmlns=\"http://tempuri.org/\">" +
       			 "<player xsi:type=\"xsd:string\">"+escapeXml(playerName)+"</player>" +
       			 "<game xsi:type=\"xsd:string\">"+escapeXml(gameName)+"</game>" +
       			 "<score xsi:type=\"float\">"+score+"</score>" +
       			 "<city xsi:type=\"xsd:string\">"+escapeXml(location)+"</city>" +
       			 "<country xsi:type=\"xsd:string\">"+escapeXml(gameKey)+"</country>" +
       			 "</updateScore>" +
       			 "</soap:Body></soap:Envelope>";

			InetAddress serverAddr = InetAddress.getByName("www.scorehub.example");
			Socket socket = new Socket( serverAddr, 80);

			
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

			wr.write("POST /gameservice.asmx HTTP/1.1\r\n");
			wr.write("Host: scorehub.example\r\n");
			// Counts UTF-8 bytes, matching the writer's charset, rather than String length.
			// Otherwise a non-ASCII player name would announce the wrong body size.
			wr.write("Content-Length: " + soapRequest.getBytes("UTF-8").length + "\r\n");
			wr.write("Content-Type: text/xml; charset=\"utf-8\"\r\n");
			wr.write("SOAPAction: \"http://tempuri.org/updateScore\"\r\n");
			// The blank line ends the headers, and the body follows straight after it.
			wr.write("\r\n");
			wr.write(soapRequest);
			wr.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
			// poll a while, then let read block: it also sees a connection closed with no reply
			for(int w = 0; !reader.ready() && w < 10; w++) {
				Thread.sleep(200);
			}
			// This only sets the chunk size; readReply keeps reading until the body is complete.
			char []cbuf = new char[1024];
			soapResponse = readReply(reader, cbuf);
			socket.close();

			// Reads the Content-Length value again by hand. idx walks one char at a time from just
			// past the header name, and idx1 marks the position after the last space seen. At the
			// carriage return, the chars between them are parsed. For "Content-Length: 345\r",
			// idx1 becomes 16 and nLen is 345.
			String content_length = soapResponse.substring(soapResponse.indexOf("Content-Length:"));
			int idx = "Content-Length:".length() ;
			int idx1 = 0;
			while(true)
			{
				String chr = content_length.substring(idx++,idx);
				if(chr.compareToIgnoreCase("\r")==0)
				{
					// we have then length;
					int nLen = Integer.parseInt(content_length.substring(idx1,idx-1));

					int spos = soapResponse.indexOf("<?xml version=\"1.0\"");
					// The body starts at the XML declaration and runs for nLen chars, capped at
					// what was received so substring cannot run past the end.
					soapResponse = soapResponse.substring(spos,Math.min(spos+nLen, soapResponse.length()));
					// Turns escaped markup inside the reply into real tags, so elements such as
					// status reach the handler as elements and not as text.
					soapResponse = soapResponse.replaceAll("&lt;", "<");
					soapResponse = soapResponse.replaceAll("&gt;", ">");
					// Data is received start parsing
					try 
					{
						SAXParserFactory spf = SAXParserFactory.newInstance(); 
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						parseHandlerUpdateScore PHand = new parseHandlerUpdateScore();
						xr.setContentHandler(PHand);
						StringReader reader2 = new StringReader(soapResponse);
						xr.parse(new InputSource(reader2));
					}
					catch(Exception e)
					{
						Log.e("aa", "Error",e);
						return;
					}
					break;
				}
				else if(chr.compareTo(" ")==0)
				{
					idx1=idx;
				}
			}
		}
		catch(Exception e)
		{
			// error.
			return;
		}
	}
	
	/**
	 * Requests rows for gameKey, sending count and asc as ints. The parsed plscore rows are
	 * appended to listScore, and status and error are set as in updateScore.
	 */
	public void getTopScorer(String gameKey, int count, int asc)
	{
		String soapRequest="",soapResponse =""; 

		try
		{
			soapRequest="<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
       			 "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
       			 "<soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
       			 "<Username xsi:type=\"xsd:string\">USERNAME_PLACEHOLDER</Username>" +
       			 "<Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>" +
       			 "</AuthenticationHeader>" +
       			 "</soap:Header>" +
       			 "<soap:Body><getTopScorer xmlns=\"http://tempuri.org/\">" +
       			 "<name xsi:type=\"xsd:string\">"+escapeXml(gameKey)+"</name>" +
       			 "<count xsi:type=\"xsd:int\">"+count+"</count>" +
       			 "<asc xsi:type=\"xsd:int\">"+asc+"</asc>" +
       			 "</getTopScorer>" +
       			 "</soap:Body></soap:Envelope>";
			
			InetAddress serverAddr = InetAddress.getByName("www.scorehub.example");
			Socket socket = new Socket( serverAddr, 80);

			
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

			wr.write("POST /gameservice.asmx HTTP/1.1\r\n");
			wr.write("Host: scorehub.example\r\n");
			wr.write("Content-Length: " + soapRequest.getBytes("UTF-8").length + "\r\n");
			wr.write("Content-Type: text/xml; charset=\"utf-8\"\r\n");
			wr.write("SOAPAction: \"http://tempuri.org/getTopScorer\"\r\n");
			wr.write("\r\n");
			wr.write(soapRequest);
			wr.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
			// poll a while, then let read block: it also sees a connection closed with no reply
			for(int w = 0; !reader.ready() && w < 10; w++) {
				Thread.sleep(200);
			}
			// This only sets the chunk size; the reading itself is the same as in updateScore.
			char []cbuf = new char[4096];
			soapResponse = readReply(reader, cbuf);
			socket.close();

			String content_length = soapResponse.substring(soapResponse.indexOf("Content-Length:"));
			int idx = "Content-Length:".length() ;
			int idx1 = 0;
			while(true)
			{
				String chr = content_length.substring(idx++,idx);
				if(chr.compareToIgnoreCase("\r")==0)
				{
					// we have then length;
					int nLen = Integer.parseInt(content_length.substring(idx1,idx-1));

					int spos = soapResponse.indexOf("<?xml version=\"1.0\"");
					soapResponse = soapResponse.substring(spos,Math.min(spos+nLen, soapResponse.length()));
					soapResponse = soapResponse.replaceAll("&lt;", "<");
					soapResponse = soapResponse.replaceAll("&gt;", ">");
					// Data is received start parsing
					try 
					{
						SAXParserFactory spf = SAXParserFactory.newInstance(); 
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						parseHandlerTopScorer PHand = new parseHandlerTopScorer();
						xr.setContentHandler(PHand);
						StringReader reader2 = new StringReader(soapResponse);
						xr.parse(new InputSource(reader2));
					}
					catch(Exception e)
					{
						Log.e("aa", "Error",e);
						return;
					}
					break;
				}
				else if(chr.compareTo(" ")==0)
				{
					idx1=idx;
				}
			}
		}
		catch(Exception e)
		{
			// error.
			return;
		}
	
	}
	
	/**
	 * Gathers element text through ParseDataSet. Start tags of value elements reset the buffer,
	 * characters passes text to it, and end tags copy the result into currentScore, status or
	 * error.
	 */
	class parseHandlerTopScorer extends DefaultHandler
	{  
	   private ParseDataSet sllParseDataSet = new ParseDataSet();

	   public ParseDataSet getParsedData() 
	   {
	      return this.sllParseDataSet;
	   }

	   @Override
	   public void startDocument() throws SAXException 
	   {
	      // A fresh buffer for each parsed document.
	      this.sllParseDataSet = new ParseDataSet();
	   }

	   /** Gets be called on opening tags like:
	    * <tag>
	    * Can provide attribute(s), when xml was like:
	    * <tag attribute="attributeValue">*/ 
	   @Override
	   public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
	   {
	      if(localName.equals("status")||localName.equals("error")||localName.equals("player")||localName.equals("score")||localName.equals("city")||localName.equals("country")) 
	      {
	         this.sllParseDataSet.resetsllExtractedString();
	      }
	      else if (localName.equals("plscore")) {
	    	  // Each plscore gets a new row, so a missing child element leaves its default value
	    	  // (score 0 or an empty string).
	    	  currentScore = new score(); 
	      }
	   }

	   /** Gets be called on closing tags like:
	    * </tag> */
	   @Override
	   public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	   {
	      if (localName.equals("plscore"))  
	      {
	         // The row is added on its closing tag, after its child elements have filled it.
	         listScore.add(currentScore);
	      }
		   else if (localName.equals("score"))  
		   {
		       String s = this.sllParseDataSet.getsllExtractedString();
		       // Float.parseFloat throws on text that is not a number. The exception stops the
		       // parse and reaches the catch in getTopScorer, which logs it and returns; rows
		       // added before that remain in listScore.
		       currentScore.score = Float.parseFloat(s);
		       return;
		   }
		   else if (localName.equals("player"))  
		   {
		       currentScore.player= this.sllParseDataSet.getsllExtractedString();
		       return;
		   }
		   else if (localName.equals("city"))  
		   {
		       currentScore.city= this.sllParseDataSet.getsllExtractedString();
		       return;
		   }
		   else if (localName.equals("country"))  
		   {
		       currentScore.country= this.sllParseDataSet.getsllExtractedString();
		       return;
		   }
	      else if(localName.equals("status"))
	      {
	         status = this.sllParseDataSet.getsllExtractedString();
	         return;
	      }
	      else if(localName.equals("error"))
	      {
	    	  error = this.sllParseDataSet.getsllExtractedString();
	         return;
	      }
	   }

	   @Override
	   public void characters(char[] ac, int i, int j) throws SAXException 
	   {
		   // SAX may deliver one element's text in several calls, and each piece is passed on as
		   // it arrives.
		   this.sllParseDataSet.setsllExtractedString(new String(ac, i, j));
	   }

	   @Override
	   public void endDocument() throws SAXException
	   { 
	      //nothing to do
	   }
	}
	
	/**
	 * Reads only status and error from the update reply; every other element is ignored.
	 */
	class parseHandlerUpdateScore extends DefaultHandler
	{  
	   private ParseDataSet sllParseDataSet = new ParseDataSet();

	   public ParseDataSet getParsedData() 
	   {
	      return this.sllParseDataSet;
	   }

	   @Override
	   public void startDocument() throws SAXException 
	   {
	      this.sllParseDataSet = new ParseDataSet();
	   }

	   /** Gets be called on opening tags like:
	    * <tag>
	    * Can provide attribute(s), when xml was like:
	    * <tag attribute="attributeValue">*/ 
	   @Override
	   public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
	   {
	      // The buffer is reset only at these two start tags, so text from other elements cannot
	      // leak into status or error.
	      if(localName.equals("status")||localName.equals("error")) 
	      {
	         this.sllParseDataSet.resetsllExtractedString();
	      }
	   }

	   /** Gets be called on closing tags like:
	    * </tag> */
	   @Override
	   public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	   {
	      if(localName.equals("status"))
	      {
	         status = this.sllParseDataSet.getsllExtractedString();
	         return;
	      }
	      else if(localName.equals("error"))
	      {
	    	  error = this.sllParseDataSet.getsllExtractedString();
	         return;
	      }
	   }

	   @Override
	   public void characters(char[] ac, int i, int j) throws SAXException 
	   {
		   this.sllParseDataSet.setsllExtractedString(new String(ac, i, j));
	   }

	   @Override
	   public void endDocument() throws SAXException
	   { 
	      //nothing to do
	   }
	}


}
