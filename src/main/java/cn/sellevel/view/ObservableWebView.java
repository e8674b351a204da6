/*
 * WebView subclass with only the constructor used when a view is inflated from XML.
 */
package cn.sellevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
