package com.ts.rest;

import com.ts.social.TiddaRestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaQouteService extends TiddaRestService
{
	public static String strHost = "s.service-host.example";
	private String user="YOUR_USERNAME";
	private String pass="YOUR_PASSWORD";
	
	public String syncID = "";
	public int    Count = 0; // number of message to be synced.
			
	
	
	/**
	 * One quote entry, mapped from the JSON keys "cat", "id", "type", "message" and "icon".
	 */
	public class item
	{
		public int catid;
		public int id;
		public int type;
	    public String message;
	    public String icon;
	}	
	
	
	public List<item> listItems = new ArrayList<item>();

	
	public TiddaQouteService() 
	{
		super(strHost);

		username = user;
		password = pass;
	}

	//Method to check whether sync is required with remote server or not
	public boolean isSyncNeeded(String lastsyncDate)
	{
		boolean bRet = false;
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
		       // A null lastsyncDate is dropped by org.json, so the body is then just "{}".
		       json.put("sdate", lastsyncDate);
		   } catch (JSONException e)
		     {
		       e.printStackTrace();
		      }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/SMSMessage.svc/Rest/sync");
		   if(jRet!=null)
		   {
    		     // Any failure, including a missing "need", ends in the empty catch. The result is
    		     // then false and Count is unchanged.
    		     Count = jRet.getInt("need");
    		     if(Count > 0)
    		    	 bRet = true;
		   }
		   
         }
		 catch (Exception e) 
		 {
		 }
		
		return bRet;
	}
	
	//Method to add a sms message in remote server
	public void add(int categoryNo, int id, int type,String message)
	{
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       // Note the key pairing: the id parameter is sent under "sms" and categoryNo under
		       // "cat".
		       json.put("cat", categoryNo   );
		       json.put("sms", id);    	   
		       json.put("type", type);
		       json.put("message", message);
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();
		   syncID = "";

		   JSONObject jRet = executePostRequest("/SMSMessage.svc/Rest/addmsg");
		   if(jRet!=null)
		   {
			  // This reply's identifier is read from "cid" and stored in syncID. It stays empty
			  // when the response is null or the key is absent.
			  syncID = jRet.getString("cid");
		   }
		   
        }
		catch (Exception e) 
		{
		}
		
		   
	}

	//Method to get quotes remotely
	public void  getMessages(String lastIndex, int lastSID)
	{
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
		       json.put("index", lastIndex);
		       json.put("count", lastSID);
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/SMSMessage.svc/Rest/getmsg");
		   if(jRet!=null)
		   {
			  syncID = jRet.getString("sid");
			  // The list is cleared only after a non-null response. Entries parsed before a
			  // failing one stay in the list, and the rest are lost to the empty catch.
			  listItems.clear();
    		  JSONArray jsonArray = jRet.getJSONArray("itemlist");
    		  if(jsonArray!=null)
    		  {
    		       for(int i=0; i< jsonArray.length(); i++)
    		       {
    	    	     JSONObject jsonObj = jsonArray.getJSONObject(i);
    	    	     if(jsonObj!=null)
    	    	     {
    	                  item itm 		 = new item();
    	                  itm.catid       = jsonObj.getInt("cat");
    	                  itm.id 		 = jsonObj.getInt("id");
    	                  itm.type        = jsonObj.getInt("type");
    	                  itm.message     = jsonObj.getString("message");
    	                  itm.icon        = jsonObj.getString("icon");
    	                  listItems.add(itm);
    	    	     }
    		      }
    		   
    		   }
		   }   
     
        }
		catch (Exception e)
		{
		}
		
		
		
		
	}

}
