/*
 * Disables long press and text selection, and returns false for every context-menu action, so
 * copy, cut and paste are refused.
 */
package cn.sellevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 没有复制、粘贴菜单的输入框
 */
public class NullMenuEditText extends EditText {

	public NullMenuEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(false);
		setTextIsSelectable(false);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		return false;
	}
}
