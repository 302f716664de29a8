/*
 * Builds SOAP request envelopes for a score service and passes each one, with a SAX response
 * handler and an operation name, to the inherited getData. Every public request method first
 * writes its envelope into the inherited xmldata field and then calls getData, so all requests
 * share that field and the envelope is complete before getData runs. The inner handlers read reply
 * elements and store results on this object: rank, score and devid, the inherited status and
 * error, entries in listScore, or events passed on to listner. Most requests escape their text
 * arguments with escapeXml, while backupData and getBackedData Base64-encode them instead.
 */
package com.ts.social;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import net.iharder.Base64;

public class TiddaScore1 extends TiddaService1
{
	/**
	 * Entry that parseHandlerTopScore is filling. It is replaced by a new score at each plscore
	 * start, so entries already added to listScore are not overwritten by later ones.
	 */
	public score currentScore = new score();
	/**
	 * Leaderboard entries appended by parseHandlerTopScore, one per plscore element. This class
	 * never clears the list, so entries from repeated top-score requests accumulate until a caller
	 * clears it.
	 */
	public List<score> listScore = new ArrayList<score>();
	
	/**
	 * Text of the last rank element, set by parseHandlerMyRank.
	 */
	public String rank = "";
	/**
	 * Text of the last scr element, set by parseHandlerScoreRecover. It is kept as a String and
	 * not parsed.
	 */
	public String score = "";
	/**
	 * Text of the last devid reply element, set by parseHandlerScoreRecover.
	 */
	public String devid = "";
	
	/**
	 * Used only by backupData and getBackedData, which Base64-encode it. The other requests write
	 * their header credentials inline in the envelope text.
	 */
	String userName = "USERNAME_PLACEHOLDER";
	String Password = "PASSWORD_PLACEHOLDER";
	
	/**
	 * Receives element events from parseHandlerBackupRecover for getBackedData replies and
	 * parseRestoreData. When it is null, those events are dropped.
	 */
	public ScoreRecoverListner listner = null;
	
	public TiddaScore1() 
	{
		super("scores.example", "/gameservice.asmx");
	}
	
	/**
	 * Overwrites the inherited service field with no checks, so a null or empty name is stored
	 * exactly as given.
	 */
	public void setServiceName(String name)
	{
		service = name;
	}
	
