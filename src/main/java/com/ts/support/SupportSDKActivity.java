package com.ts.support;

import android.app.Activity;
import android.os.Bundle;

/**
 * Adds nothing to Activity: onCreate only calls the base class and sets no layout.
 */
public class SupportSDKActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
