/*
 * EditText that can shake sideways to flag invalid input.
 */
package cn.sellevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 输入框，内容不合法时可左右晃动提示
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 晃动输入框 */
	public void setShakeAnimation() {
		// Swings between 10 px left and right of its place. CycleInterpolator(5) makes five full
		// cycles in the 1000 ms run, 200 ms each.
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(1000);
		startAnimation(animation);
	}
}