	// Escapes XML special characters so values cannot alter the SOAP request structure
	private static String escapeXml(String value)
	{
		// String.valueOf turns a null argument into the four-letter text "null" rather than
		// throwing. For example, "a&b<c" comes out as "a&amp;b&lt;c".
		String text = String.valueOf(value);
		// "&" must be replaced first. Otherwise the "&" in entities added by later steps would be
		// escaped again. For example, "<" would become "&amp;lt;" instead of "&lt;".
		return text.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
    /**
     * Sends devid, game and pid, each escaped, as a setPid call. The reply is read by
     * parseHandlerMethodSucess.
     */
    public void setPID(String devid, String game, String pid)
    {
        try
        {
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            	"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
            		"<soap:Header>" +
            			"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
            				"<Username>USERNAME_PLACEHOLDER</Username><Password>PASSWORD_PLACEHOLDER</Password>" +
            			"</AuthenticationHeader>" +
            		"</soap:Header>" +
            		"<soap:Body>" +
            			"<setPid xmlns=\"http://tempuri.org/\">" +
            				"<devID>" + escapeXml(devid) +"</devID>" +
            				"<game>"+escapeXml(game)+"</game>" +
            				"<pid>"+escapeXml(pid)+"</pid>" +
            			"</setPid>" +
            		"</soap:Body>" +
            	"</soap:Envelope>";
            
            // Exceptions from building the request or from getData are caught below and ignored,
            // so the caller receives no thrown error.
            getData(new parseHandlerMethodSucess(), "setPid");
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * The int asc is written as plain decimal text, for example 1 becomes "<asc ...>1</asc>". The
     * reply goes to parseHandlerMyRank, which sets rank, status and error.
     */
    public void getMyRank( String devid, String game, int asc, String report)
    {
    	try
        {
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
    			"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
    				"<soap:Header>" +
    					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
    						"<Username xsi:type=\"xsd:string\">USERNAME_PLACEHOLDER</Username><Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>" +
    					"</AuthenticationHeader>" +
    				"</soap:Header>" +
    				"<soap:Body>" +
	    				"<getRank1 xmlns=\"http://tempuri.org/\">" +
	    					"<devID xsi:type=\"xsd:string\">" + escapeXml(devid) + "</devID>" +
	    					"<game xsi:type=\"xsd:string\">" + escapeXml(game) + "</game>" +
	    					"<asc xsi:type=\"xsd:int\">" + asc + "</asc>" +
	    					"<report xsi:type=\"xsd:string\">" + escapeXml(report) + "</report>" +
	    				"</getRank1>" +
	    			"</soap:Body>" +
    			"</soap:Envelope>";
    		getData(new parseHandlerMyRank(), "getRank1");
        }
        catch(Exception e)
        {
        }
    }
	
    /**
     * The float score is concatenated through Float.toString, so 1234.5f is sent as "1234.5".
     * Values of ten million or more use exponent form, for example 1.0E7.
     */
    public void updateScore(String devid, String game, String player, float score, String city, String country)
    {
        try
        {
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            	"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
            		"<soap:Header>" +
            			"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
            				"<Username xsi:type=\"xsd:string\">USERNAME_PLACEHOLDER</Username>" +
            			 	"<Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>" +
            			"</AuthenticationHeader>" +
            		"</soap:Header>" +
            		"<soap:Body>" +
            			"<updateScoreDevid xmlns=\"http://tempuri.org/\">" +
            				"<devID xsi:type=\"xsd:string\">"+escapeXml(devid)+"</devID>" +
            				"<player xsi:type=\"xsd:string\">"+escapeXml(player)+"</player>" +
            				"<game xsi:type=\"xsd:string\">"+escapeXml(game)+"</game>" +
            				"<score xsi:type=\"float\">"+score+"</score>" +
            				"<city xsi:type=\"xsd:string\">" + escapeXml(city) + "</city>" +
            				"<country xsi:type=\"xsd:string\">" + escapeXml(country) + "</country>" +
            			"</updateScoreDevid>" +
            		"</soap:Body>" +
            	"</soap:Envelope>";
            
            getData(new parseHandlerMethodSucess(), "updateScoreDevid");
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Unlike the other requests, this one Base64-encodes all credentials and fields through
     * Base64.encodeBytes instead of escaping them. The data payload keeps its angle-bracket
     * masking, and its "&" is escaped.
     */
    public void backupData(String devid, String game, String player, String score, String city, String country, String data)
    {
    	// Angle brackets are masked and "&" escaped so the payload can travel inside the SOAP body
    	data = data.replaceAll("&", "&amp;");
    	// replaceAll takes a regular expression, but "&", "<" and ">" have no special meaning in
    	// one, so each is matched literally. A null data argument throws NullPointerException
    	// here, before the try block, so it reaches the caller.
    	data = data.replaceAll("<", "#ld;");
    	// The two angle brackets are rewritten, for example "<a>" becomes "#ld;a#gd;".
    	data = data.replaceAll(">", "#gd;");
    	
    	// getBytes uses the platform default charset, so non-ASCII text is encoded according to
    	// that charset. For example, "abc" becomes "YWJj".
    	String user = Base64.encodeBytes(userName.getBytes());
    	String passwd = Base64.encodeBytes(Password.getBytes());
    	// A null devid, game, score, player, city or country throws NullPointerException from
    	// getBytes outside the try block, unlike failures inside it, which are swallowed.
    	String dev = Base64.encodeBytes(devid.getBytes());
    	String gm = Base64.encodeBytes(game.getBytes());
    	String sc = Base64.encodeBytes(score.getBytes());
    	String p1 = Base64.encodeBytes(player.getBytes());
    	String ct = Base64.encodeBytes(city.getBytes());
    	String cn = Base64.encodeBytes(country.getBytes());
    	
        try
        {
            // Base64 output uses only letters, digits, "+", "/" and "=", so these values go into
            // the envelope without XML escaping. Only data carries the masked payload text.
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            	"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
            		"<soap:Header>" +
            			"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
            				"<Username>" + user + "</Username>" +
            			 	"<Password>" + passwd + "</Password>" +
            			"</AuthenticationHeader>" +
            		"</soap:Header>" +
            		"<soap:Body>" +
            			"<backupData xmlns=\"http://tempuri.org/\">" +
            				"<devID>"+dev+"</devID>" +
            				"<player>" + p1 + "</player>" +
            				"<game>" + gm + "</game>" +
            				"<score>" + sc + "</score>" +
            				"<city>" + ct + "</city>" +
            				"<country>" + cn + "</country>" +
            				"<data>" + data + "</data>" +
            			"</backupData>" +
            		"</soap:Body>" +
            	"</soap:Envelope>";
            
            // The reply is read by parseHandlerMethodSucess, the same handler used by setPID and
            // updateScore.
            getData(new parseHandlerMethodSucess(), "backupData");
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * number is sent as the count element and all as the asc element. The reply goes to
     * parseHandlerTopScore, which appends one score entry to listScore per plscore element.
     */
    public void getTopScorer(String game, int number, int all, String report)
    {
    	try
        {
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
    			"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
    				"<soap:Header>" +
    					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
    						"<Username xsi:type=\"xsd:string\">USERNAME_PLACEHOLDER</Username><Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>" +
    					"</AuthenticationHeader>" +
    				"</soap:Header>" +
    				"<soap:Body>" +
	    				"<getTopScorer1 xmlns=\"http://tempuri.org/\">" +
	    					"<name xsi:type=\"xsd:string\">" + escapeXml(game) +"</name>" +
	    					"<count xsi:type=\"xsd:int\">" + number + "</count>" +
	    					"<asc xsi:type=\"xsd:int\">" + all + "</asc>" +
	    					"<report xsi:type=\"xsd:string\">" + escapeXml(report) + "</report>" +
	    				"</getTopScorer1>" +
	    			"</soap:Body>" +
    			"</soap:Envelope>";
    		getData(new parseHandlerTopScore(), "getTopScorer1");
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Same request shape and reply handler as getTopScorer, with a lowercase devid element in
     * place of report. Its entries are added to the same listScore.
     */
    public void getTopScorerAhead(String game, int number, int all, String devid)
    {
    	try
        {
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
    			"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
    				"<soap:Header>" +
    					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
    						"<Username xsi:type=\"xsd:string\">USERNAME_PLACEHOLDER</Username><Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>" +
    					"</AuthenticationHeader>" +
    				"</soap:Header>" +
    				"<soap:Body>" +
	    				"<getTopScorerAhead xmlns=\"http://tempuri.org/\">" +
	    					"<name xsi:type=\"xsd:string\">" + escapeXml(game) + "</name>" +
	    					"<count xsi:type=\"xsd:int\">" + number + "</count>" +
	    					"<asc xsi:type=\"xsd:int\">" + all + "</asc>" +
	    					"<devid xsi:type=\"xsd:string\">" + escapeXml(devid) + "</devid>" +
	    				"</getTopScorerAhead>" +
	    			"</soap:Body>" +
    			"</soap:Envelope>";
    		getData(new parseHandlerTopScore(), "getTopScorerAhead");
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * The reply is read by parseHandlerScoreRecover, which can set score, devid, status and error.
     */
    public void recoverScore(String game, String devid, String password)
    {
    	try
        {
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
						"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
							"<Username xsi:type=\"xsd:string\">USERNAME_PLACEHOLDER</Username><Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>" +
						"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
						"<getScore xmlns=\"http://tempuri.org/\">" + 
							"<game xsi:type=\"xsd:string\">" + escapeXml(game) + "</game>" +
							"<devID xsi:type=\"xsd:int\">" + escapeXml(devid) + "</devID>" +
							"<passwd xsi:type=\"xsd:string\">" + escapeXml(password) + "</passwd>" +
						"</getScore>" +
					"</soap:Body>" +
				"</soap:Envelope>";
    		getData(new parseHandlerScoreRecover(), "getScore");
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Follows the same Base64 scheme as backupData for the credentials, game and pid. The reply
     * goes to parseHandlerBackupRecover, which passes its elements on to listner.
     */
    public void getBackedData(String game, String pid)
    {
    	String user = Base64.encodeBytes(userName.getBytes());
    	String passwd = Base64.encodeBytes(Password.getBytes());
    	// A null game or pid throws NullPointerException here, before the try block, so it reaches
    	// the caller.
    	String gm = Base64.encodeBytes(game.getBytes());
    	String pd = Base64.encodeBytes(pid.getBytes());
    	
    	try
        {
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
						"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
							"<Username>" + user + "</Username>" +
							"<Password>" + passwd + "</Password>" +
						"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
						"<getBackedupData xmlns=\"http://tempuri.org/\">" + 
							"<game>" + gm + "</game>" +
							"<pid>" + pd + "</pid>" +
						"</getBackedupData>" +
					"</soap:Body>" +
				"</soap:Envelope>";
    		getData(new parseHandlerBackupRecover(), "getBackedupData");
        }
        catch(Exception e)
        {
        }
    }
    
   /**
    * Escaped game and pid are sent without xsi type attributes. The reply fills the same score,
    * devid, status and error fields as recoverScore.
    */
   public void recoverScorePid( String game, String pid)
    {
    	try
        {
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
    		"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
    		"<soap:Header>" +
    			"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
    				"<Username>USERNAME_PLACEHOLDER</Username>" +
    				"<Password>PASSWORD_PLACEHOLDER</Password>" +
    			"</AuthenticationHeader>" +
    		"</soap:Header>" +
    		"<soap:Body>" +
    			"<getScorePid xmlns=\"http://tempuri.org/\">" +
    				"<game>" + escapeXml(game) +"</game>" +
    				"<pid>" + escapeXml(pid) + "</pid>" +
    			"</getScorePid>" +
    		"</soap:Body>" +
    		"</soap:Envelope>";
    		getData(new parseHandlerScoreRecover(), "getScorePid");
        }
        catch(Exception e)
        {
        }
    }
   
    /**
     * The reply is read by parseHandlerScoreRecover. Any scr or devid element in it therefore
     * overwrites score and devid, as well as status and error.
     */
    public void updatePassword( String game, String devid, String passwd)
    {
    	try
        {
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
    		"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
    		"<soap:Header>" +
    			"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
    			"<Username xsi:type=\"xsd:string\">USERNAME_PLACEHOLDER</Username>" +
    			"<Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>" +
    			"</AuthenticationHeader>" +
    		"</soap:Header>" +
    		"<soap:Body>" +
    			"<updatePasswd xmlns=\"http://tempuri.org/\">" +
    			"<game xsi:type=\"xsd:string\">" + escapeXml(game) + "</game>" +
    			"<devID xsi:type=\"xsd:int\">" + escapeXml(devid) + "</devID>" +
    			"<passwd xsi:type=\"xsd:string\">" + escapeXml(passwd) + "</passwd>" +
    			"</updatePasswd>" +
    		"</soap:Body>" +
    		"</soap:Envelope>";
    		getData(new parseHandlerScoreRecover(), "updatePasswd");
        }
        catch(Exception e)
        {
        }
    }
   
   /**
    * Parses an XML string held in memory, with no request sent. Events go to a new
    * parseHandlerBackupRecover and from there to listner. Any exception is ignored, and listner
    * may already have received some events before a parse error stops the run.
    */
   void parseRestoreData(String xml)
   {
       try
       {
    	   parseHandlerBackupRecover pR = new parseHandlerBackupRecover(); 
    	   // A new factory and parser are created on each call, so no parser state carries over
    	   // between calls.
    	   SAXParserFactory spf = SAXParserFactory.newInstance();
    	   SAXParser sp = spf.newSAXParser();
    	   XMLReader xr = sp.getXMLReader();
    	   // Keep external entities from being resolved; parsers lacking these features still parse
    	   try
    	   {
    		   xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		   xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	   }
    	   catch(Exception ignored)
    	   {
    	   }
    	   xr.setContentHandler(pR);
    	   // The string is read through a StringReader, so the parse does no file or network input
    	   // for the document itself.
    	   StringReader Xml = new StringReader(xml);
           InputSource datas = new InputSource(Xml);
           xr.parse(datas);
       }
       catch(Exception e)
       {
    	   
       }
   }
    
	/**
	 * One leaderboard entry. The defaults of 0 and empty strings remain for any field whose
	 * element is missing from a plscore block.
	 */
	public class score
	{
		public float score = 0;
		public String player = "";
		public String city = "";
		public String country = "";
	}
	
	/**
	 * Handles the score-recovery, score-by-pid and password-update replies. At the start of each
	 * of the four tracked elements it calls resetsllExtractedString, and at the matching end it
	 * stores getsllExtractedString into the field of that name. The scr element goes to the outer
	 * String field score, not to a score entry.
	 */
	class parseHandlerScoreRecover extends TiddaService1.ParseHandler
    {
    	@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
        {
               if(localName.equals("status"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
               else if(localName.equals("error"))
   			   {
   				   parseDataSet.resetsllExtractedString();
   			   }
               else if(localName.equals("scr"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
               else if(localName.equals("devid"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
    	}
    			
    	@Override
		public void endElement(String uri, String localName, String qName ) throws SAXException 
        {
    		if (localName.equals("scr"))
			{
    			score = parseDataSet.getsllExtractedString();
			}
    		else if(localName.equals("devid"))
    		{
    			devid = parseDataSet.getsllExtractedString();
    		}
    		else if(localName.equals("status"))
    		{
    			status = parseDataSet.getsllExtractedString();
    		}
    		else if(localName.equals("error"))
			{
    			error = parseDataSet.getsllExtractedString();
			}
        }
     }
	
	/**
	 * Handles status and error itself and forwards other events to listner. Every start element,
	 * including status and error, reaches listner, but end elements reach it only for names other
	 * than status and error.
	 */
	class parseHandlerBackupRecover extends TiddaService1.ParseHandler
    {
    	@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
        {
    		if(localName.equals("status"))
    		{
    			parseDataSet.resetsllExtractedString();
    		}
    		else if(localName.equals("error"))
			{
				parseDataSet.resetsllExtractedString();
			}
    		// This check is not in the else chain above, so it runs after the status and error
    		// resets as well.
    		if(listner != null)
    			listner.xmlStartElement(parseDataSet, uri, localName, qName, attributes);
        }
    			
    	@Override
		public void endElement(String uri, String localName, String qName) throws SAXException 
        {
    		if(localName.equals("status"))
    		{
    			status = parseDataSet.getsllExtractedString();
    		}
    		else if(localName.equals("error"))
			{
    			error = parseDataSet.getsllExtractedString();
			}
    		else
    		{
    			if(listner != null)
        			listner.xmlEndElement(parseDataSet, uri, localName, qName);
    		}
        }
     }
    
    /**
     * Builds listScore from the top-score replies. A plscore start creates a new entry, its
     * player, score, city and country children fill it, and the plscore end appends it. A score
     * element outside any plscore writes into whatever entry currentScore last held.
     */
    class parseHandlerTopScore extends TiddaService1.ParseHandler
    {
    	@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
        {
               if(localName.equals("status"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
               else if(localName.equals("error"))
			   {
				   parseDataSet.resetsllExtractedString();
			   }
               else if(localName.equals("player"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
               else if(localName.equals("score"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
               else if(localName.equals("city"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
               else if(localName.equals("country"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
               else if(localName.equals("plscore"))
               {
            	   currentScore = new score();
               }
        }
    			
    	@Override
		public void endElement(String uri, String localName, String qName ) throws SAXException 
        {
    		if (localName.equals("plscore"))
			{
    			listScore.add(currentScore);
			}
    		else if(localName.equals("score"))
    		{
    			String sc = parseDataSet.getsllExtractedString();
    			// Score text such as "12.5" becomes 12.5f. Empty or non-numeric text makes
    			// Float.parseFloat throw NumberFormatException, which is unchecked and propagates
    			// out of endElement.
    			currentScore.score = Float.parseFloat(sc);
    		}
    		else if(localName.equals("player"))
    		{
    			currentScore.player = parseDataSet.getsllExtractedString();
    		}
    		else if(localName.equals("city"))
    		{
    			currentScore.city = parseDataSet.getsllExtractedString();
    		}
    		else if(localName.equals("country"))
    		{
    			currentScore.country = parseDataSet.getsllExtractedString();
    		}
    		else if(localName.equals("status"))
    		{
    			status = parseDataSet.getsllExtractedString();
    		}
    		else if(localName.equals("error"))
			{
    			error = parseDataSet.getsllExtractedString();
			}
        }
     }
    
    /**
     * Handles the getRank1 reply. The rank text is stored unparsed in rank, and status and error
     * are stored in the inherited fields.
     */
    class parseHandlerMyRank extends TiddaService1.ParseHandler
    {
    	@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
        {
               if(localName.equals("status"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
               else if(localName.equals("error"))
			   {
				   parseDataSet.resetsllExtractedString();
			   }
               else if(localName.equals("rank"))
               {
            	   parseDataSet.resetsllExtractedString();
               }
        }
    			
    	@Override
		public void endElement(String uri, String localName, String qName ) throws SAXException 
        {
    		if(localName.equals("status"))
    		{
    			status = parseDataSet.getsllExtractedString();
    		}
    		else if(localName.equals("error"))
			{
    			error = parseDataSet.getsllExtractedString();
			}
    		else if(localName.equals("rank"))
    		{
    			rank = parseDataSet.getsllExtractedString();
    		}
        }
     }
}
