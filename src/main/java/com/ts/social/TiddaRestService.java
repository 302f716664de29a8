/*
 * Sends one HTTP/1.1 request over a raw socket and turns the reply body into a JSONObject. The
 * three public wrappers only pick the method. executeRequest writes the request with jsonData as
 * the body, waits for the reply and reads it, then cuts the body out using its Content-Length and
 * its first bracket. It records status, error and outJson on the instance. Fields such as
 * username, port and jsonData are read at call time, and results stay on the object until the next
 * call.
 */
package com.ts.social;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;
import net.iharder.Base64;

public class TiddaRestService {

	public String status = "error";
	public String error = "";
	public String username = "User1";
	public String password = "test";
	protected String hostname = "";
	public int port = 80;
	public String jsonData = "";
	public String outJson = "";
	public int sleepTime = 200;
	/**
	 * Set false after any failure and never set back to true here, so later requests on the same
	 * instance skip the polling wait and go straight to the blocking read.
	 */
	public boolean  bWait = true;


	
	public JSONObject jObj = null;
	
	public TiddaRestService(String hostname) {
		this.hostname = hostname;
	}

	
	public JSONObject executeGetRequest(String url) {
		
		return executeRequest("GET", url);
	}

	public JSONObject executePostRequest(String url) {

		return executeRequest("POST", url);
	}

	public JSONObject executeDeleteRequest(String url) {
		return executeRequest("DELETE", url);
	}	
	
	protected JSONObject executeRequest(String type, String url) {

		// status starts as error on every call and only a parsed status key changes it; error is
		// not cleared, so it can still hold an earlier call's message.
		status = "error";
		jObj = null;
		String user = username+":"+password;
		String authString = Base64.encodeBytes(user.getBytes());
		
		try {
			
			InetAddress addr = null;
			Socket sock = null;
			BufferedWriter wr = null;
			char[] buffer = new char[1024];
			int len = 0;
			
			addr = InetAddress.getByName(hostname);
			sock = new Socket(addr, port);
			wr = new BufferedWriter(new OutputStreamWriter(
					sock.getOutputStream(), "UTF-8"));

			/* Send data to the Web server. */
			wr.write(type+" " + url + " HTTP/1.1" + "\r\n");
			wr.write("TiddaAuth: Basic " + authString + "\r\n");
			wr.write("Content-Type: application/json" + "\r\n");
			wr.write("Host: " + hostname + "\r\n");
			wr.write("Content-Length: " + jsonData.getBytes("UTF-8").length + "\r\n");
			wr.write("\r\n");
			wr.write(jsonData);
			wr.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					sock.getInputStream(), "UTF-8"));
			// poll a while, then let read block: it also sees a connection closed with no reply
			for (int w = 0; !in.ready() && bWait && w < 10; w++) {
				// Up to 10 sleeps of sleepTime ms, which is at most 2000 ms with the default of
				// 200.
				Thread.sleep(sleepTime);
			}

			StringBuilder str = new StringBuilder();
			while (true) {
				len = in.read(buffer, 0, 1024);
				if (len < 0)
					break;
				str.append(new String(buffer, 0, len));
				// stop once the body that Content-Length announces (in bytes) has come in
				int c = str.indexOf("Content-Length:"), b = c < 0 ? -1 : str.indexOf("\r\n\r\n", c);
				// 15 is the length of Content-Length:, so the value is taken from just after the
				// colon up to the next \r and trimmed; with a value of 42, the loop ends once 42
				// UTF-8 bytes follow the blank line, without waiting for the server to close.
				if (b >= 0 && str.substring(b + 4).getBytes("UTF-8").length >= Integer.parseInt(str.substring(c + 15, str.indexOf("\r", c)).trim()))
					break;
			}

			sock.close();

			String strExtractedString = str.toString();

			// Read the Content-Length header value up to the end of its line.
			int nContentLength = strExtractedString.indexOf("Content-Length:");
			strExtractedString = strExtractedString.substring(nContentLength);
			int size = "Content-Length:".length();
			String curChar;
			int st = 0;
			boolean found = false;
			while (!found) {
				// With Content-Length: 42, index 15 is a space, so st becomes 16, and the \r at 18
				// parses substring(16,18) as 42; a value with no space before it leaves st at 0,
				// and parseInt fails into the outer catch.
				curChar = strExtractedString.substring(size, size + 1);
				if (curChar.compareToIgnoreCase("\r") == 0) {
					nContentLength = Integer.parseInt(strExtractedString.substring(st,
							size));
					found = true;
				} else if (curChar.compareTo(" ") == 0) {
					st = size + 1;
				}
				size++;
			}

			strExtractedString = str.toString();
			st = strExtractedString.indexOf("[");
			int pr = strExtractedString.indexOf("{\"");
			// The body starts at the earlier of the first [ and the first {"; if neither is found,
			// st stays -1 and substring throws, which ends in the outer catch.
			if ((st > pr && pr != -1) || (st == -1 && pr != -1))
				st = pr;

			nContentLength = nContentLength + st;
			if (nContentLength > strExtractedString.length())
				nContentLength = strExtractedString.length();
			
			String JsonString = strExtractedString.substring(st, nContentLength);
			try {
				this.outJson = JsonString;
				jObj = new JSONObject(JsonString);
				if (jObj != null) {
					status = jObj.getString("status");
					if (status.compareToIgnoreCase("error") == 0)
						error = jObj.getString("error");
				}
			} catch (JSONException ex) {
				bWait = false;
				error = ex.getMessage();
			}
		} catch (Exception e) {
			bWait = false;
			error = e.getMessage();
		}

		return jObj;
	}

}
