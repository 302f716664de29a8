/*
 * Client for the shopping endpoints, covering order creation, update, listing and address lookup,
 * country and city lists, vendors found by city or by coordinates, and vendor locations. Each call
 * builds a small JSON object, stores it in the inherited jsonData field and then calls
 * executePostRequest, so the field always holds the latest call's payload. Results either come
 * back as return values or land in shared public fields. Those fields are addr1/addr2, listItems
 * for orders, itemlist for both countries and cities, and vendorlist for both getVendors
 * overloads. List methods clear their list before filling it. Every exception is swallowed, so
 * failure shows up only as empty strings, empty or partial lists, or a 0,0 location.
 */
package com.ts.rest;

import com.ts.social.TiddaRestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaShoppingService extends TiddaRestService
{
	public static String strHost = "s.service-host.example";
	private String user="YOUR_USERNAME";
	private String pass="YOUR_PASSWORD";

	public String syncID = "";	
	/**
	 * Written only by getAddress, which resets both to empty strings at the start.
	 */
	public String addr1="", addr2="";
	public int    Count = 0;
			
	/**
	 * One order row as parsed by getOrders from keys oid, cid, vid, st, type, id, dt and n.
	 */
	public class item
	{
		public String orderID;
		public String custID;
		public String venID;
	    public int    state;
	    public int    type;
	    public int    id;
	    public String oDate;
	    public String name;
	}	
	
	public List<item> listItems = new ArrayList<item>();

	/**
	 * Filled by both getVendors overloads; the two map the same keys (sid, sn, city, area, ot)
	 * into these fields.
	 */
	public class vendor
	{
		public String id;
		public String city;
		public String area;
		public String name;
		public int    orderType;
	}	
	
	public List<vendor> vendorlist = new ArrayList<vendor>();
	
	public class listItem
	{
		public String id;
		public String name;
	}	
	
	/**
	 * Shared by getCountry and getCities, so calling one replaces the other's results.
	 */
	public List<listItem> itemlist = new ArrayList<listItem>();
	
	/**
	 * Result type of getVendorsLocation, where 0,0 is the value left when no reply or no
	 * coordinates arrived.
	 */
	public class location
	{
		public double latt;
		public double longi;
	}	
	
	public TiddaShoppingService() 
	{
		super(strHost);

		username = user;
		password = pass;
	}

	//method to send order placing request for a vendor
	public String createOrder(String pid, String vendorID, String address1, String address2, int type)
	{
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("pid", pid);
		       json.put("vid", vendorID);    	   
		       json.put("ad1", address1);    	   
		       json.put("ad2", address2);    	   
		       json.put("type", type);
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/create");
		   if(jRet!=null)
		   {
			  // get(...).toString() accepts either a JSON number or a string, so an oid of 42
			  // comes back as "42". A missing key throws and falls through to the empty-string
			  // return.
			  return  jRet.get("oid").toString();
		   }
		   
        }
		catch (Exception e) 
		{
		}
		
		// An empty string is how callers learn that the reply was null or the call failed.
		return "";   
	}
	
	//method to get the address for an order by providing the order id 
	public void getAddress(String oid)
	{
		// Reset first so a failed lookup does not leave the previous order's address in place.
		addr1 = "";
		addr2 = "";
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("oid", oid);
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/address");
		   if(jRet!=null)
		   {
			  addr1  =  jRet.get("ad1").toString();
			  // If "ad2" is missing, the exception leaves addr1 set and addr2 empty.
			  addr2  =  jRet.get("ad2").toString();
		   }
		   
        }
		catch (Exception e) 
		{
		}
		
	}	
	
	//method to update the order state
	public String updateOrder(String pid, String vendorID, String orderID, int nState)
	{
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("pid", pid);
		       json.put("vid", vendorID);    	   
		       json.put("oid", orderID);    	   
		       json.put("state", nState);    	   
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   // The reply is discarded and the method returns an empty string whether or not the
		   // request succeeded.
		   executePostRequest("/Shopping.svc/Rest/update");
        }
		catch (Exception e) 
		{
		}
		
		return "";   
	}
	
	//Method to get the orders for a user
	public void getOrders(String pid, int nType, int nState, int nIndex)
	{
		// Cleared before the request, so a null reply or an exception before the loop leaves the
		// list empty. A missing key partway through keeps only the orders parsed before it.
		listItems.clear();
		
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("pid",   pid);
		       json.put("state", nState);    	   
		       json.put("type",  nType);    	   
		       json.put("index", nIndex);    	  
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/orders");
		   if(jRet!=null)
		   {
			  
    		  JSONArray jsonArray = jRet.getJSONArray("list");
    		  if(jsonArray!=null)
    		  {
    		       for(int i=0; i< jsonArray.length(); i++)
    		       {
    	    	     JSONObject jsonObj = jsonArray.getJSONObject(i);
    	    	     if(jsonObj!=null)
    	    	     {
    	    	    	item itm = new item();
    	                itm.orderID 	 = jsonObj.getString("oid");
    	                itm.custID 		 = jsonObj.getString("cid");
    	                itm.venID 		 = jsonObj.getString("vid");
    	                itm.state        = jsonObj.getInt("st");
    	                itm.type         = jsonObj.getInt("type");
    	                itm.id           = jsonObj.getInt("id");
    	                itm.oDate        = jsonObj.getString("dt");
    	                itm.name         = jsonObj.getString("n");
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
	
	//Method to get all the countries those are supported by shopping service
	public void getCountry()
	{
		// Clears the shared itemlist, which discards any cities loaded earlier.
		itemlist.clear();
		
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   // No parameters are needed, but an empty object, serialized as {}, still replaces the
		   // payload the previous call left in jsonData.
		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/countries");
		   if(jRet!=null)
		   {
			  
    		  JSONArray jsonArray = jRet.getJSONArray("list");
    		  if(jsonArray!=null)
    		  {
    		       for(int i=0; i< jsonArray.length(); i++)
    		       {
    	    	     JSONObject jsonObj = jsonArray.getJSONObject(i);
    	    	     if(jsonObj!=null)
    	    	     {
    	    	    	 listItem itm = new listItem();
    	                 itm.name 	 = jsonObj.getString("n");
    	                 itm.id 		 = jsonObj.getString("id");
    	                 itemlist.add(itm);
    	    	     }
    		      }
    		   
    		   }
		   }   
     
        }
		catch (Exception e)
		{
		}
		
		
		
	}
	
	//Method to get cities by countries
	public void getCities(String country)
	{
		// Clears the shared itemlist, so any country list is replaced by cities for the given
		// country.
		itemlist.clear();
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("cont", country);
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/cities");
		   if(jRet!=null)
		   {
			  
    		  JSONArray jsonArray = jRet.getJSONArray("list");
    		  if(jsonArray!=null)
    		  {
    		       for(int i=0; i< jsonArray.length(); i++)
    		       {
    	    	     JSONObject jsonObj = jsonArray.getJSONObject(i);
    	    	     if(jsonObj!=null)
    	    	     {
    	    	    	 listItem itm = new listItem();
    	    	    	 itm.id       = jsonObj.getString("id");
    	                 itm.name 	 = jsonObj.getString("n");
    	                 itemlist.add(itm);
    	    	     }
    		      }
    		   
    		   }
		   }   
     
        }
		catch (Exception e)
		{
		}
	}
	
	//Method to get the vendor list by city by order type
	public void getVendors(String country, String city, int nType)
	{
		// Both overloads empty vendorlist first, so the list only ever holds the latest search.
		vendorlist.clear();
		
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("cont", country);
		       json.put("city", city);    	   
		       json.put("type", nType);    	  
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/vendors");
		   if(jRet!=null)
		   {
			  
    		  JSONArray jsonArray = jRet.getJSONArray("list");
    		  if(jsonArray!=null)
    		  {
    		       for(int i=0; i< jsonArray.length(); i++)
    		       {
    	    	     JSONObject jsonObj = jsonArray.getJSONObject(i);
    	    	     if(jsonObj!=null)
    	    	     {
    	    	    	vendor itm = new vendor();
    	                // The vendor id is read from "sid" and the name from "sn", unlike the vid
    	                // key used when sending requests.
    	                itm.id 		 = jsonObj.getString("sid");
    	                itm.city 		 = jsonObj.getString("city");
    	                itm.area 		 = jsonObj.getString("area");
    	                itm.name         = jsonObj.getString("sn");
    	                itm.orderType    = jsonObj.getInt("ot");
    	                
    	                vendorlist.add(itm);
    	    	     }
    		      }
    		   
    		   }
		   }   
     
        }
		catch (Exception e)
		{
		}
		
		
		
	}	
	
	
	//Method to get vendor list by location by order type
	public void getVendors(double lat, double longi, int nDist, int nType)
	{
		// On failure this leaves vendorlist empty, or holding only the vendors parsed before a
		// missing key.
		vendorlist.clear();
		
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("latt", lat);
		       json.put("longi", longi);    	   
		       json.put("dist", nDist);    	  
		       // The same order-type filter as in the city search, paired here with a latitude, a
		       // longitude and a dist value.
		       json.put("type", nType);    	  
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/vendorsloc");
		   if(jRet!=null)
		   {
			  
    		  JSONArray jsonArray = jRet.getJSONArray("list");
    		  if(jsonArray!=null)
    		  {
    		       for(int i=0; i< jsonArray.length(); i++)
    		       {
    	    	     JSONObject jsonObj = jsonArray.getJSONObject(i);
    	    	     if(jsonObj!=null)
    	    	     {
    	    	    	vendor itm = new vendor();
    	                itm.id 		     = jsonObj.getString("sid");
    	                itm.name 		 = jsonObj.getString("sn");
    	                itm.city 		 = jsonObj.getString("city");
    	                itm.area         = jsonObj.getString("area");
    	                itm.orderType    = jsonObj.getInt("ot");
    	                
    	                vendorlist.add(itm);
    	    	     }
    		      }
    		   
    		   }
		   }   
     
        }
		catch (Exception e)
		{
		}
		
		
		
	}	

	//Method to update location of a vendor
	public void updateVendorsLocation(String vid, double lat, double longi)
	{
		location loc = new location();
		loc.latt = 0;
		loc.longi = 0;
		
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("vid", vid);
		       json.put("latt", lat);    	   
		       json.put("longi", longi);    	  
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/updateLoc");
		   if(jRet!=null)
		   {
    		    // getDouble throws if either key is missing, and the exception is swallowed like
    		    // the others in this class.
    		    loc.latt = jRet.getDouble("latt");
    		    loc.longi = jRet.getDouble("longi");
		   }   
     
        }
		catch (Exception e)
		{
		}
		
		
	}	
	
	//Method to get location for a vendor
	public location getVendorsLocation(String vid)
	{
		// Starts at 0,0 and is returned as is when the reply is null or the request fails.
		location loc = new location();
		loc.latt = 0;
		loc.longi = 0;
		
		JSONObject json;
		try 
		{
		   json = new JSONObject();

		   try 
		   {
			   
		       json.put("vid", vid);
		   } 
		   catch (JSONException e)
		   
		   {
		       e.printStackTrace();
		   }

		   jsonData = json.toString();

		   JSONObject jRet = executePostRequest("/Shopping.svc/Rest/location");
		   if(jRet!=null)
		   {
    		    // If "latt" parses but "longi" is missing, the result keeps the new latitude with
    		    // longitude 0; for example, a reply with only latt 12.5 yields 12.5, 0.
    		    loc.latt = jRet.getDouble("latt");
    		    loc.longi = jRet.getDouble("longi");
		   }   
     
        }
		catch (Exception e)
		{
		}
		
		// Always a new object, never null, so callers must use the 0,0 default to detect failure.
		return loc;
	}
	
}
