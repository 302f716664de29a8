/*
 * Builds SOAP 1.1 envelopes for a remote service's join, messaging, game and room operations, and
 * hands each one to the inherited getData along with a SAX handler and the operation name. Every
 * public request method writes the whole envelope into the inherited xmldata field before calling
 * getData, so xmldata holds the matching body when getData runs. The envelope carries the user and
 * pass header and, for most calls, the static app name. List-returning calls clear their public
 * list first and pass a handler that rebuilds the list from the reply's element events.
 * waitForData and getGameData share parseHandlerData, which forwards elements to the static
 * interfaceNPGame listener and uses the static CurrentParsingMethod so that only one of them
 * forwards at a time.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import net.iharder.Base64;

/**
 * Extends TiddaService and uses its xmldata, service, status, error, parseDataSet and getData
 * members; every request method here depends on that inherited state.
 */
public class TiddaNG extends TiddaService {
	
	// Events and objects for user interface events
	public static int CurrentParsingMethod = 0;
	/**
	 * Receives the forwarded start and end elements from the handler that owns the parse. While it
	 * is null, forwarding is skipped, but the claim on CurrentParsingMethod is still taken and
	 * released.
	 */
	public static INGames interfaceNPGame = null;

	/**
	 * Static and read each time an envelope is built, so a change applies to later requests from
	 * every instance. It is concatenated as-is.
	 */
	public static String app = "tchat";
	/**
	 * Read only by the no-argument constructor, so changing it affects instances created
	 * afterwards, not existing ones.
	 */
	public static String gameServer = "server.example";

	/**
	 * Together with pass, copied into the Username and Password elements of every envelope's
	 * AuthenticationHeader.
	 */
	private String user = "USERNAME";
	private String pass = "PASSWORD";
	
	public TiddaNG()
	{
		// Uses whatever gameServer holds at construction time, with the fixed service path
		// /ng.asmx.
		super( gameServer, "/ng.asmx");
	}

	
	public TiddaNG( String url, String Services )
	{
		// Lets a caller give the host and service path directly instead of the static defaults.
		super( url, Services );
		
	}

	public void setServiceName( String lServ )
	{
		// Overwrites the inherited service field; none of the request bodies built here read it.
		this.service = lServ;
	}	

