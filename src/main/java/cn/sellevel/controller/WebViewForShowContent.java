/*
 * Shows a page in a WebView, taking the URL and a type label from the launching intent, and lets
 * two content types be shared through the social service. onCreate inflates the layout, then
 * initView builds timestamp and sign headers, reads the extras and configures the WebView. The
 * WebView loads the URL once with those headers; links inside the page are not followed. Back
 * steps through WebView history and otherwise closes, reopening the splash screen when
 * IHealthActivity.INSTANCE is null.
 */
package cn.sellevel.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sellevel.R;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.log.Logger;
import cn.sellevel.service.SocialService;
import cn.sellevel.util.ActivityUtil;
import cn.sellevel.util.MD5;
import cn.sellevel.view.ObservableWebView;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载WebView显示内容
 */
public class WebViewForShowContent extends Activity {
	private static final Logger LOGGER = Logger
			.getLogger(WebViewForShowContent.class);
	/**
	 * Points at the most recently created instance. Any instance's onDestroy clears it.
	 */
	public static Context mContext;
	private static final String BACK_URL = "sellevel:back";

	private String loadUrl = null, imgUrl = null, urlType = null;

	private ObservableWebView showContentWebView = null;
	private Map<String, String> tokenMap;
	private final Handler mHandler = new Handler();
	private RelativeLayout sharedLayout;
	private SocialService mSocialService;

	private ProgressBar mProgressBar;
	private TextView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_webview);
		mSocialService = ActivityUtil.getApplication(this).getSocialService(
				this);
		initView();
		// Assigned after initView, so it is still null while the first page load starts.
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
	}

	private void initView() {
		tokenMap = new HashMap<String, String>();

		String token = "";
		String timestamp = IHealthClient
				.getTimestamps(WebViewForShowContent.this);
		// sign is MD5Salt over token followed by timestamp. The three values go out as extra
		// request headers on the initial load only.
		String sign = MD5.MD5Salt(token + timestamp, "SIGN_SALT_PLACEHOLDER");
		tokenMap.put("token", token);
		tokenMap.put("timestamp", timestamp);
		tokenMap.put("sign", sign);

		Intent intent = getIntent();
		// getExtras() returns null when the intent carries no extras, which makes this line throw
		// NullPointerException.
		loadUrl = intent.getExtras().getString("URL");
		urlType = intent.getExtras().getString("type");
		LOGGER.method("initView").debug(loadUrl);

		sharedLayout = findViewById(R.id.webview_title_bar_shared);

		mProgressBar = findViewById(R.id.mProgressBar);
		mTitleView = findViewById(R.id.webview_title_tv);
		mProgressBar.setMax(100);
		mTitleView.setText(urlType);
		// imgUrl is read only for these two types, the same two that onSharedClicked handles. The
		// share bar is hidden in both branches.
		if ("健康资讯".equals(urlType) || "官方赛事".equals(urlType)) {
			sharedLayout.setVisibility(View.GONE);
			imgUrl = intent.getExtras().getString("imgUrl");
		} else {
			sharedLayout.setVisibility(View.GONE);
		}

		showContentWebView = findViewById(R.id.webView);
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
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// 拒绝HTTP认证请求
				handler.cancel();
			}

			// Returning true without loading means links tapped inside the page never navigate, so
			// only the initial URL is shown.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 拦截页面内的所有跳转
				return true;
			}
		});

		showContentWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int nNewProgress) {
				mProgressBar.setProgress(nNewProgress);
				// The bar is hidden once progress reaches 100, and nothing here shows it again.
				if (nNewProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, nNewProgress);
			}
		});
		showContentWebView.loadUrl(loadUrl, tokenMap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The delete key is consumed and ignored.
		case KeyEvent.KEYCODE_DEL:
			return true;
		case KeyEvent.KEYCODE_BACK:
			if(showContentWebView.canGoBack()){
				showContentWebView.goBack();
			}else{
				closeWebView();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mSocialService.getUmSocialService()
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Finishes first. If the main activity has no live instance, the splash screen starts in a new
	 * task so the user isn't left with nothing behind this screen.
	 */
	private void closeWebView() {
		finish();
		if (IHealthActivity.INSTANCE == null) {
			Intent intent = new Intent(WebViewForShowContent.this,
					SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public void onTitleBackClicked(View v) {
		closeWebView();
	}

	public void onSharedClicked(View v) {
		Bundle bundle = getIntent().getExtras();
		LOGGER.method("onSharedClicked").debug(
				IHealthClient.getBaseUrlWithoutMysdapi() + imgUrl);
		if ("健康资讯".equals(urlType)) {
			// The shared link replaces newsDetail with share/healthyNews in the loaded URL, so
			// .../newsDetail?id=3 becomes .../share/healthyNews?id=3. The image uses the
			// getBaseUrlWithoutMysdapi base, while the 官方赛事 branch below uses
			// getBaseUrlWithoutMobileapi.
			mSocialService.setShareContent(bundle.getString("title"),
					bundle.getString("content"), new UMImage(this,
							IHealthClient.getBaseUrlWithoutMysdapi() + imgUrl),
					loadUrl
							.replace("newsDetail", "share/healthyNews"),
					this, false);
			mSocialService.getUmSocialService().openShare(this, false);
		}
		if ("官方赛事".equals(urlType)) {
			mSocialService.setShareContent(bundle.getString("title"),
					bundle.getString("content"), new UMImage(this,
							IHealthClient.getBaseUrlWithoutMobileapi() + imgUrl),
					loadUrl.replace("activitysDetailWithUserId",
							"activitysDetailShare"), this, false);
			mSocialService.getUmSocialService().openShare(this, false);
		}
	}
}
