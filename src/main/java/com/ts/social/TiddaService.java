/*
 * Small SOAP-over-HTTP client built on a raw socket. getData writes xmldata as a POST body to
 * hostname on port. It reads the reply until the body size announced in Content-Length has arrived
 * or the stream ends, cuts the XML from its declaration onward, and feeds it to a SAX handler. The
 * handler classes write what they find into this object's public status, error and deviceID
 * fields. Callers set xmldata, and service as the request path, before getData; getKeyValue does
 * this for one fixed request and restores service afterwards.
 */
package com.ts.social;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TiddaService
{
	public String status =  "";
	public String error =  "";
	protected String method =  "";
	protected String service =  "";
	protected String hostname =  "";
	protected int port =  80;
	protected String xmldata =  "";
	public String deviceID = "";
	
	/**
	 * Each wait before the first read is sleepTime ms, repeated at most 10 times, so 200 gives at
	 * most 2 s. bWait turns false after any failure in getData and nothing here sets it back, so
	 * every later call skips the wait.
	 */
	public int sleepTime = 200;
	public boolean bWait = true;
	
	
	/**
	 * Collects element text for the handlers. The text starts as null, so text appended before any
	 * reset is prefixed with the string "null" by Java concatenation.
	 */
	public class ParseDataSet
	{
	    private String sllExtractedString = null;
	    private int extractedInt = 0;

	    // accessor functions
	    public String getsllExtractedString() { return sllExtractedString;}
	    
	    public void setsllExtractedString(String value) 
	    { 
	    	// Appends rather than replaces because SAX may split one element's text over several
	    	// characters calls; for example, "ok" delivered as "o" then "k" gives "ok" after a
	    	// reset.
	    	sllExtractedString = sllExtractedString +  value; 
	    }

	    public void resetsllExtractedString() 
	    { 
	    	sllExtractedString = ""; 
	    }

	    public int getExtractedInt() { return extractedInt; }
	    public void setExtractedInt(int extractedInt) { this.extractedInt = extractedInt; }

	    public String toString()
	    {
	        return "sllExtractedString = " + sllExtractedString + "nExtractedInt = " + extractedInt;
	    }

	}
	
	/**
	 * startDocument installs a fresh dataset for each parse. characters appends every piece of
	 * text in the document, including whitespace between elements, so subclasses reset at the
	 * start of the elements they read.
	 */
	public class ParseHandler extends DefaultHandler
	{
	    protected ParseDataSet parseDataSet = new ParseDataSet();

	    public ParseDataSet getParsedData()
	    {
	        return this.parseDataSet;
	    }

		@Override
		public void startDocument() throws SAXException
		{
			this.parseDataSet = new ParseDataSet();
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
	        String theString = new String(ch, start, length);
	        this.parseDataSet.setsllExtractedString(theString);
		}

	}
	
	/**
	 * Resets on the start tag of status or error and copies the text on the end tag; for example,
	 * <status>ok</status> sets status to "ok". Text of any element nested inside is included too.
	 */
	public class parseHandlerMethodSucess extends ParseHandler
	{

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException 
		{
			if (localName.equals("status") || localName.equals("error"))
			{
				parseDataSet.resetsllExtractedString();
			}
		}

	
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException 
		{
			if (localName.equals("status"))
			{
				status = parseDataSet.getsllExtractedString();
			}
			else if (localName.equals("error"))
			{
				error = parseDataSet.getsllExtractedString();
			}
		}
	}

	
	public TiddaService(String HOSTNAME, String SERVICE)
	{
		hostname = HOSTNAME;
		service = SERVICE;
	}
		
	
	
	/**
	 * METHOD becomes the SOAPAction value. Fields set by earlier calls (status, error, deviceID)
	 * are overwritten only when the reply contains those elements or a failure occurs.
	 */
	protected void getData(DefaultHandler ph, String METHOD)
	{
		try
		{
	        method = METHOD;		
	        InetAddress addr = InetAddress.getByName(hostname);
	        Socket socket = new Socket(addr, port);
	        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
	        // Send headers
	        wr.write("POST " + service + " HTTP/1.1\r\n");
	        wr.write("Host: " + hostname + "\r\n");
	        // The length counts the UTF-8 bytes of xmldata, matching the writer's encoding; a
	        // character count would be too small for non-ASCII text.
	        wr.write("Content-Length: " + xmldata.getBytes("UTF-8").length + "\r\n");
	        wr.write("Content-Type: text/xml; charset=\"utf-8\"\r\n"); 
	        wr.write("SOAPAction: \"http://tempuri.org/" + method + "\"\r\n");
	        wr.write("\r\n");
	        
	        // Send data
	        wr.write(xmldata);
	        wr.flush();
	        
	        
	        String xmlResponse = "";
	        // Receive response	
	        boolean b = true;
	        BufferedReader rd = null;
        
	        rd = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));           
	        
	        // poll a while, then let read block: it also sees a connection closed with no reply
	        for (int w = 0; !rd.ready() && bWait && w < 10; w++)
	        {
	        	Thread.sleep(sleepTime);
	        }
	        
            char[] buffer = new char[1024];
            int length;
            
            StringBuilder contents = new StringBuilder();
            
            do
            {
            	length = rd.read(buffer, 0, buffer.length);
            	if(length < 0) break;
            	contents.append(new String(buffer, 0, length));
            	// stop once the body that Content-Length announces (in bytes) has come in
            	int c = contents.indexOf("Content-Length:"), e = c < 0 ? -1 : contents.indexOf("\r\n\r\n", c);
            	// c + 15 is just past "Content-Length:". For example, "Content-Length: 120" stops
            	// reading once 120 UTF-8 bytes follow the blank line; a read of -1 also ends the
            	// loop.
            	if (e >= 0 && contents.substring(e + 4).getBytes("UTF-8").length >= Integer.parseInt(contents.substring(c + 15, contents.indexOf("\r", c)).trim()))
            		break;
            }	while(true);
	       
	        xmlResponse = contents.toString() ;
	        
	        socket.close();
	
	        {
	        	// Read the Content-Length header value to cut the XML body
	        	xmlResponse = xmlResponse.substring(xmlResponse.indexOf("Content-Length:"));        
	        	// Scans from just past the header name: t moves past each space and the first \r
	        	// ends the value. For "Content-Length: 120\r", the space at 15 gives t = 16 and
	        	// the \r at 19 gives l = "120".
	        	String l = "";
	        	int t = 0;
	        	for (int i = "Content-Length:".length(); b; i++)
	        	{
	        		String c = xmlResponse.substring(i, i+1);
	        		if (c.compareToIgnoreCase("\r") == 0)
	        		{
	        			l = xmlResponse.substring(t, i);
	        			b = false;
	        		}
	        		else if (c.compareTo(" ") == 0) {t = i+1;}
	        	}
	        	int len = Integer.parseInt(l);
	        	
	        	// Cuts len characters from the XML declaration, clamped by Math.min to the end of
	        	// the response. A response with no declaration gives -1, substring throws, and the
	        	// catch records the error. The replacements turn escaped brackets into real markup
	        	// so embedded payloads parse as elements.
	        	int sIndx = xmlResponse.indexOf("<?xml version=\"1.0\"");
	        	xmlResponse = xmlResponse.substring(sIndx, Math.min(len + sIndx, xmlResponse.length()))
	        		.replaceAll("&lt;", "<")
	        		.replaceAll("&gt;", ">")
	                .replaceAll("#ld;", "<")
	                .replaceAll("#gd;", ">");
	                
	        }

	        SAXParserFactory spf;
	        SAXParser sp;
	        XMLReader xr ;
	        
	            
	        spf = SAXParserFactory.newInstance();
	        // With namespace awareness on, localName is the bare name, such as "status" for
	        // "soap:status", which is what the handlers compare against.
	        spf.setNamespaceAware(true);
	        sp = spf.newSAXParser();
	        xr = sp.getXMLReader();
	        
	        xr.setContentHandler(ph);
	        // Never resolve external entities from the response
	        xr.setEntityResolver(new EntityResolver()
	        {
	        	@Override
	        	public InputSource resolveEntity(String publicId, String systemId)
	        	{
	        		// Any external entity expands to an empty source, so parsing reads nothing
	        		// beyond the response text.
	        		return new InputSource(new StringReader(""));
	        	}
	        });
	                        
	        StringReader sreader = new StringReader(xmlResponse);
	        InputSource input = new InputSource(sreader);
	        xr.parse(input);
		}
		catch (Exception ex)
		{
			// The socket is not closed on this path.
			bWait = false;
			status = "error";
			error = ex.getMessage();
		}
	
	}
	
	/**
	 * Sends a keyValue SOAP request for key to /contactservice.asmx; parseHandlerKeyValue stores
	 * the returned value in deviceID. The key is inserted into the XML as given.
	 */
	public void getKeyValue(String key)
	{
		String service_old = service; 
		
		try
		{
			this.xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +    
                    "<soap:Header>" + 
                    	"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" + 
                    		"<Username xsi:type=\"xsd:string\">contact</Username>" + 
                    		"<Password xsi:type=\"xsd:string\">YOUR_PASSWORD</Password>" + 
                    	"</AuthenticationHeader>" + 
                    	"</soap:Header>" + 
                    	"<soap:Body>" + 
                    		"<keyValue xmlns=\"http://tempuri.org/\">" + 
                    			"<key xsi:type=\"xsd:string\">" + key + "</key>" + 
                    		"</keyValue>" + 
                    		"</soap:Body>" + 
                    "</soap:Envelope>";
		
			this.service = "/contactservice.asmx"; 
			getData(new parseHandlerKeyValue(), "keyValue");
		}
		catch(Exception ex)
		{
		}
		// Runs after the catch, so the previous path comes back even when building or sending the
		// request fails.
		this.service = service_old;
	}
	
	/**
	 * Same reset-on-start and copy-on-end scheme as the status handler, extended with value, which
	 * lands in deviceID.
	 */
	class parseHandlerKeyValue extends ParseHandler
	{
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException 
		{
			if (localName.equals("value") || localName.equals("status") || localName.equals("error"))
			{
				parseDataSet.resetsllExtractedString();
			}
		}

	
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException 
		{
			if (localName.equals("value"))
			{
				deviceID = parseDataSet.getsllExtractedString();
			}
			else if (localName.equals("status"))
			{
				status = parseDataSet.getsllExtractedString();
			}
			else if (localName.equals("error"))
			{
				error = parseDataSet.getsllExtractedString();
			}
		}
	}
}
