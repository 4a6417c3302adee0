/*
 * Scales a card view down to 90 percent, or back up to full size, over 300 ms, using separate X
 * and Y animators that start together.
 */
package com.garvotor.eaccount3.view;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimUtil {
    public static void setCardScaleAnimation(View cardView, boolean isDown) {
        // The start values are fixed, so a call made mid-animation snaps the view to 1.0 or 0.9
        // first.
        if(isDown){
            ObjectAnimator.ofFloat(cardView, "scaleX", 1.0f, 0.9f).setDuration(300).start();
            ObjectAnimator.ofFloat(cardView, "scaleY", 1.0f, 0.9f).setDuration(300).start();
        }else {
            ObjectAnimator.ofFloat(cardView, "scaleX", 0.9f, 1.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(cardView, "scaleY", 0.9f, 1.0f).setDuration(300).start();
        }
    }
}
