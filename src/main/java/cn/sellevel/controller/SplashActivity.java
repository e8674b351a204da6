/*
 * Launch screen that plays the splash animation and, after 2.1 seconds, routes to the login screen
 * or the main screen. jump sends the user to LoginActivity_ when no token is stored and to
 * IHealthActivity otherwise, then finishes the splash so that Back does not return to it.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.sellevel.R;
import cn.sellevel.util.PreferenceUtils;

import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
	private ImageView splashImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		splashImg = findViewById(R.id.splash);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash);
		splashImg.setAnimation(animation);

		// The 2100 ms delay lets the animation play; the isFinishing check skips navigation if the
		// activity is already closing when the timer fires.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isFinishing()) {
						jump();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}, 2100);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("启动页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("启动页面");
		MobclickAgent.onPause(this);
	}

	private void jump() throws PackageManager.NameNotFoundException {
		// Hides the image before the next screen starts.
		splashImg.setVisibility(View.GONE);

		Intent intent = new Intent();
		String token = PreferenceUtils.getPreferToken(this);
		// Only a null token leads to login; any stored string, even an empty one, goes to the main
		// screen.
		if (token == null) {
			intent.setClass(this, LoginActivity_.class);
		} else {
			intent.setClass(this, IHealthActivity.class);
		}
		this.startActivity(intent);
		this.finish();
	}
}
