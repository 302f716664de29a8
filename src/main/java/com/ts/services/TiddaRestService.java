/*
 * A minimal HTTP/1.1 client over a raw socket. executeRequest connects to www plus hostname and
 * writes the request line, Basic auth, JSON headers and the jsonData body. It reads until the
 * announced body length has arrived, then cuts the JSON out and parses it. The results go into
 * status, error and jObj, which every call overwrites; the GET, POST and DELETE helpers differ
 * only in the method string.
 */
package com.ts.services;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;
import net.iharder.Base64;

public class TiddaRestService  {

	/**
	 * Reset to error at the start of each request and replaced only by a parsed reply's status, so
	 * any failure leaves it as error.
	 */
	public	String status="error";
	/**
	 * Not cleared between requests, so read it only when status is error.
	 */
	public	String error="";
	public String username="YOUR_USERNAME";
	public String password="YOUR_PASSWORD";
	
	protected String hostname="";
	protected int port=80;
	protected String jsonData="";
	
	/**
	 * Milliseconds per poll; with ten polls, the wait before the blocking read is at most 2000 ms.
	 */
	protected int nResponseWaitTime=200;
	 
	protected JSONObject jObj=null;
	
	public TiddaRestService(String serviceStr)
	{
		hostname=serviceStr;
	}
	
	protected JSONObject executeGetRequest(String sUrl)
	{
		return executeRequest("GET",sUrl);
	}
	protected JSONObject executePostRequest(String sUrl)
	{
		return executeRequest("POST",sUrl);
	}
	protected JSONObject executeDeleteRequest(String sUrl)
	{
		return executeRequest("DELETE",sUrl);
	}
	
	protected JSONObject executeRequest(String method,String sUrl)
	{	
		
		status="error";
		jObj=null;
		String strAuth = username+":"+password;
		String authBase64 = Base64.encodeBytes(strAuth.getBytes()); 
		try
		{
			InetAddress addr = InetAddress.getByName("www." + hostname);
			Socket sock = new Socket(addr, port);
			BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(), "UTF-8"));
			bWriter.write(method+" " + sUrl + " HTTP/1.1\r\n");
			bWriter.write("Authorization: Basic "+authBase64+"\r\n");
			bWriter.write("Content-Type: application/json\r\n");
			bWriter.write("Host: " + hostname + "\r\n");
			// Counted in UTF-8 bytes to match the writer's encoding: {"n":"é"} is 9 characters but
			// 10 bytes.
			bWriter.write("Content-Length: " + jsonData.getBytes("UTF-8").length + "\r\n");
			bWriter.write("Expect: 100-continue\r\n");
			// The server may keep the connection open, so the read loop stops on the body length
			// rather than waiting for end of stream.
			bWriter.write("Connection: Keep-Alive\r\n");
			bWriter.write("\r\n");
			bWriter.write(jsonData);
			bWriter.flush();

			BufferedReader bReader = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
			// poll a while, then let read block: it also sees a connection closed with no reply
			for(int w=0; bReader.ready()==false && w<10; w++)
			{Thread.sleep(nResponseWaitTime);}

			char arr[] = new char[1024];
			StringBuilder strb = new StringBuilder();
			int charsRead = 0;
			while ((charsRead = bReader.read(arr, 0, arr.length)) >= 0) {
				strb.append(new String(arr, 0, charsRead));
				// stop once the body that Content-Length announces (in bytes) has come in, past any interim reply
				int c = strb.indexOf("Content-Length:"), b = c < 0 ? -1 : strb.indexOf("\r\n\r\n", c);
				if(b >= 0 && strb.substring(b + 4).getBytes("UTF-8").length >= Integer.parseInt(strb.substring(c + 15, strb.indexOf("\r", c)).trim()))
					break;
			}
			
			sock.close();  
			String line = strb.toString();
			
			// Read the Content-Length header value, then cut the JSON body out of the response
			String temp = line.substring(line.indexOf("Content-Length:"));
			// f walks one character at a time and h marks the spot after the last space. For
			// Content-Length: 42\r, the space at 15 sets h to 16, f reaches \r at 18, and temp
			// from 16 to 18 parses as 42.
			int f = "Content-Length:".length(),h=0;
			while (true) {
				String strChar = temp.substring(f, ++f);
				if (strChar.compareToIgnoreCase("\r") == 0) {
					int nLength = Integer.parseInt(temp.substring(h, f - 1));

					// The body starts at the earlier of the first [ and the first {" that exists.
					// The cut is clamped to the end of the text.
					int l = line.indexOf("["), e = line.indexOf("{\"");
					if ((l > e && e != -1) || (l == -1 && e != -1)) {
						l = e;
					}
					line = line.substring(l, Math.min(l + nLength, line.length()));
					break;
				} else if (strChar.compareTo(" ") == 0) {
					h = f;
				}
			}
			try
			{
			// A body starting with [ fails here, and a reply without status throws in getString;
			// both leave status as error.
			jObj = new JSONObject(line);
			if(jObj!=null)
			{ 
				status = jObj.getString("status"); 
				if(status.compareToIgnoreCase("error")==0)
				{
					error = jObj.getString("error"); 
				}
			} 
			}catch(JSONException e)
			{
				error=e.getMessage();
			}
		}
		catch(Exception e)
		{
			error=e.getMessage();
		}
		
		// Null when anything failed before parsing; a parsed reply without a status field is still
		// returned.
		return jObj;
	} 
	 
}
