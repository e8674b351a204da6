/*
 * Shows the server's password-reset web page in a WebView and turns certain navigations into app
 * actions. Every link the page follows passes through shouldOverrideUrlLoading. A URL containing
 * the back marker steps back in web history or closes the screen. On the success URL, the username
 * and token are parsed out and saved to preferences, then the activity finishes. Any other URL
 * loads in the same view with the progress bar shown. The chrome client fills that bar and hides
 * it at 100 percent, and the hardware back key follows the same back-or-close rule.
 */
package cn.sellevel.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import cn.sellevel.util.PreferenceUtils;

import com.umeng.analytics.MobclickAgent;

public class ResetPasswordActivity extends Activity {

	private WebView resetWebView;

	private ProgressBar mProgressBar;
	private final Handler mHandler = new Handler();
	/**
	 * Both URLs are built once, when the class loads, from whatever base URL IHealthClient returns
	 * at that moment.
	 */
	private static final String Reset_url =
			IHealthClient.getPersonalBaseUrl() + "appgetpsw.do";
	private static final String successReset_url = 
			IHealthClient.getPersonalBaseUrl() + "passwordReset.do";
	/**
	 * Not a web address: pages navigate to this marker to ask the app to go back.
	 */
	private static final String BACK_URL = "sellevel:back";

	public static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_webview);
		initView();
		// This static field holds the most recently created instance until it is destroyed.
		mContext = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("重置密码"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("重置密码");
		MobclickAgent.onPause(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mProgressBar = findViewById(R.id.mProgressBar);
		mProgressBar.setMax(100);
		resetWebView = findViewById(R.id.webView);
		findViewById(R.id.webview_title).setVisibility(View.GONE);
		configWebViewOption();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configWebViewOption() {
		resetWebView.getSettings().setSupportZoom(true);
		resetWebView.getSettings().setBuiltInZoomControls(true);
		resetWebView.getSettings().setJavaScriptEnabled(true);
		resetWebView.getSettings().setSavePassword(false);
		resetWebView.getSettings().setAllowFileAccess(false);
		resetWebView.removeJavascriptInterface("accessibility");
		resetWebView.removeJavascriptInterface("accessibilityTraversal");
		// These two file-URL setters exist only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			resetWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			resetWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		resetWebView.requestFocus();
		resetWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		resetWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// Sites asking for HTTP authentication are refused instead of prompting the user.
				handler.cancel();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching uses contains, so the back marker is recognised anywhere in the URL.
				// The success URL is matched as a prefix, with its query carrying the credentials.
				if (url.contains(BACK_URL)) {
					if (resetWebView.canGoBack()) {
						resetWebView.goBack();
					} else {
						closeResetPage();
					}
				} else if(url.contains(successReset_url)) {
					// The username and token replace any earlier stored values, and the success
					// page itself is never loaded.
					PreferenceUtils.modifyStringValueInPreferences(ResetPasswordActivity.this,
							"username", getUserNameByUrl(url));
					PreferenceUtils.modifyStringValueInPreferences(ResetPasswordActivity.this,
							"token", getTokenByUrl(url));
					ResetPasswordActivity.this.finish();
					
				}
				else {
					mProgressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}

				// Returning true for every URL means the WebView never navigates by itself; only
				// the loadUrl call above loads pages.
				return true;
			}

		});
		resetWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		resetWebView.loadUrl(Reset_url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DEL is ignored. BACK steps back through web history or closes the page. Any other key
		// goes on to the system.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (resetWebView.canGoBack()) {
				resetWebView.goBack();
			} else {
				closeResetPage();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getUserNameByUrl(String url)
	{
		// Takes the text between the first '=' and the first '&'; for
		// "…passwordReset.do?u=abc&t=xyz" this gives "abc". The URL must contain an '&' after its
		// first '='.
		return url.substring(url.indexOf("=")+1, url.indexOf("&"));
	}
	
	public String getTokenByUrl(String url)
	{
		// Takes everything after the last '=', so the token must be the final parameter; the same
		// example gives "xyz".
		return url.substring(url.lastIndexOf("=")+1,url.length());
	}
	
	public void closeResetPage()
	{	
		finish();
	}

}
