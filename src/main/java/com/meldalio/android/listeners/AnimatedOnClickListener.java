/*
 * Plays the scale_down animation on the clicked view, then passes the click to the subclass's
 * onClickAnimated. The animation is loaded once per listener, from the application context.
 */
package com.meldalio.android.listeners;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldalio.android.R;

public abstract class AnimatedOnClickListener implements View.OnClickListener {
	
	private final Animation animScaleDown;
	
	public AnimatedOnClickListener(Context context) {
		animScaleDown = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scale_down);
	}

	@Override
	public void onClick(View v) {
		v.startAnimation(animScaleDown);
		
		onClickAnimated(v);
	}
	
	public abstract void onClickAnimated(View v);

}
