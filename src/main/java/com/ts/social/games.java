/*
 * Full-screen activity with no title bar that also holds the static store code read by the share
 * and cross-ad code. Its game list starts empty.
 */
package com.ts.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class games extends Activity {
	
	// store the app was downloaded from (2 SlideME, 3 Amazon, 10 direct share)
	public static int DownloadStore;
	
	List<gameInfo1> listGame = new ArrayList<gameInfo1>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features must be requested before any content view is set, hence this call right
	    // after super.onCreate.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
        {
        	// hide status bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


	}
	
	class gameInfo1{
		public String name = "";
		public String packageName = "";
		public int imageID = 0;
		public gameInfo1(String Name, String PackageName,int image1){
			name = Name;
			packageName = PackageName;
			 imageID = image1;
		}
		
	}
}
