/*
 * Static helpers for the social code, with no state kept between calls. Some wrap platform
 * services: package and network checks, share and browser intents, notifications and storage
 * permission. Others work on data: MD5 hex hashing, RSA encryption and decryption from Base64 key
 * parts, and downloading an image into the app files folder. getCrossAds uses getFilePath and
 * SaveImageFromWeb together to cache ad images.
 */
package com.ts.social;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import net.iharder.Base64;

public class TiddaUtility {
	
	public static void showMoreGames(Activity _act, String gamepackage){
	}
	// to get md5 checksum of a string
	public static String getMd5Hash(String input) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] messageDigest = md.digest(input.getBytes());
	        BigInteger number = new BigInteger(1, messageDigest);
	        // BigInteger drops leading zeros. A digest starting with byte 0x0a prints only 31
	        // digits, and the loop below prepends one 0 to reach 32.
	        String output = number.toString(16);
	        while (output.length() < 32) output = "0" + output;
	        return output;

	    } catch (NoSuchAlgorithmException e) {
	        Log.e("MD5", e.getLocalizedMessage());
	        return null;
	    }
	}
	
	// is app installed by this package name
	public static boolean isAppInstalled(Context _act, String pack) {
	    PackageManager pm = _act.getPackageManager();
	    boolean app_installed = false;
	    try {
	        // Only whether the lookup throws matters; the returned PackageInfo is discarded.
	        pm.getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}
	
	// is network connected
	public static boolean isNetworkConnected(Context _act){
		
		boolean _isNetworkAvailable = false;
			
	    ConnectivityManager connectivityManager = (ConnectivityManager) _act.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager != null) {
	        // Returns true as soon as any active network is reported, without checking its
	        // connection state. A missing ConnectivityManager gives false.
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null)
			   _isNetworkAvailable = true;
		}
		
		return _isNetworkAvailable;

	}
	
	// share with friends
	public static void shareTextWithFriends(Activity act, String subject,String strContent)
	{
		
		if(act != null){
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			intent.putExtra(Intent.EXTRA_SUBJECT,subject);
			intent.putExtra(Intent.EXTRA_TEXT, strContent);
			act.startActivity(Intent.createChooser(intent, "How do you want to share?"));
		}
	}
	public static void shareAppWithFriends(Activity act, String subject,String packageName)
	{
		
		if(act == null) {
		  return;
		}

		// if direct share handle here
		if (games.DownloadStore == 10) {
			// Store code 10 shares the raw package name as the text, with no store link.
			shareTextWithFriends(act, subject, packageName);
		}
		else {

			// Used for any store code other than 2, 3 or 10, including the default 0. Codes 3 and
			// 2 swap in their own store link ending in the package name.
			String content = "https://play.google.com/store/apps/details?id=" + packageName;
			if (games.DownloadStore == 3) {
				content = "http://www.amazon.com/gp/mas/dl/android/" + packageName;
			}
			else if (games.DownloadStore == 2) {
				content = "http://slideme.org/app/" + packageName;
			}
			shareTextWithFriends(act, subject, content);
		}
		
	}
	
	// show privacy policy
	public static void showPrivacy(Activity _act){
		  
	  		try {  
	  			    Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW);  
	  			    intent1.setData(Uri.parse("http://www.gamestudio.example/privacy.htm"));
	  			    // Failures are swallowed, for example when no installed app can open the link.
	  			    _act.startActivity(intent1);
	  	  			}
	  		catch(Exception ex)
	  		{
	  		}

	  	}
	
	// show notification
	public static void showNotification(Activity _this, PendingIntent alarmIntent,int iconId, String text,String ticker){
		
		Notification.Builder builder = new Notification.Builder(_this);
		     builder.setTicker(ticker)
		    .setContentTitle(_this.getTitle())
		    .setContentText(text)
		    .setSmallIcon(iconId)
		    .setContentIntent(alarmIntent);

			Notification n = builder.build();

		NotificationManager nm = (NotificationManager) _this.getSystemService(Context.NOTIFICATION_SERVICE);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		try
		{
		    // The fixed id 0 is shared with showFutureNotification, so each new notification
		    // replaces the one already shown.
		    nm.notify(0, n);
		}
		catch (Exception e) {}
	}
	
	// future intent notification
	public static void showFutureNotification(Context _this, String ticker,PendingIntent alarmIntent,int iconId, String text,String tickerText){
		

		// The ticker parameter becomes the content title, and tickerText becomes the status-bar
		// ticker.
		Notification.Builder b = new Notification.Builder(_this)
	     .setContentTitle(ticker)
		 .setTicker(tickerText)
	     .setContentText(text)
	     .setSmallIcon(iconId)
	     .setContentIntent(alarmIntent);
		Notification n = b.build();

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) _this.getSystemService(ns);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		try
		{
		    nm.notify(0, n);
		}
		catch (Exception e) {}
	}

	// load image from internet and save to file name
	 public static  void SaveImageFromWeb(final String imgUrl,final String filePath ){
	    // Runs on a new thread, so the caller returns immediately with no signal when the file is
	    // complete. Errors are only logged or swallowed.
	    new Thread() {
	        @Override
	        public void run() {
	                try {
	   					InputStream is = new URL(imgUrl).openConnection().getInputStream();
	   					BufferedInputStream bis = new BufferedInputStream(is);

	   					FileOutputStream fos = new FileOutputStream(filePath);
	   					int n = 0;
	   					while ((n = bis.read()) != -1) {
	   					    fos.write(n);
	   					}

	   				 	fos.close();
	   				 	bis.close();
	                    Log.d("Image file saved","Success " + filePath );
	                }catch (IOException e) {
	                		Log.d("Image fiel save error", "Error: " + e ); 
	                } 
	                
	                catch (Exception e) {
	            }
	        }
	    }.start();
	  }

	 // get data path that is our home path
	 public static String getFilePath(Activity _act){
		 String path = "";
		 
		 String state = Environment.getExternalStorageState();

		 if (!Environment.MEDIA_MOUNTED.equals(state)) {
			 Log.d("Tidda", "Error: external storage is unavailable");
		 }
		 if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			 Log.d("Tidda", "Error: external storage is read only.");
		    }
		 
		// Always the app's internal files directory; the external storage state checked above is
		// only logged.
		path = _act.getFilesDir().getAbsoluteFile().toString();
	   
		 Log.d("Tidda",path);
		return path;
	 }


	/////////////////////////////////////////////////
	// helper method to encrypt string with a public key
	/////////////////////////////////////////////////
	
	public static String Encrypt(String text, String key, String exponent) {

		// Builds an RSA public key from the Base64 modulus in key and encrypts the UTF-8 bytes of
		// text with PKCS#1 v1.5 padding, returning Base64. Any failure gives an empty string. This
		// includes plaintext longer than the modulus size minus 11 bytes, which is 117 bytes for a
		// 1024-bit key.
		String dec = "";
	
		try {

			byte[] modulusDecoded = Base64.decode(key);
			// fixed public exponent 65537
			byte[] exponentDecoded = Base64.decode("AQAB");
			// Signum 1 reads the bytes as unsigned, so a top bit set in the first byte does not
			// make the number negative.
			BigInteger modulusRetrieved = new BigInteger(1, modulusDecoded);
			BigInteger exponentRetrieved = new BigInteger(1, exponentDecoded);

			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulusRetrieved,
					exponentRetrieved);

			// create an RSA part from that key specification
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] inputBytes = cipher.doFinal(text.getBytes("UTF-8"));
			dec = Base64.encodeBytes(inputBytes);

		} catch (Exception e) {

		}

		return dec;

	}
	