	private static String escapeXml( String value )
	{
		// String.valueOf turns a null argument into the four letters null, so a null id is sent as
		// that text rather than throwing.
		String s = String.valueOf( value );
		// Output is at least as long as the input, so this is only a starting capacity. Each
		// entity expands one char to up to six, e.g. "a<b" becomes "a&lt;b" (3 chars to 6).
		StringBuilder sb = new StringBuilder( s.length() );
		for ( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			// Only these five characters are replaced and every other char is copied unchanged, so
			// Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
			switch ( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&apos;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
	
	
	/*
	 * Join Game -- > Status
	 */
	
	public void join( String game, String pid, String plName )
	{
		// Any exception raised while building or sending is dropped here without a trace, whereas
		// unjoin prints one.
		try {
			// The body carries pid, game, name and app. The caller's values go through escapeXml,
			// so a name such as A<B is sent as the text A&lt;B, while user, pass and app are
			// inserted directly.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<join xmlns=\"http://tempuri.org/\">" +
					"<pid>" + escapeXml( pid ) + "</pid>" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<name>" + escapeXml( plName ) + "</name>" +
					"<app>" + app + "</app>" +
					"</join>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			
			// Uses the base parseHandlerMethodSucess, which adds no list building; the operation
			// name passed to getData is the same as the body element name.
			getData( new parseHandlerMethodSucess(), "join" );
		} catch ( Exception e )
		{
			
		}
	}
	

	
	/*
	 * Unjoin Game - Status
	 */

	public void unjoin( String game, String pid )
	{
		// Same header as join, but the body holds only pid, game and app, with no name element.
		try {

			/*
			 * <?xml version="1.0" encoding="UTF-8"?>
			<soap:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
			  <soap:Header>
			    <AuthenticationHeader xmlns="http://tempuri.org/">
			      <Username>string</Username>
			      <Password>string</Password>
			    </AuthenticationHeader>
			  </soap:Header>
			  <soap:Body>
			    <unjoin xmlns="http://tempuri.org/">
			      <pid>string</pid>
			      <game>string</game>
			      <app>string</app>
			    </unjoin>
			  </soap:Body>
			</soap:Envelope>			 */
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<unjoin xmlns=\"http://tempuri.org/\">" +
					"<pid>" + escapeXml( pid ) + "</pid>" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<app>" + app + "</app>" +
					"</unjoin>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			getData( new parseHandlerMethodSucess(), "unjoin" );
		} catch ( Exception e )
		{
			// A failure prints its stack trace and the method returns normally; the caller gets no
			// return value either way.
			e.printStackTrace();
		}
	}	
	
	/*
	 * Send Email
	 */
	public void sendemailmsg( String emailId, String game, String msg )
	{
		try {
			// getBytes uses the platform default charset, so the bytes sent depend on the JVM.
			// Base64 output contains only letters, digits, +, / and =, which is why it goes into
			// msg without escapeXml; for example, hi becomes aGk=. A null msg throws
			// NullPointerException here, and the catch prints it.
			String encodedMsg = Base64.encodeBytes(msg.getBytes());
			/*
			 * <?xml version="1.0" encoding="UTF-8"?>
			<soap:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
			  <soap:Header>
			    <AuthenticationHeader xmlns="http://tempuri.org/">
			      <Username>string</Username>
			      <Password>string</Password>
			    </AuthenticationHeader>
			  </soap:Header>
			  <soap:Body>
			    <sendemail xmlns="http://tempuri.org/">
			      <emailid>string</emailid>
			      <game>string</game>
			      <msg>base64Binary</msg>
			    </sendemail>
			  </soap:Body>
			</soap:Envelope>
			 */

			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<sendemail xmlns=\"http://tempuri.org/\">" +
					 "<emailid>" + escapeXml( emailId ) + "</emailid>" + 
					"<game>" + escapeXml( game ) + "</game>" +
					"<msg>" + encodedMsg + "</msg>" + 
					"</sendemail>"+
					"</soap:Body>" +
					"</soap:Envelope>";
			// getData receives sendemail, which matches the body element rather than the Java
			// method name sendemailmsg.
			getData( new parseHandlerMethodSucess(), "sendemail" );
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}	

	public void joinNG( String gid, String pid, String plName )
	{
		try {
			// Unlike join, this body names its fields gid and appid instead of game and app, while
			// appid is still filled from the static app.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<joinNG xmlns=\"http://tempuri.org/\">" +
					"<pid>" + escapeXml( pid ) + "</pid>" +
					"<gid>" + escapeXml( gid ) + "</gid>" +
					"<name>" + escapeXml( plName ) + "</name>" +
					"<appid>" + app + "</appid>" +
					"</joinNG>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			
			getData( new parseHandlerMethodSucess(), "joinNG" );
		} catch ( Exception e )
		{
			
		}
	}
	
	public void unjoinNG( String gid, String pid )
	{
		try {
			// Mirrors joinNG without the name element: pid, gid, then appid.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<unjoinNG xmlns=\"http://tempuri.org/\">" +
					"<pid>" + escapeXml( pid ) + "</pid>" +
					"<gid>" + escapeXml( gid ) + "</gid>" +
					"<appid>" + app + "</appid>" +
					"</unjoinNG>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			getData( new parseHandlerMethodSucess(), "unjoinNG" );
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}	

	
	
	/*
	 * Request for a New Game
	 */

	
	public void createGame( String game, String pid, String plName, String min, String max )
	{
		try {

			// min and max arrive as strings and only pass through escapeXml, so nothing checks
			// that they are numbers or that min is at most max before sending. The body order is
			// min, max, pid, plName, game, app.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<createGame xmlns=\"http://tempuri.org/\">" +
					"<min>" + escapeXml( min ) + "</min>" +
					"<max>" + escapeXml( max ) + "</max>" +
					"<pid>" + escapeXml( pid ) + "</pid>" +
					"<plName>" + escapeXml( plName ) + "</plName>" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<app>" + app + "</app>" +
					"</createGame>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			getData( new parseHandlerMethodSucess(), "createGame" );
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public void getGames()
	{
		// Cleared before the request because parseHandlerGetGames only appends. If the call fails
		// before any g element is parsed, the list stays empty.
		listGames.clear();
		try {
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getGames xmlns=\"http://tempuri.org/\">" +
					"<app>" + app + "</app>" +
					"</getGames>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			getData( new parseHandlerGetGames(), "getGames" );
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
		
	}		
	
	public void getPlayerList( String game )
	{
		// Same clear-then-append pattern as getGames, filled by parseGetPlayerList.
		listPlayers.clear();
		try {
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getPlayers xmlns=\"http://tempuri.org/\">" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<app>" + app + "</app>" +
					"</getPlayers>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			// The operation name is getPlayers, matching the body element, not the Java method
			// name.
			getData( new parseGetPlayerList(), "getPlayers" );
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
		
	}	
	

	public String data = "";
	public String pidfrom = "";
	
	/**
	 * A null data1 throws NullPointerException at replaceAll before xmldata is assigned, so
	 * xmldata keeps the previous call's envelope until the next request sets it.
	 */
	public void sendData( String game, String pidfrom, String pidto, String data1 )
	{
		try {
			// Angle brackets are sent as the server's own escape tokens
			String newdata = data1.replaceAll( "<", "#ld;" ).replaceAll( ">", "#gd;" );
			
			// After the replacement no < or > is left, so escapeXml changes only &, double and
			// single quotes; for example, a<b&c goes out as a#ld;b&amp;c.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<senddata xmlns=\"http://tempuri.org/\">" +
					"<app>" + app + "</app>" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<pidfrom>" + escapeXml( pidfrom ) + "</pidfrom>" +
					"<pidto>" + escapeXml( pidto ) + "</pidto>" +
					"<data>" + escapeXml( newdata ) + "</data>" +
					"</senddata>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			getData( new parseHandlerMethodSucess(), "senddata" );
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}	

	public void Broadcast( String game, String pidfrom, String data, int np )
	{
		try {
			// Same bracket replacement as sendData. np is an int whose decimal text needs no
			// escaping, so 4 becomes <np>4</np>.
			String newdata = data.replaceAll( "<", "#ld;" ).replaceAll( ">", "#gd;" );
			
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<broadcast xmlns=\"http://tempuri.org/\">" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<pidfrom>" + escapeXml( pidfrom ) + "</pidfrom>" +
					"<data>" + escapeXml( newdata ) + "</data>" +
					"<app>" + app + "</app>" +
					"<np>" + np + "</np>" +
					"</broadcast>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			getData( new parseHandlerMethodSucess(), "broadcast" );
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}	
	
	/*
	 * 	
<?xml version="1.0" encoding="UTF-8"?>
<soap:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
  <soap:Header>
    <AuthenticationHeader xmlns="http://tempuri.org/">
      <Username>string</Username>
      <Password>string</Password>
    </AuthenticationHeader>
  </soap:Header>
  <soap:Body>
    <myTurnDataSend xmlns="http://tempuri.org/">
      <game>string</game>
      <pidfrom>string</pidfrom>
      <pidto>string</pidto>
      <data>string</data>
      <app>string</app>
    </myTurnDataSend>
  </soap:Body>
</soap:Envelope>	 */

	public void myTurnDataSend( String game, String pidfrom, String pidto, String data1 )
	{
		try {
			
			// Unlike sendData and Broadcast, data1 keeps its angle brackets until escapeXml, so
			// a<b is sent as a&lt;b with standard XML entities.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<myTurnDataSend xmlns=\"http://tempuri.org/\">" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<pidfrom>" + escapeXml( pidfrom ) + "</pidfrom>" +
					"<pidto>" + escapeXml( pidto ) + "</pidto>" +
					"<data>" + escapeXml( data1 ) + "</data>" +
					"<app>" + app + "</app>" +
					"</myTurnDataSend>" +
					"</soap:Body>" +
					"</soap:Envelope>";

			getData( new parseHandlerMethodSucess(), "myTurnDataSend" );
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}	
	
	/*
	 * 	<?xml version="1.0" encoding="UTF-8"?>
<soap:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
  <soap:Header>
    <AuthenticationHeader xmlns="http://tempuri.org/">
      <Username>string</Username>
      <Password>string</Password>
    </AuthenticationHeader>
  </soap:Header>
  <soap:Body>
    <sendInvite xmlns="http://tempuri.org/">
      <game>string</game>
      <pidfrom>string</pidfrom>
      <pidto>string</pidto>
      <data>string</data>
      <app>string</app>
    </sendInvite>
  </soap:Body>
</soap:Envelope>	 */
	public void sendInvite( String game, String pidfrom, String pidto, String data1 )
	{
		try {
			
			// Same fields, order and escaping as myTurnDataSend, under the sendInvite element.
			// Exceptions are caught without printing.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<sendInvite xmlns=\"http://tempuri.org/\">" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<pidfrom>" + escapeXml( pidfrom ) + "</pidfrom>" +
					"<pidto>" + escapeXml( pidto ) + "</pidto>" +
					"<data>" + escapeXml( data1 ) + "</data>" +
					"<app>" + app + "</app>" +
					"</sendInvite>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			
			getData( new parseHandlerMethodSucess(), "sendInvite" );
		} catch ( Exception e )
		{
			
		}
	}	
	
	
	
	/*
	 * 
Wait for the data 
<?xml version="1.0" encoding="UTF-8"?>
<soap:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
  <soap:Header>
    <AuthenticationHeader xmlns="http://tempuri.org/">
      <Username>string</Username>
      <Password>string</Password>
    </AuthenticationHeader>
  </soap:Header>
  <soap:Body>
    <waitfordata xmlns="http://tempuri.org/">
      <app>string</app>
      <game>string</game>
      <pid>string</pid>
    </waitfordata>
  </soap:Body>
</soap:Envelope>	 
	 */

	public void waitForData( String game, String pid )
	{
		try {
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<waitfordata xmlns=\"http://tempuri.org/\">" +
					"<app>" + app + "</app>" +
					"<game>" + escapeXml( game ) + "</game>" +
					"<pid>" + escapeXml( pid ) + "</pid>" +
					"</waitfordata>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			parseHandlerData pData = new parseHandlerData();
			// Tag 1 marks this parse as a waitForData reply; the handler forwards elements only
			// while CurrentParsingMethod equals its tag.
			pData.nMethod = 1;
			getData( pData, "waitfordata" );
		} catch ( Exception e )
		{
		}
	}
	
	/**
	 * One room as read by parseHandlerRooms; tables stays the text 0 when a room element has no pl
	 * child.
	 */
	public class room
	{
		public String name;
		public String rid;
		public String limit;
		public String tables = "0";
	}
	
	/**
	 * Rebuilt by getRooms: cleared before the request, then appended to at each room end tag.
	 */
	public List<room> listRooms = new ArrayList<room>();
	
	/**
	 * Rebuilt by getRoomGames in the same way, with one entry per game element.
	 */
	public List<roomGames> listRoomGames = new ArrayList<roomGames>();
	
	/**
	 * players and lastActivity keep 0 and empty text when the reply omits pls or act; name, gid
	 * and limit stay null when their tags are missing.
	 */
	public class roomGames
	{
		public String name, players = "0", gid, limit;
		public String lastActivity = "";
		
	}
	
	/**
	 * listGames is filled by getGames and listPlayers by getPlayerList. Each is cleared only by
	 * its own request method.
	 */
	public List<game> listGames = new ArrayList<game>();	
	public List<player> listPlayers = new ArrayList<player>();
	
	
	/*
	 * 
		<soap:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
  		<soap:Header>
    			<AuthenticationHeader xmlns="http://tempuri.org/">
     	 				<Username>string</Username>
      				<Password>string</Password>
    			</AuthenticationHeader>
  		</soap:Header>
  		<soap:Body>
    		<getRooms xmlns="http://tempuri.org/">
      			<app>string</app>
    		</getRooms>
  		</soap:Body>
		</soap:Envelope>	 
	 */

	public void getRooms( String app )
	{
		// The app parameter shadows the static app field, so this call sends the argument,
		// escaped, rather than TiddaNG.app.
		listRooms.clear();
		try {
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + 
					"<Password>" + pass + "</Password>" + 
					"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getRooms xmlns=\"http://tempuri.org/\">" +
					"<app>" + escapeXml( app ) + "</app>" +
					"</getRooms>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			
			getData( new parseHandlerRooms(), "getRooms" );
		} catch ( Exception e )
		{
			
		}
		
		
	}		
	
	
	public void getGameData( String gameid, String gid )
	{
		try {
			// The appid element takes the gameid argument here, not the static app. Nothing is
			// cleared first because the reply goes to interfaceNPGame rather than to a list.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getGameData xmlns=\"http://tempuri.org/\">" +
					"<appid>" + escapeXml( gameid ) + "</appid>" +
					"<gid>" + escapeXml( gid ) + "</gid>" +
					"</getGameData>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			parseHandlerData pData = new parseHandlerData();
			// Tag 2 keeps getGameData replies distinct from waitForData's 1 in
			// CurrentParsingMethod.
			pData.nMethod = 2;
			getData( pData, "getGameData" );
		} catch ( Exception e )
		{
			
		}
		
		
	}	

	public void getRoomGames( String rid )
	{
		// Cleared first so that parseHandlerRoomGames, which only appends, leaves just this
		// reply's games.
		listRoomGames.clear();
		try {
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>" + user + "</Username>" + "<Password>" + pass + "</Password>" + "</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getRoomGames  xmlns=\"http://tempuri.org/\">" +
					"<rid>" + escapeXml( rid ) + "</rid>" + 
					"</getRoomGames>" +
					"</soap:Body>" +
					"</soap:Envelope>";
			
			getData( new parseHandlerRoomGames(), "getRoomGames" );
		} catch ( Exception e )
		{
			
		}
	}		
	
	/**
	 * Builds listRooms from the reply. Each recognised start tag calls resetsllExtractedString,
	 * and the matching end tag reads getsllExtractedString into the current room.
	 */
	class parseHandlerRooms extends parseHandlerMethodSucess
	{

		room currentRoom;
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// status and error are reset here but have no case in endElement, so their end tags,
			// like every other unmatched end tag, go to the base handler.
			if ( localName.equals("status" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals("error" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "room" ))
			{
				// A new room per room element. The name, rid, joinlimit and pl tags must appear
				// inside a room, since their end tags write to currentRoom.
				currentRoom = new room();
				parseDataSet.resetsllExtractedString();
			}
			else if ( localName.equals( "name" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "rid" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "joinlimit" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "pl" ))
				parseDataSet.resetsllExtractedString();
		}
		
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if ( localName.equals( "room" ))
			{
				// Added at the end tag, after its children have filled it in; the next room start
				// replaces currentRoom, so each list entry is a separate object.
				TiddaNG.this.listRooms.add( currentRoom );
			}
			else if ( localName.equals( "name" ))
			{
				currentRoom.name = parseDataSet.getsllExtractedString();
			}
			else if ( localName.equals( "pl" ))
			{
				// pl fills tables, replacing the default 0.
				currentRoom.tables = parseDataSet.getsllExtractedString();
			}
			else if ( localName.equals( "rid" ))
			{
				currentRoom.rid = parseDataSet.getsllExtractedString();
			}
			else if ( localName.equals( "joinlimit" ))
			{
				currentRoom.limit = parseDataSet.getsllExtractedString();
			}
			else
				super.endElement(namespaceURI, localName, qName);
		}
	}	

	/**
	 * Same pattern as parseHandlerRooms, keyed on game elements, building roomGames entries with
	 * name, gid, joinlimit, pls and act children.
	 */
	class parseHandlerRoomGames extends parseHandlerMethodSucess
	{

		roomGames currentRoomGame;
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if ( localName.equals("status" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals("error" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "game" ))
			{
				// Each game start begins a new entry, which its end tag appends to listRoomGames.
				currentRoomGame = new roomGames();
				parseDataSet.resetsllExtractedString();
			}
			else if ( localName.equals( "name" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "gid" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "joinlimit" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "pls" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "act" ))
				parseDataSet.resetsllExtractedString();
		}
		
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if ( localName.equals( "game" ))
			{
				TiddaNG.this.listRoomGames.add( currentRoomGame );
			}
			else if ( localName.equals( "name" ))
			{
				currentRoomGame.name = parseDataSet.getsllExtractedString();
			}
			else if ( localName.equals( "pls" ))
			{
				// pls fills players and act fills lastActivity, each replacing its default.
				currentRoomGame.players = parseDataSet.getsllExtractedString();
			}
			else if ( localName.equals( "act" ))
			{
				currentRoomGame.lastActivity = parseDataSet.getsllExtractedString();
			}			
			else if ( localName.equals( "gid" ))
			{
				currentRoomGame.gid = parseDataSet.getsllExtractedString();
			}			
			else if ( localName.equals( "joinlimit" ))
			{
				currentRoomGame.limit = parseDataSet.getsllExtractedString();
			}
			else
				super.endElement(namespaceURI, localName, qName);
		}
	}	
	
	/**
	 * Reads a compact reply in which each g element is one game, and its n, id and p children fill
	 * name, gameid and players.
	 */
	class parseHandlerGetGames extends parseHandlerMethodSucess
	{
		game currentGame;

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			if ( localName.equals("status" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals("error" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "gs" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "g" ))
			{
				// Unlike the room handlers, the g start does not call resetsllExtractedString;
				// only n, id and p do before their text is read.
				currentGame = new game();
			}
			else if ( localName.equals( "n" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "id" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "p" ))
				parseDataSet.resetsllExtractedString();
		}
		
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if ( localName.equals( "g" ))
			{
				TiddaNG.this.listGames.add( currentGame );
			}
			else if ( localName.equals( "n" ))
			{
				currentGame.name = parseDataSet.getsllExtractedString();
			}
			else if ( localName.equals( "id" ))
			{
				currentGame.gameid = parseDataSet.getsllExtractedString();
			}
			else if ( localName.equals( "p" ))
			{
				// Integer.parseInt turns text such as 3 into 3. Empty or non-numeric text throws
				// NumberFormatException out of endElement.
				currentGame.players = Integer.parseInt ( parseDataSet.getsllExtractedString() );
			}
			else
				super.endElement(namespaceURI, localName, qName);
		}
	}
	
	/*
	 * Shared by waitForData and getGameData: the handler whose nMethod claims an
	 * envelope first forwards that envelope's elements to interfaceNPGame; other
	 * handlers skip it until it ends.
	 */
	class parseHandlerData extends parseHandlerMethodSucess
	{
		/**
		 * Set by the caller before getData: 1 in waitForData and 2 in getGameData.
		 */
		public int nMethod = 0;
		game currentGame;
		/**
		 * True while this handler may claim or forward. It becomes false when an Envelope starts
		 * while another claim is held, and true again at that Envelope's end.
		 */
		boolean bToken = true;
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			// status, error, gs, n and data only reset the buffer and return, so their start tags
			// are never forwarded to interfaceNPGame.
			if ( localName.equals("status" ))
			{
				parseDataSet.resetsllExtractedString();
				return;
			}
			else if ( localName.equals("error" ))
			{
				parseDataSet.resetsllExtractedString();
				return;
			}
			else if ( localName.equals( "gs" ))
			{
				parseDataSet.resetsllExtractedString();
				return;
			}
			else if ( localName.equals( "n" ))
			{
				parseDataSet.resetsllExtractedString();
				return;
			}
			else if ( localName.equals( "data" ))
			{
				parseDataSet.resetsllExtractedString();
				return;
			}
			else if ( localName.equals( "g" ))
				currentGame = new game();

			// Only an Envelope start decides ownership. For example, with CurrentParsingMethod at
			// 0, a waitForData handler sets it to 1 and forwards. A getGameData handler whose
			// Envelope starts meanwhile finds 1, clears its bToken and forwards nothing until its
			// own Envelope ends.
			if ( localName.compareToIgnoreCase("Envelope") == 0 )
			{
				// Claim the parse only when no method holds it and this handler is not skipping.
				// If bToken is false here, the start is dropped.
				// Parses on other threads claim too, so the check and the claim are one step.
				synchronized ( TiddaNG.class ) {
				if ( CurrentParsingMethod == 0 )
				{
					if ( bToken == true )
						CurrentParsingMethod = nMethod;
					else
						return;
				}
				else
				{
					bToken = false;
				}
				}
			}
			
			// Checked after the claim, so the owner forwards the Envelope start itself. g starts
			// also reach this point, after creating currentGame.
			if ( CurrentParsingMethod == nMethod && bToken == true )
			{
				if ( interfaceNPGame != null )
					interfaceNPGame.xmlStartElement( this.parseDataSet, namespaceURI, localName, qName, atts);
			}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// status and error are stored on the outer instance before the ownership test, so a
			// handler that is skipping still records them.
			if ( localName.equals( "status" ))
			{
				TiddaNG.this.status = parseDataSet.getsllExtractedString();
				return;
			}
			else if ( localName.equals( "error" ))
			{
				TiddaNG.this.error = parseDataSet.getsllExtractedString();
				return;
			}
			else if ( CurrentParsingMethod == nMethod && bToken == true )
			{
				if ( localName.equals( "g" ))
				{
					// g and data end tags are consumed without being forwarded.
					return;
				}
				else if ( localName.equals( "n" ))
				{
					// Relies on a g element earlier in this reply having created currentGame.
					currentGame.name = parseDataSet.getsllExtractedString();
					return;
				}
				else if ( localName.equals( "data" ))
				{
					return;
				}
				else
				{
					
					if ( interfaceNPGame != null )
						interfaceNPGame.xmlEndElement( this.parseDataSet, namespaceURI, localName, qName );					
				}

				// Reached only after the Envelope end has been forwarded, so the owner releases
				// the claim as its last step for this reply.
				if ( localName.compareToIgnoreCase("Envelope") == 0 )
				{
					synchronized ( TiddaNG.class ) { CurrentParsingMethod = 0; }
				}
			}
			else
			{
				// A skipping handler is re-enabled at its Envelope end, so its next reply can try
				// to claim again.
				if ( localName.compareToIgnoreCase("Envelope") == 0 )
				{
					bToken = true;
				}
			}
		}
	}

	/**
	 * Builds listPlayers from pl elements, reading the name and pid text inside each one.
	 */
	class parseGetPlayerList extends  parseHandlerMethodSucess {
		
		player currentPLayer;

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			if ( localName.equals("status" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals("error" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "pls" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "name" ))
				parseDataSet.resetsllExtractedString();
			else if ( localName.equals( "pid" ))
				parseDataSet.resetsllExtractedString();
			// Unlike the other handlers, every start tag is also passed to the base startElement,
			// after the local reset.
			super.startElement(namespaceURI, localName, qName, atts);
			if ( localName.equals( "pl" ))
			{
				// Created after the base call; pl is not reset locally and only marks the start of
				// a new entry.
				currentPLayer = new player();
			}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if ( localName.equals( "pl" ))
			{
				// Appended at the pl end tag; the pls wrapper's end tag goes to the base handler.
				TiddaNG.this.listPlayers.add( currentPLayer );
			}
			else if ( localName.equals( "name" ))
			{
				currentPLayer.name = parseDataSet.getsllExtractedString();
			}
			else if ( localName.equals( "pid" ))
			{
				currentPLayer.pid = parseDataSet.getsllExtractedString();
			}
			else
				super.endElement(namespaceURI, localName, qName);
		}
		
	}
	
	/**
	 * Entry type for listGames and for parseHandlerData's currentGame; players stays 0 when a g
	 * element has no p child.
	 */
	public class game
	{
		public String name;
		public String gameid;
		public int players;
	}

	/**
	 * Entry type for listPlayers, filled from each pl element's name and pid tags.
	 */
	public class player
	{
		public String name;
		public String pid;
	}
}
