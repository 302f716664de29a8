/*
 * Client for a remote score and challenge service. Each request method packs its arguments into a
 * JSONObject, stores the text in the inherited jsonData field, then calls executePostRequest with
 * a path under /Score.svc/Rest/. Where the reply is used, its fields are copied into this object's
 * public fields (rank, listAhead, listScore, listChallenges, challengeCount), which are the only
 * way results reach the caller. Every request method catches and drops all exceptions, so a
 * failure leaves those fields as far as the method got. getBackedData sends a restored backup
 * either to TiddaScore1 or to scoreListner, depending on its format.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.iharder.Base64;

/**
 * None of these methods is synchronized, and each one writes the shared jsonData and result
 * fields, so overlapping calls on one instance can mix their requests and results.
 */
public class TiddaScore2 extends TiddaRestService
{
	/**
	 * Read only when the constructor passes it to super, so a change affects only instances
	 * created afterwards.
	 */
	public static String strHost = "s.scores.example";
	/**
	 * Reassigned to a new score for each parsed list entry, so after a list parse it is the same
	 * object as the last entry added to that list.
	 */
	public score currentScore = new score();
	public List<score> listScore = new ArrayList<score>();
	public String rank = "";
	public String score = "";
	public String devid = "";
	private String user = "User1";
	private String pass = "YOUR_PASSWORD";
	/**
	 * Passed on to TiddaScore1 for XML-format backups in getBackedData. scoreListner gets
	 * JSON-format backups instead, and if it is null that restore ends in a NullPointerException,
	 * which the catch drops.
	 */
	public ScoreRecoverListner listner = null;
	public ScoreListner scoreListner = null;
	/**
	 * Filled from the reply's "ahead" array by getMyRank and postScore; only score and player are
	 * set on its entries.
	 */
	public List<score> listAhead = new ArrayList<score>();
	public List<challenge> listChallenges = new ArrayList<challenge>();
	public int challengeCount = 0;
	
	/**
	 * Which fields get filled depends on the caller: getTopScorer sets all five, while the ahead
	 * lists set only score and player and leave the rest at "" and 0.
	 */
	public class score
	{
		public float	score = (float)0;
		public String	player = "";
		public String	city = "";
		public String	country = "";
		public String	Pid = "";
	}
	
	/**
	 * Built from a challenge list reply; Score stays the string the server sent, unlike
	 * score.score, which is parsed to float.
	 */
	public class challenge
	{
		public String	Name;
		public String	City;
		public String	Pid;
		public String	Score;
		public int		state;
		public int		id;
	}
	
	
	/**
	 * The fixed user and pass values are copied into the inherited username and password after
	 * super has received the host.
	 */
	public TiddaScore2()
	{
		super(strHost);
        this.username = user;
        this.password= pass;
	}
			