public static String Decrypt(String text, String keyS, String expo) {
		
		// text is Base64 ciphertext: it is decoded and passed to Decrypt1, and any failure yields
		// an empty string.
		String dec = "";
		try {

			byte[] text1 = text.getBytes("UTF-8");

			dec = Decrypt1(Base64.decode(text1), keyS, expo);

		} catch (Exception e) {

		}
		return dec;
	}

	/////////////////////////////////////////////////////////////////////////
	// helper client key in byte format
	///////////////////////////////////////////////////////////////////////
	public static String Decrypt1(byte text1[], String key, String exponent) {
		// Builds an RSA private key from a Base64 modulus and a Base64 exponent, decrypts text1,
		// then strips the padding by hand.
		String dec = "";
		try {

			byte[] modulusDecoded = Base64.decode(key);
			byte[] exponentDecoded = Base64.decode(exponent);
			BigInteger modulusRetrieved = new BigInteger(1, modulusDecoded);
			BigInteger exponentRetrieved = new BigInteger(1, exponentDecoded);

			RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulusRetrieved,
					exponentRetrieved);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			byte[] decrypted = cipher.doFinal(text1);

			// skip the padding up to the first zero byte
			int start = 0;
			// Scans from index 1 for the zero byte that ends the padding. For example, bytes 02 r1
			// r2 00 68 69 stop at start 3 and yield the two bytes at 4 and 5.
			for (start = 1; start < decrypted.length; start++) {

				if (decrypted[start] == 0)
					break;
			}

			// With no zero byte, start equals the array length and the length argument is -1. The
			// String constructor then throws, and an empty string is returned.
			dec = new String(decrypted,start + 1,decrypted.length -start -1, "UTF-8");

		} catch (Exception e) {

		}

		return dec;
	}
	
	
	public static boolean isReadStorageAllowed(Activity _act) {
        //Getting the permission status
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Checks the external-storage write permission; any result other than PERMISSION_GRANTED
        // gives false.
        int result = ContextCompat.checkSelfPermission(_act, permission);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
     }
	
	public static void requestStoragePermission(Activity _act) {

		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	        // only ask when no rationale needs to be shown
	        if (!ActivityCompat.shouldShowRequestPermissionRationale(_act, permission)) {
	    			     // Request code 23 identifies this request in the activity's permission
	    			     // result callback. When a rationale should be shown, nothing is requested
	    			     // here.
	    			     ActivityCompat.requestPermissions(_act,new String[]{permission},23);	    			
	        }
	    }
}
