/*
 * Shows a splash screen with an animated icon, then after a 2000 ms delay opens HomeActivity and
 * finishes. The delay is a Handler message that onDestroy removes, so Home opens only if the
 * splash is still alive when the message arrives.
 */
package app.pedometer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashActivity extends Activity{

	private Animation fadeInAnim = null;
	private ImageView health;
	private SplashHandler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new SplashHandler();
		setContentView(R.layout.splash_activity);
		health = (ImageView)findViewById(R.id.healthIcon);
		// The message's what value 0x00 is the one onDestroy removes, so the two must match.
		Message msg = new Message();
        
		fadeInAnim = AnimationUtils.loadAnimation(this,R.anim.expant_open_animation);
        fadeInAnim.reset();
        health.startAnimation(fadeInAnim);
        
		msg.what = 0x00;
		
		//Show splash activity for 2 sec
		//Open main activity
		mHandler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * Back or a rotation ends this splash before the delay; only a splash still shown opens Home.
	 */
	@Override
	protected void onDestroy() {
		mHandler.removeMessages(0x00);
		super.onDestroy();
	}
	
	/**
	 * The inner handler reaches the activity through SplashActivity.this, which is why it must not
	 * fire after onDestroy.
	 */
	@SuppressLint("HandlerLeak") 
	private class SplashHandler extends Handler{  
			 public void handleMessage(Message msg){  
		     super.handleMessage(msg); 
		     Intent intent = new Intent();
		     intent.setClass(SplashActivity.this, HomeActivity.class);
		     SplashActivity.this.startActivity(intent);
		     // The transition is set right after startActivity so it applies to the move to Home.
		     overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
		     SplashActivity.this.finish();  
				}  
		 }  
}