	/**
	 * Sends did under the key "pid" and distance under "scr", then replaces listChallenges with
	 * the reply's "list". The list is cleared only once a non-null reply arrives, so a null reply
	 * keeps the previous list. An entry missing a key throws mid-loop and leaves the entries
	 * before it in the list.
	 */
	public void Challenges(String game, String did, int index, int cat, double distance)
	{
		try 
		{
        	JSONObject idx = new JSONObject();
           
            // A JSONException here is only printed, and the request still goes out with the keys
            // put before the failing one. For example, a NaN distance is rejected by org.json as
            // non-finite, so only "scr" is lost because it is put last.
            try 
            {
            	idx.put("pid",did);
               	idx.put("game",game);
                idx.put("indx",index);
                idx.put("type",cat);
                idx.put("scr",distance);
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            } 
            this.jsonData = idx.toString();
            
            JSONObject ret = this.executePostRequest("/Score.svc/Rest/challages");
            if (ret != null)
            {
             	listChallenges.clear();
                
                // org.json's getJSONArray throws when "list" is absent instead of returning null,
                // so that case jumps to the catch after the clear and leaves the list empty.
                JSONArray json = ret.getJSONArray("list");
                
                if (json != null)
                {
                	for (int i = 0; i<json.length(); i++)
                	{
                		 JSONObject j = json.getJSONObject(i);
                        
                         challenge oSc = new challenge();
                         
                         oSc.Name = j.getString("n");
                         oSc.City = j.getString("city");
                         oSc.Pid = j.getString("p");
                         oSc.Score = j.getString("scr");
                         oSc.state = j.getInt("st");
                         oSc.id = j.getInt("id");
                         
                         listChallenges.add(oSc);
                	}
                }
            }
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Sends both sides of a challenge (pids, names, cities) with the game, score and state. The
	 * reply is discarded, so the caller cannot tell from here whether it was stored.
	 */
	public void addChallenge(String gm, double scr, int state, String city1, String city2, String name1, String name2, String p1, String p2)
	{
		try 
		{
        	JSONObject idx = new JSONObject();
           
            try 
            {
            	idx.put("p1",p1);
                idx.put("p2",p2);
                idx.put("n1",name1);
                idx.put("n2",name2);
                idx.put("c1",city1);
                idx.put("c2",city2);
                idx.put("gm",gm);
                idx.put("scr",scr);
               	idx.put("st",state);
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            } 
            this.jsonData = idx.toString();
            
            this.executePostRequest("/Score.svc/Rest/challageAdd");
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Sends only the challenge id and its new state; the reply is discarded.
	 */
	public void updateChallenge(int id, int state)
	{
		try 
		{
        	JSONObject idx = new JSONObject();
           
            try 
            {
            	idx.put("id",id);
               	idx.put("st",state);
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            } 
            this.jsonData = idx.toString();
            
            this.executePostRequest("/Score.svc/Rest/challageUpdate");
		}
		catch (Exception ex) {}
	}
	
	
	/**
	 * Asks for the number of challenges for a device and game and stores the reply's "c".
	 */
	public void ChallengeCount(String did, String game)
	{
		try 
		{
        	JSONObject idx = new JSONObject();
           
            try 
            {
            	idx.put("did",did);
               	idx.put("gm",game);
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            } 
            this.jsonData = idx.toString();
            
            
            JSONObject ret = this.executePostRequest("/Score.svc/Rest/challagenum");
            
            // The reset happens after the request returns, so a null reply or a missing "c" leaves
            // 0. If executePostRequest itself throws, the previous count stays.
            challengeCount = 0;
            if (ret != null)
            {
            	challengeCount = ret.getInt("c");
            }
        }
		catch (Exception ex) {}
	}
	
	/**
	 * Posts did, game and pid to the activate path; the reply is discarded.
	 */
	public void setPID(String did, String gm, String pid)
	{
		 try 
		 {
	        	JSONObject idx = new JSONObject();
	           
	            try 
	            {
	            	idx.put("did", did);
	            	idx.put("game", gm);
	               	idx.put("pid", pid);
	            } 
	            catch (JSONException e) 
	            {
	                e.printStackTrace();
	            } 
	            this.jsonData = idx.toString();
	            
	            
	            this.executePostRequest("/Score.svc/Rest/activate");
	      }
		  catch (Exception ex) {}
	}
	
	/**
	 * Always asks for two entries ahead ("ahead" fixed at 2) and passes asc and report through
	 * unchanged.
	 */
	public void getMyRank(String devID, String game, int asc, String report)
	{
		 try 
		 {
	        	JSONObject idx = new JSONObject();
	           
	            try 
	            {
	            	idx.put("devID", devID);
	            	idx.put("game", game);
	               	idx.put("asc", asc);
	               	idx.put("ahead", 2);
	               	idx.put("report", report);
	            } 
	            catch (JSONException e) 
	            {
	                e.printStackTrace();
	            } 
	            this.jsonData = idx.toString();
	            
	            
	            JSONObject ret = this.executePostRequest("/Score.svc/Rest/myrank");
	            if (ret != null)
	            {
	            	rank = jObj.getString("rank");
	            	listAhead.clear();

	                // listAhead was cleared just before this, so a reply without "ahead"
	                // (getJSONArray throws) leaves the list empty.
	                JSONArray jAhead = ret.getJSONArray("ahead");
	                if (jAhead != null)
	                {
	                	for (int i = 0; i<jAhead.length(); i++)
	                	{
	                		JSONObject j = jAhead.getJSONObject(i);
	                		if (j != null)
	                		{
	                			currentScore = new score();
	               			
	                			// The score arrives as a string; a non-numeric value throws here
	                			// and ends the loop with only the earlier entries kept.
	                			currentScore.score = Float.parseFloat(j.getString("score"));
	                			currentScore.player = j.getString("name");
	                			listAhead.add(currentScore);
	                		}
	                	}
	                }
	            }
	      }
		  catch (Exception ex) {}
	}
	
	
	/**
	 * ahead is sent as given and the score goes out as a boxed Float. The reply's "ahead" array
	 * refills listAhead the same way getMyRank does.
	 */
	public void postScore(String devID, String game, float score, int ahead)
	{
		 try 
		 {
	        	JSONObject idx = new JSONObject();
	           
	            try 
	            {
	            	idx.put("devID", devID);
	            	idx.put("game", game);
	               	idx.put("ahead", ahead);
	               	idx.put("score", Float.valueOf(score));
	            } 
	            catch (JSONException e) 
	            {
	                e.printStackTrace();
	            } 
	            this.jsonData = idx.toString();
	            
	            JSONObject ret = this.executePostRequest("/Score.svc/Rest/score");
	            
	            if (ret != null)
	            {
	            	rank = jObj.getString("rank");
	            	listAhead.clear();

	                JSONArray jAhead = ret.getJSONArray("ahead");
	                if (jAhead != null)
	                {
	                	for (int i = 0; i<jAhead.length(); i++)
	                	{
	                		JSONObject j = jAhead.getJSONObject(i);
	                		if (j != null)
	                		{
	                			currentScore = new score();
	               			
	                			currentScore.score = Float.parseFloat(j.getString("score"));
	                			currentScore.player = j.getString("name");
	                			listAhead.add(currentScore);
	                		}
	                	}
	                }
	            }
		  }
		  catch (Exception ex) {}
	}
	
	
	
	/**
	 * score is a string parsed with Float.valueOf before it is put. A non-numeric score throws
	 * NumberFormatException, which the inner catch does not handle, so the outer catch drops the
	 * call and nothing is sent; a null xmlData does the same at the encode step.
	 */
	public void backupData(String did, String game, String pname, String score, String city, String country, String xmlData)
	{
		try
		{
			 JSONObject idx = new JSONObject();
			 
	         // getBytes uses the platform default charset, and getBackedData decodes with new
	         // String(decoded), also the default. The round trip keeps non-ASCII text only when
	         // both sides use the same default.
	         String encoded = Base64.encodeBytes(xmlData.getBytes());
	         
	         try 
	         {
	        	 	idx.put("did", did);
	            	idx.put("game", game);
	            	idx.put("name", pname);
	            	
	               	idx.put("scr", Float.valueOf(score));
	               	idx.put("city", city);
	               	idx.put("cont", country);
	               	idx.put("data", encoded);
	         } 
	         catch (JSONException e) 
	         {
	                e.printStackTrace();
	         } 
	         this.jsonData = idx.toString();
	         this.executePostRequest("/Score.svc/Rest/backup");
		}
		catch (Exception ex) {}
	}
	
	
	public void getTopScorer(String game, int count, int asc, String report, String did, int cat)
	{
		// Cleared before the request, so any failure leaves listScore empty or only partly filled.
		listScore.clear();
		
		try 
		{
        	JSONObject idx = new JSONObject();
           
            try 
            {
            	idx.put("game",game);
               	idx.put("count",count);
                idx.put("asc",asc);
                idx.put("report",report);
                idx.put("did",did);
                idx.put("cat",cat);               
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            } 
            this.jsonData = idx.toString();
            
            JSONObject ret = this.executePostRequest("/Score.svc/Rest/topscores");
            if (ret != null)
            {
            	// Unlike the ahead queries, rank here is read from the reply object itself.
            	rank = ret.getString("rank");
                
                JSONArray json = ret.getJSONArray("list");
                
                if (json != null)
                {
                	for (int i = 0; i<json.length(); i++)
                	{
                		 JSONObject j = json.getJSONObject(i);
                		 
                         if (j != null)
                         {
	                         currentScore = new score();
	                         
	                         // Each entry's score comes as the string "scr" and is parsed to
	                         // float; the city, country and pid strings are kept as given.
	                         currentScore.score = Float.parseFloat(j.getString("scr"));
	                         currentScore.player = j.getString("name");
	                         currentScore.city = j.getString("city");
	                         currentScore.country = j.getString("cont");
	                         currentScore.Pid = j.getString("pid");
	                  
	                         listScore.add(currentScore);
                         }
                	}
                }
            }
		}
	    catch (Exception ex) 
	    {
	    
	    }
	}
	
	
	/**
	 * Asks the server for the stored backup of PID and game and hands it to a listener instead of
	 * returning it.
	 */
	public void getBackedData(String game, String PID)
	{
		try
		{
			JSONObject idx = new JSONObject();
	           
            try 
            {
            	idx.put("pid",PID);
               	idx.put("game",game);
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            } 
            this.jsonData = idx.toString();
            
            JSONObject ret = this.executePostRequest("/Score.svc/Rest/restore");
            if (ret != null)
            {
                // Turns escaped brackets back into markup before the format check; for example
                // "&lt;s&gt;" and "#ld;s#gd;" both become "<s>". An empty backup makes
                // substring(0, 1) throw, so the outer catch ends the call and nothing is restored.
                String data = ret.getString("backup").
                		replaceAll("#ld;", "<").
                		replaceAll("#gd;", ">").
                		replaceAll("&lt;", "<").
                		replaceAll("&gt;", ">");   
                
                // Old backups are XML, newer ones are Base64-encoded JSON
                if (data.substring(0, 1).compareTo("<")== 0)
                {
                	// Wrapping in one <data> element gives the restored fragment a single root,
                	// even when it holds several top-level elements.
                	data = "<data>" + data + "</data>";
                	
                	TiddaScore1 ts = new TiddaScore1();
                	ts.listner = listner;
                	ts.parseRestoreData(data);
                }
                else
                {
                	try
                	{
	                	// A decode failure is not a JSONException, so it skips the inner catch and
	                	// is dropped by the outer one.
	                	byte[] decoded = Base64.decode(data);
	
	                	String json = new String(decoded);
	                	JSONObject ret2 = new JSONObject(json);
	                	scoreListner.restoreJson(ret2);
                	}	
                	catch (JSONException ex)
                	{
                		// The string is built and discarded, so an invalid JSON backup ends the
                		// restore without any report.
                		ex.toString();
                	}
                }
            }
		}
		catch (Exception ex)
		{
		}
	}
}
