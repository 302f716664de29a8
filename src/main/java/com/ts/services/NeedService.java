/*
 * Wraps the grocery-list endpoints of a JSON REST service. Each method builds a JSONObject and
 * stores its text in the inherited jsonData field before calling an execute method, because the
 * base class sends whatever jsonData holds at that moment as the body. Exceptions are swallowed,
 * so callers read the inherited status and error fields for the outcome. GetNeeds turns the
 * reply's itemlist array into listItems.
 */
package com.ts.services;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedService extends TiddaRestService{

 	/**
 	 * Cleared at the start of each GetNeeds call; if parsing fails midway, it keeps the entries
 	 * added before the failure.
 	 */
 	public List<neetItem> listItems=new ArrayList<neetItem>();
 	public static String strHost="s.gamestudio.example";
 	
 	public NeedService()
 	{
 		super(strHost);
 	}
 	 
 	/**
 	 * The tid argument goes out under the key pid, and the reply is discarded.
 	 */
 	public void AddNeed(String tid,String name,String unit,String category,double amount)
	 {
	 	try
	 	{
	 		JSONObject jReq=new JSONObject();
	 		try {
					jReq.put("pid", tid);
					jReq.put("name",name);
					jReq.put("amount", amount);
					jReq.put("unit",unit);
					jReq.put("category",category);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData=jReq.toString();
			executePostRequest("/Family.svc/Rest/grocery"); 
 		}catch(Exception e){}
	 }
	 public void DeleteNeed(String pid,int itemId)
	 {
	 	try
	 	{
	 		JSONObject jReq=new JSONObject();
	 		try {
					jReq.put("pid", pid);
					jReq.put("itemid",itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData=jReq.toString();
			// Uses the same path as AddNeed; only the DELETE method makes the server remove the
			// item.
			executeDeleteRequest("/Family.svc/Rest/grocery"); 
 		}catch(Exception e){}
	 }
	  
	 /**
	  * from is sent as index and to as count. A reply without itemlist makes getJSONArray throw,
	  * which leaves listItems empty.
	  */
	 public void GetNeeds(String gid,int from,int to)
	 {
	 	try
	 	{
	 		listItems.clear();
	 		JSONObject jReq=new JSONObject();
	 		try {
					jReq.put("gid",gid);
					jReq.put("index",from);
					jReq.put("count",to);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData=jReq.toString();
			JSONObject jObj= executePostRequest("/Family.svc/Rest/grocerys");
			  if(jObj!=null)
			  { 
					 JSONArray jArr = jObj.getJSONArray("itemlist");
					  
					if(jArr!=null) 
			    	 {
			    	 	for(int i=0;i<jArr.length();i++)
			        	{
			        		JSONObject jObjRes = jArr.getJSONObject(i);
			        		if(jObjRes!=null)
			        		{
			        			neetItem gItem = new neetItem();
			        			// A missing key in any entry throws, and the outer catch ends the
			        			// whole loop.
			        			gItem.name=jObjRes.getString("name");
			        			gItem.category=jObjRes.getString("category");
			        			gItem.unit=jObjRes.getString("unit");
			        			gItem.amount=jObjRes.getDouble("amount");
			        			gItem.id=jObjRes.getInt("id");
			        			
			        			listItems.add(gItem);
			        		}
			        		
			        	}    
			    		 
			    	 }
			  }  
 		}catch(Exception e){} 
	 }
	 
	 /**
	  * A non-static inner class, so each instance is bound to an enclosing NeedService.
	  */
	 public class neetItem 
	    {
	    	public String name;
	    	public String category;
	    	public String unit;
	    	public double amount; 
	    	public int id; 
	    }
}
