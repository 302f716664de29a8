/*
 * Posts JSON requests to REST paths under /Bookmark.svc/Rest for reviews, comments, image upload
 * and bookmarks, and turns the replies into nested holder objects. Each method first serialises
 * its request object into the inherited jsonData field and only then calls executePostRequest,
 * which takes only the path, so jsonData must be set before that call. Review queries replace
 * listviewComment, comment queries replace listComment, addComment sets retCode, addBookmarks
 * refills listRet, and getBookmarks returns a fresh list. Exceptions are caught inside each
 * method, so callers judge the outcome from these fields.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaMessages1 extends TiddaRestService {

	/**
	 * Static host handed to the base constructor, so every instance targets the same server.
	 */
	public static String strHost = "nt.gameserver.example";
	public String username = "";
	public String password = "";
	/**
	 * -1 means no reply code; addComment resets it before each post.
	 */
	public int retCode = -1;
	public List<comment> listComment = new ArrayList<comment>();
	public List<viewComment> listviewComment = new ArrayList<viewComment>();
	
	private String user = "user1";
	private String pass = "test";
	
	public ScoreRecoverListner listner = null; 
	public List<TiddaScore2.score> listAhead = new ArrayList<TiddaScore2.score>();
	
	/**
	 * One integer per entry of the last addBookmarks reply, in reply order.
	 */
	public List<Integer> listRet = new ArrayList<Integer>();
	
	/**
	 * Copies the private default credentials into the public username and password fields, which
	 * callers may overwrite afterwards.
	 */
	public TiddaMessages1() {
		super(strHost);
		username = user;
		password = pass;
	}
	
	public void getReviews(String search, int type,int index,int count) {
  		try{
  			
  			JSONObject jsonObj = new JSONObject();
  			try {
  				jsonObj.put("search", search);
  				jsonObj.put("type", type);
  				jsonObj.put("index", index);
  				jsonObj.put("count", count);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			//load json from top as string
  			jsonData = jsonObj.toString();

  			// listviewComment is cleared only once a reply arrives, so a failed request leaves the
  			// previous results in place.
  			JSONObject response = executePostRequest("/Bookmark.svc/Rest/Reviews");
   			if(response!=null){
   				listviewComment.clear();
   				
   				JSONArray jsonArray = response.getJSONArray("list");
   				if(jsonArray!=null){
   					for(int i=0;i<jsonArray.length();i++){
   						JSONObject jcomment = jsonArray.getJSONObject(i);
   						if(jcomment!=null){
   							viewComment comment = new viewComment();
   							// getString and the other getters throw when a key is missing; the
   							// outer catch then ends the loop, leaving the entries already added in
   							// the list.
   							comment.id = jcomment.getString("id");
   							comment.threadid = jcomment.getString("thid");
   							comment.userid = jcomment.getString("uid");
   							comment.msg = jcomment.getString("msg");
   							// rank arrives as a double and is narrowed to float, so digits beyond
   							// float precision are dropped.
   							comment.rank = (float)jcomment.getDouble("rank");
   							comment.game = jcomment.getString("game");
   							comment.packagename = jcomment.getString("package");
   							comment.icon = jcomment.getString("icon");
   							comment.strDate = jcomment.getString("dt");
   							comment.commentCount = jcomment.getInt("count");
   							listviewComment.add(comment);
   						}
   					}
   				}
   			}
  			
  		}catch(Exception e){
  			
  		}
  	}
	
	/**
	 * Same reply handling as getReviews, but against the Review path; appver is sent as search,
	 * pid as type and fw as dp, alongside w and h.
	 */
	public void getCompatibleReviews(String appver, int pid,int fw, int w,int h,int index,int count) {
  		try{
  			
  			JSONObject jsonObj = new JSONObject();
  			try {
  				jsonObj.put("search", appver);
  				jsonObj.put("type", pid);
  				jsonObj.put("dp", fw);
  				jsonObj.put("w", w);
  				jsonObj.put("h", h);
  				jsonObj.put("index", index);
  				jsonObj.put("count", count);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			//load json from top as string
  			jsonData = jsonObj.toString();

  			JSONObject response = executePostRequest("/Bookmark.svc/Rest/Review");
   			if(response!=null){
   				listviewComment.clear();
   				
   				JSONArray jsonArray = response.getJSONArray("list");
   				if(jsonArray!=null){
   					for(int i=0;i<jsonArray.length();i++){
   						JSONObject jcomment = jsonArray.getJSONObject(i);
   						if(jcomment!=null){
   							viewComment comment = new viewComment();
   							comment.id = jcomment.getString("id");
   							comment.threadid = jcomment.getString("thid");
   							comment.userid = jcomment.getString("uid");
   							comment.msg = jcomment.getString("msg");
   							comment.rank = (float)jcomment.getDouble("rank");
   							comment.game = jcomment.getString("game");
   							comment.packagename = jcomment.getString("package");
   							comment.icon = jcomment.getString("icon");
   							comment.strDate = jcomment.getString("dt");
   							comment.commentCount = jcomment.getInt("count");
   							listviewComment.add(comment);
   						}
   					}
   				}
   			}
  			
  		}catch(Exception e){
  			
  		}
  	}
	
	public void getMyComments( String appVer,String uid,int index,int count,int option) {
  		try{
  			
  			JSONObject jsonObj = new JSONObject();
  			try {
  				// The parameters shift across keys: index is sent as type, count as index and
  				// option as count, while appVer goes under game.
  				jsonObj.put("uid", uid);
  				jsonObj.put("game", appVer);
  				jsonObj.put("type", index);
  				jsonObj.put("index", count);
  				jsonObj.put("count", option);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			//load json from top as string
  			jsonData = jsonObj.toString();

  			JSONObject response = executePostRequest("/Bookmark.svc/Rest/Comments");
   			if(response!=null){
   				// Only listComment is replaced here; the name field stays null because the reply
   				// keys read below do not include it.
   				listComment.clear();
   				
   				JSONArray jsonArray = response.getJSONArray("list");
   				if(jsonArray!=null){
   					for(int i=0;i<jsonArray.length();i++){
   						JSONObject jcomment = jsonArray.getJSONObject(i);
   						if(jcomment!=null){
   							comment comment = new comment();
   							comment.id = jcomment.getString("id");
   							comment.threadid = jcomment.getString("thid");
   							comment.userid = jcomment.getString("uid");
   							comment.msg = jcomment.getString("msg");
   							comment.strDate = jcomment.getString("dt");
   							listComment.add(comment);
   						}
   					}
   				}
   			}
  			
  		}catch(Exception e){
  			
  		}
  	}
	
	/**
	 * The rating is boxed as a Float; retCode is -1 unless a reply arrives.
	 */
	public void addComment(String name, String game, String pid, int threadid, String comment, String uid, int dp, int w, int h, int r, float ratingSelected) {
  		try{
  			
  			JSONObject jsonObj = new JSONObject();
  			try {
  				jsonObj.put("uid", uid);
  				jsonObj.put("pid", pid);
  				jsonObj.put("game", game);
  				jsonObj.put("name", name);
  				jsonObj.put("thid", threadid);
  				jsonObj.put("msg", comment);
  				jsonObj.put("dp", dp);
  				jsonObj.put("w", w);
  				jsonObj.put("h", h);
  				jsonObj.put("r", r);
  				jsonObj.put("rate", Float.valueOf(ratingSelected));
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			//load json from top as string
  			jsonData = jsonObj.toString();
  			// Reset before posting so a failed or thrown request leaves -1.
  			retCode = -1;

   			if(executePostRequest("/Bookmark.svc/Rest/postComment")!=null){
   				// The code is read from the inherited jObj field, not from the object
   				// executePostRequest returned.
   				retCode = jObj.getInt("code");			
   			}
  			
  		}catch(Exception e){
  			
  		}
  	}
	
	public void uploadImage(String strBase64Image, String name) {
  		try{
  			
  			JSONObject jsonObj = new JSONObject();
  			try {
  				jsonObj.put("fname", name);
  				jsonObj.put("imgdata", strBase64Image);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			//load json from top as string
  			jsonData = jsonObj.toString();

  			// The reply is not examined, so this call gives the caller no result.
  			executePostRequest("/Bookmark.svc/Rest/upload");
  			
  		}catch(Exception e){
  			
  		}
  	}
	
	public void addBookmarks(List<bookmark> listPacs,String strUid,int state,int state2) {
		// Cleared before the try, so listRet is empty after any failure.
		listRet.clear();
		try{
  			JSONObject jsonObj = new JSONObject();
  			
  			try {
  				jsonObj.put("pid", strUid);
  				jsonObj.put("bm", state);
  				jsonObj.put("option", state2);
  				
  				JSONArray jsonArray = new JSONArray();
  				for(int i=0;i<listPacs.size();i++)
  				{
  					bookmark bm = listPacs.get(i);
  					JSONObject jNewOBJ = new JSONObject();
    				
  					// Only name and package go out for each bookmark; icon is not sent.
  					jNewOBJ.put("name", bm.appName);
  					jNewOBJ.put("pac", bm.packagename);
  	  				
	  				jsonArray.put(jNewOBJ);
  				}
  				jsonObj.put("list", jsonArray);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			
  			jsonData = jsonObj.toString();
  			
  			JSONObject response = executePostRequest("/Bookmark.svc/Rest/Bookmark");
   			// Results are read only when the inherited status field equals success.
   			if(response!=null && status.compareTo("success") == 0){
   				JSONArray jsonArray = response.getJSONArray("list");
   				if(jsonArray!=null){
   					for(int i=0;i<jsonArray.length();i++){
   						// getInt throws on a non-numeric entry, and the outer catch stops filling
   						// listRet at that point.
   						int ret = jsonArray.getInt(i);
   						listRet.add(ret);
   					}
   				}
   			}
  			
  		}catch(Exception e){
  			
  		}
  	}
	
	public List<bookmark> getBookmarks(String strUid,int state,int app_version,int device_type) {
		// Created before the try, so the method returns an empty list rather than null when the
		// request fails or status is not success.
		List<bookmark> list = new ArrayList<bookmark>();
		try{
  			JSONObject jsonObj = new JSONObject();
  			
  			try {
  				jsonObj.put("pid", strUid);
  				jsonObj.put("bm", state);
  				// app_version is sent under index and device_type under count.
  				jsonObj.put("index", app_version);
  				jsonObj.put("count", device_type);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			
  			jsonData = jsonObj.toString();
  			
  			JSONObject response = executePostRequest("/Bookmark.svc/Rest/Bookmarks");
   			if(response!=null && status.compareTo("success") == 0){
   				JSONArray jsonArray = response.getJSONArray("list");
   				if(jsonArray!=null){
   					for(int i=0;i<jsonArray.length();i++){
   						bookmark bm = new bookmark();
   						JSONObject jNewOBJ = jsonArray.getJSONObject(i);
  	    				
  	  					bm.appName = jNewOBJ.getString("name");
  	  					// icon is left null; only name and pac are read.
  	  					bm.packagename = jNewOBJ.getString("pac");
  	  					list.add(bm);
   					}
   				}
   			}
  			
  		}catch(Exception e){
  			
  		}
		return list;
	}
		
	  /**
	   * Fields filled from a comments reply; name is not set by any parser in this class.
	   */
	  public class comment {
		 public String id;
		 public String threadid;
		 public String userid;
		 public String msg;
		 public String name;
		 public String strDate;
	 }
	  
	  /**
	   * Review entry: adds rank, game, package, icon and commentCount, all read by the review
	   * parsers; state is not set here.
	   */
	  public class viewComment extends comment {
			 public float rank;
			 public String game;
			 public String packagename;
			 public String icon;
			 public int state;
			 public int commentCount;
	 }
	  
	 /**
	  * appName maps to the JSON key name and packagename to pac, both when sending and when
	  * reading.
	  */
	 public class bookmark {
		 public String appName;
		 public String packagename;
		 public String icon;
	 }
}
