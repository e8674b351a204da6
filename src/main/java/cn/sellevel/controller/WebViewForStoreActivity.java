/*
 * Shows the store page in a WebView whose URL comes from IHealthClient.getStoreURL(). After the
 * views are injected, initView configures the WebView and loads that URL. Links inside the page
 * load in the same WebView with the progress bar shown again, while a link containing
 * sellevel:back steps back through history instead. The back key also walks WebView history before
 * leaving the activity.
 */
package cn.sellevel.controller;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sellevel.R;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.log.Logger;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webviewforstore)
public class WebViewForStoreActivity extends FragmentActivity {
	private static final Logger LOGGER = Logger
			.getLogger(WebViewForStoreActivity.class);

	// 页面请求返回上一页的标记
	private static final String BACK_URL = "sellevel:back";

	@ViewById(R.id.mProgressBar)
	public ProgressBar mProgressBar;

	@ViewById(R.id.webView)
	public WebView showContentWebView;

	private String loadUrl = null;

	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		// Must be set here, before the @AfterViews initView reads it and starts the load.
		loadUrl = IHealthClient.getStoreURL();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("健康商城");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("健康商城");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@AfterViews
	public void initView() {

		mProgressBar.setMax(100);
		LOGGER.method("initView").debug(loadUrl);
		configWebViewOption();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void configWebViewOption() {
		showContentWebView.getSettings().setSupportZoom(true); // 支持缩放
		showContentWebView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件
		showContentWebView.getSettings().setJavaScriptEnabled(true); // 设置js可用
		showContentWebView.getSettings().setSavePassword(false);
		showContentWebView.getSettings().setAllowFileAccess(false);
		showContentWebView.removeJavascriptInterface("accessibility");
		showContentWebView
				.removeJavascriptInterface("accessibilityTraversal");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			showContentWebView.getSettings().setAllowFileAccessFromFileURLs(
					false);
			showContentWebView.getSettings()
					.setAllowUniversalAccessFromFileURLs(false);
		}

		showContentWebView.requestFocus(); // 触控焦点
		showContentWebView
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格
		showContentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
			}
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// 拒绝HTTP认证请求
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WebView中的url跳转
				if (url.contains(BACK_URL)) {
					if(showContentWebView.canGoBack()){
						showContentWebView.goBack();
					}
				} else {
					// Shows the bar again, because the progress callback hid it at 100 on the
					// previous load.
					mProgressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				 // Always true, so the WebView never follows a link by itself; every navigation
				 // goes through the two branches above.
				 return true;
			}
		});

		showContentWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int nNewProgress) {
				mProgressBar.setProgress(nNewProgress);
				if (nNewProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, nNewProgress);
			}
		});
		showContentWebView.loadUrl(loadUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (showContentWebView.canGoBack()) {
				showContentWebView.goBack();
			} else {
				// With no history left, default back handling runs and finishes the activity.
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		// Other keys return false without reaching super, so they are reported as unhandled.
		return false;
	}
}
