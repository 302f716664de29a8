/*
 * Wraps three POST endpoints for collaboration data: isSyncNeeded asks whether a group has new
 * items, add uploads items, and getMessages downloads items. Each method writes its request JSON
 * into the inherited jsonData field just before calling executePostRequest, and the next call
 * overwrites that field. Results come back through the public fields Count, syncID and listItems
 * rather than return values, except for the boolean from isSyncNeeded. Every exception is
 * swallowed, so a failed call leaves those fields as they were or partly updated.
 */
package com.ts.rest;

import com.ts.social.TiddaRestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaCollaborationService extends TiddaRestService
{
	public static String strHost = "s.service-host.example";
	private String user="YOUR_USERNAME";
	private String pass="YOUR_PASSWORD";
	
	public String syncID = "";
	public int    Count = 0; // number of message to be synced.
			
	
	
	/**
	 * Non-static inner class, so outside code needs an enclosing service instance to create one
	 * (service.new item()); it is the record that add sends and getMessages fills.
	 */
	public class item
	{
		public String itemid;
		public int state;
	    public String strJson;
	}	
	
	
	/**
	 * Filled only by getMessages; add reads its own parameter of the same name, not this field.
	 */
	public List<item> listItems = new ArrayList<item>();

	
	public TiddaCollaborationService() 
	{
		super(strHost);

		username = user;
		password = pass;
	}

	//Method to check whether sync is needed with remote server or not for a given group
	public boolean isSyncNeeded(String appId, String groupId, String lastsyncDate)
	{
		boolean bRet = false;
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
		       json.put("sdate", lastsyncDate);
		       json.put("appid", appId);
		       json.put("gid", groupId);

		   } catch (JSONException e)
		     {
		       e.printStackTrace();
		      }

		   // Must happen before executePostRequest, because the payload travels through this
		   // shared inherited field.
		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/collaboration.svc/Rest/sync");
		   if(jRet!=null)
		   {
    		     // getInt throws if "need" is missing or not numeric, so Count keeps its old value
    		     // and the method returns false; for example need = 3 sets Count to 3 and returns
    		     // true.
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
	
	//Method to add local collaboration data into remote server
	public void add(String accountid, String groupId, List<item> listItems, long expiryTimestamp)
	{
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   JSONArray array = new JSONArray();
			   // This loop walks the listItems parameter, not the field; an empty list still sends
			   // "list" as [].
			   for(int i=0;i<listItems.size();i++)
			   {
				   item itm  = listItems.get(i);
				   JSONObject jobj = new JSONObject();
			       jobj.put("iid", itm.itemid);
			       jobj.put("st", itm.state);
			       jobj.put("msg", itm.strJson);
			       
			       array.put(jobj);
			   }
			   
		       json.put("aid", accountid);
		       json.put("list", array);    	   
		       json.put("gid", groupId);
		       json.put("ex", expiryTimestamp);
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/collaboration.svc/Rest/addmsg");
		   if(jRet!=null)
		   {
			  // syncID changes only when a reply arrives and has "sid"; otherwise it keeps the
			  // previous call's value.
			  syncID = jRet.getString("sid");
		   }
		   
        }
		catch (Exception e) 
		{
		}
		
		   
	}

	//Method to get remote collaboration data for the specified group and store it in listItems
	public void  getMessages(String appId, String groupId, String lastIndex, int lastSID)
	{
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
		       json.put("appid", appId);
		       json.put("gid", groupId);
		       json.put("index", lastIndex);
		       // lastSID is sent under the key "count", not under an id key.
		       json.put("count", lastSID);
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/collaboration.svc/Rest/getmsg");
		   if(jRet!=null)
		   {
			  syncID = jRet.getString("sid");
			  // Clearing happens only after "sid" was read, so a null reply keeps the old list. A
			  // missing key in a later element stops the loop and leaves the list partly filled.
			  listItems.clear();
    		  JSONArray jsonArray = jRet.getJSONArray("itemlist");
    		  if(jsonArray!=null)
    		  {
    		       for(int i=0; i< jsonArray.length(); i++)
    		       {
    	    	     JSONObject jsonObj = jsonArray.getJSONObject(i);
    	    	     if(jsonObj!=null)
    	    	     {
    	                  item itm = new item();
    	                  itm.itemid     = jsonObj.getString("iid");
    	                  itm.state      = jsonObj.getInt("st");
    	                  itm.strJson    = jsonObj.getString("msg");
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
