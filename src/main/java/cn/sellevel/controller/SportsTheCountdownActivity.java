/*
 * Runs a six-step exercise countdown. A background thread lowers `seconds` once a second and pings
 * the main-thread handler. The handler animates the label through 5, 4, 3, 2, 1 and GO, then
 * returns result code 20032 and finishes. The back key is swallowed, so the countdown can't be
 * left early.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import cn.sellevel.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 运动倒计时
 *
 */
@EActivity(value = R.layout.activity_thecountdow)
public class SportsTheCountdownActivity extends Activity {
	@ViewById(R.id.ac)
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);// 渐变
		scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f);// 缩放
		// The true flag makes both animations share one interpolator. The 500 ms duration set on
		// the set applies to both, so each tick grows and fades in together.
		set = new AnimationSet(true);
		set.addAnimation(scaleAnimation);
		set.addAnimation(alphaAnimation);
		set.setDuration(500);// 设置时间
		// 通过线程循环让他休眠一秒，然后一直减
		new Thread() {
			@Override
			public void run() {
				// seconds starts at 6, so the first pass sends 5. The pass that sends -1 is the
				// last one, giving six messages about one second apart.
				while (seconds != -1) {// 当秒数等于-1即打断循环
					seconds--;
					handler.sendEmptyMessage(1);
					try {
						sleep(1000);// 休眠一秒钟
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	/**
	 * Built on the main thread with no looper argument, so handleMessage runs on the UI thread and
	 * may touch the TextView.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 判断秒数是否为0，如果等于0那么就代表过时了
				if (seconds == 0) {
					// 执行string的setText()
					text.startAnimation(set);
					text.setText("GO");
				} else if (seconds > 0) {
					// 上面没有就执行这里，这里主要是秒数一秒一秒的减
					text.startAnimation(set);
					text.setText(String.valueOf(seconds));

				} else {
					// Reached when seconds is -1, about one second after GO is shown.
					setResult(20032);
					finish();
				}
				break;
			}
		}

	};
	AnimationSet set;
	Animation alphaAnimation;// 透明度动画对象
	Animation scaleAnimation;// 缩放动画对象
	int seconds = 6; // 倒计时秒数

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@AfterViews
	protected void init() {
		getIntent().getExtras();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当时keyCode=4的时候就是返回操作所以这里不写操作动作来用来防止点击返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
