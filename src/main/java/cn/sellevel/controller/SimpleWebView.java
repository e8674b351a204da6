/*
 * Hosts a WebView for the URL passed in the "URL" extra and shows each loaded page's title in a
 * header. initView reads the extras, builds the token, timestamp and sign header map, shows an
 * evaluation bar when a "tag" extra is present, then calls configWebViewOption. That method limits
 * the WebView settings, installs the clients and loads the first page with those headers. Link
 * clicks go through shouldOverrideUrlLoading: tel: links open an external view, headers are
 * reattached only for URLs with the same scheme, host and port as the first URL, and other URLs
 * load without them. Back navigation walks the WebView history first and, once that is empty,
 * finishes the activity, starting SplashActivity when IHealthActivity.INSTANCE is null.
 */
package cn.sellevel.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sellevel.R;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.log.Logger;
import cn.sellevel.util.MD5;
import cn.sellevel.util.StringUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class SimpleWebView extends Activity {
	private WebView showContentWebView;
	private static final Logger LOGGER = Logger.getLogger(WebViewForShowContent.class);
	private String loadUrl = null;
	private TextView mTitleView;
	/**
	 * The initial capacity of 1 is only a sizing hint; the map grows to hold its three entries.
	 */
	private Map<String, String> tokenMap;
	private final Handler mHandler = new Handler();
	private static final String BACK_URL = "sellevel:back";
	public static Context mContext;
	public FrameLayout f_pj;
	public TextView tv_pj;
	public TextView tv_hint;
	public String tag;
	public String doctorID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simple_webview);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		mContext = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("webView页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("webView页面");
		MobclickAgent.onPause(this);
	}
	private void initView() {
		Intent intent = getIntent();
		// getExtras() is not null-checked, so the activity must be started with extras that
		// contain "URL".
		loadUrl = intent.getExtras().getString("URL");
		doctorID = intent.getExtras().getString("doctorID");
		tokenMap = new HashMap<String,String>(1);
		
		// signed request headers sent with every page load
		String token = doctorID;
		// When there is no doctorID, token is null and the concatenation below yields "null"
		// followed by the timestamp.
		String timestamps =  IHealthClient.getTimestamps(this);
		// sign is MD5Salt over token followed by the timestamp; all three values are computed once
		// here, so every later load reuses the same timestamp.
		String sign =  MD5.MD5Salt(token+timestamps, "SIGN_SALT_PLACEHOLDER");
		tokenMap.put("token", token);
		tokenMap.put("timestamp", timestamps);
		tokenMap.put("sign", sign);
		
		tag = intent.getExtras().getString("tag");
		f_pj = findViewById(R.id.f_pj);
		tv_pj = findViewById(R.id.tv_pj);
		tv_hint = findViewById(R.id.tv_hint);
		
		// The evaluation bar and hint appear only when the "tag" extra is non-empty.
		if(!StringUtil.isEmpty(tag)){
			f_pj.setVisibility(View.VISIBLE);
			tv_hint.setVisibility(View.VISIBLE);

			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs two seconds after setup, on the main thread through the new Handler.
					tv_hint.setSelected(true);
				}
			}, 2000);

			f_pj.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEvaluateDialog();
				}
			});
		}
		LOGGER.method("initView").debug(loadUrl);
		mTitleView = findViewById(R.id.simple_webview_title_tv);
		showContentWebView = findViewById(R.id.simple_webView);
		configWebViewOption();
	}

	private void configWebViewOption() {
		// Zoom and JavaScript are turned on, while saved passwords, file access and the two
		// accessibility JavaScript interfaces are turned off or removed.
		showContentWebView.getSettings().setSupportZoom(true);
		showContentWebView.getSettings().setBuiltInZoomControls(true);
		showContentWebView.getSettings().setJavaScriptEnabled(true);
		showContentWebView.getSettings().setSavePassword(false);
		showContentWebView.getSettings().setAllowFileAccess(false);
		showContentWebView.removeJavascriptInterface("accessibility");
		showContentWebView.removeJavascriptInterface("accessibilityTraversal");
		
		// The file-URL access setters exist from API 16 onward, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			showContentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			showContentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		
		showContentWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		showContentWebView.getSettings().setUseWideViewPort(true);
		showContentWebView.getSettings().setLoadWithOverviewMode(true);

		showContentWebView.requestFocus();
		showContentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		showContentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
			} 
			
			@Override
			public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
				// Any HTTP authentication challenge is cancelled rather than answered.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// Returning true in every branch means the WebView never navigates on its own;
				// each branch either starts the external view or loads the URL itself.
				if (url.startsWith("tel:")) 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
                    startActivity(intent); 
				}else if (isSameOrigin(url)) {
					view.loadUrl(url, tokenMap);
				}else {
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("--URL--",url+"==");
				// A URL whose scheme is "yjk" and whose last path segment is "goBack" closes the
				// page, for example a URL ending in "/goBack".
				if(url.split(":")[0].equals("yjk")){
					int index = url.lastIndexOf("/");
					String str = url.substring(index+1, url.length());
					if (str.equals("goBack")) {
						SimpleWebView.this.closeWebView();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The header shows the title of whichever page finished loading last.
				mTitleView.setText(view.getTitle());
			}
		});
		showContentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// Passing true clears cached disk files as well, before the first load.
		showContentWebView.clearCache(true);
		showContentWebView.loadUrl(loadUrl, tokenMap);
	}  
	
	/**
	 * Scheme and host compare ignoring case, and ports compare exactly, so an omitted port (-1)
	 * does not match an explicitly written default port.
	 */
	private boolean isSameOrigin(String url) {
		if (loadUrl == null || url == null) {
			return false;
		}
		Uri base = Uri.parse(loadUrl);
		Uri target = Uri.parse(url);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The delete key is consumed so the WebView never receives it.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK && showContentWebView.canGoBack()) { //表示按返回键时的操作
            showContentWebView.goBack();   //后退
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reached only when the WebView has no history left to go back through.
			closeWebView();
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Steps back in the WebView history when possible; otherwise finishes, and with no
	 * IHealthActivity instance it starts SplashActivity in a new task so the app is not left
	 * without a screen.
	 */
	private void closeWebView() {
		if (showContentWebView.canGoBack()) {
			showContentWebView.goBack();  
		}else {
			SimpleWebView.this.finish();
			
			if(IHealthActivity.INSTANCE == null){
				Intent intent = new Intent(this, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}
	
	public void onTitleBackClicked(View v) {
		closeWebView();
	}
	
	private void showEvaluateDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final String[] score = new String[1];
		// setContentView is applied after show(), once the dialog's window has been created.
		dialog.show();

		Window win = dialog.getWindow();
		win.setContentView(R.layout.dialog_evaluation);

		final TextView tv_title = win.findViewById(R.id.tv_title);
		final RatingBar rBar = win.findViewById(R.id.ratingbar);
		Button close = win.findViewById(R.id.bt_close);
		Button bt_sure = win.findViewById(R.id.bt_sure);

		rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
				score[0] = rBar.getRating() + "";
				// The rating maps to bands by upper bound: for example 2.5 fails the <=1 and <=2
				// tests and shows "一般" from the <=3 branch.
				if (rBar.getRating() <= 1) {
					tv_title.setText("很差");
				} else if (rBar.getRating() <= 2) {
					tv_title.setText("差");
				} else if (rBar.getRating() <= 3) {
					tv_title.setText("一般");
				} else if (rBar.getRating() <= 4) {
					tv_title.setText("好");
				} else if (rBar.getRating() <= 5) {
					tv_title.setText("很好");
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Confirming closes the dialog, changes the bar text to "已评价" and makes the bar
				// unclickable, so it cannot reopen the dialog.
				dialog.dismiss();
				tv_pj.setText("已评价");
				f_pj.setClickable(false);
			}
		});
	}
}
