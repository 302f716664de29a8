/*
 * Helpers that give a ViewGroup's children a staggered entrance: each fades in over 100 ms while
 * sliding for 500 ms from one own height above or below. There is also a one-shot fade out for a
 * single view. The layout methods only install a controller, which the panel applies the next time
 * it lays out its children.
 */
package com.ts.social;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimUtils{

	public static void setLayoutAnim_slidedownfromtop(ViewGroup panel, Context ctx) {

        // true makes the set's interpolator apply to both child animations.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        // A fromY of -1 relative to self starts each child one full own height above its final
        // place.
        animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f

        );
        animation.setDuration(500);
        set.addAnimation(animation);

        // The delay is a fraction of the 500 ms duration, so each child starts 125 ms after the
        // previous one.
        LayoutAnimationController controller =new LayoutAnimationController(set, 0.25f);
        panel.setLayoutAnimation(controller);
    }
	
	public static void setLayoutAnim_slideupfrombottom(ViewGroup panel, Context ctx) {

        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        // +1 starts each child one own height below its final place.
        animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f

        );
        animation.setDuration(500);
        set.addAnimation(animation);

        LayoutAnimationController controller =new LayoutAnimationController(set, 0.25f);
        panel.setLayoutAnimation(controller);
    }
    

	/**
	 * Returned so the caller can attach a listener, for example to hide the view when the fade
	 * ends.
	 */
	public static Animation runFadeOutAnimationOn(Activity act, View v){
		Animation fadeOut = AnimationUtils.loadAnimation(act, android.R.anim.fade_out);
		v.startAnimation(fadeOut);
		return fadeOut;
	}
}
