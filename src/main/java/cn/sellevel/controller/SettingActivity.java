/*
 * Settings screen showing the app version and the signed-in user's avatar and name, with entries
 * for account management, the basic-record web page, an update check and logout. onCreate sets up
 * a secure window without a title, publishes the instance through the static INSTANCE (cleared in
 * onDestroy) and creates the image loader and update service that init and the click handler use
 * later. Profile data comes from PreferenceUtils: the stored avatar path is appended to the server
 * base URL, and the stored person-info JSON supplies the display name. onResume and onPause report
 * the start and end of one named page to MobclickAgent.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sellevel.R;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.log.Logger;
import cn.sellevel.service.ImageLoaderService;
import cn.sellevel.service.UpdateManagerService;
import cn.sellevel.util.ActivityUtil;
import cn.sellevel.util.DensityUtil;
import cn.sellevel.util.NetworkUtils;
import cn.sellevel.util.PreferenceUtils;
import cn.sellevel.view.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends Activity{

	/**
	 * Set in onCreate and reset to null in onDestroy, so other code can reach this screen through
	 * it only while the screen exists.
	 */
	public static SettingActivity INSTANCE = null;
	private static final Logger LOGGER = Logger.getLogger(SettingActivity.class);
	@ViewById(R.id.setting_version_info)
	public TextView versionInfo;
	@ViewById(R.id.setting_account_username)
	protected TextView mUserNameTV;
	@ViewById(R.id.setting_account_avatar)
	protected CircleImageView mAvatar;
	ImageLoaderService myImageLoaderService;
	
	UpdateManagerService mUpdateManagerService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, so the feature is in place before any content view is
		// attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		INSTANCE = this;
		myImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
		mUpdateManagerService = new UpdateManagerService(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("系统设置");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();	
		MobclickAgent.onPageEnd("系统设置");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUpdateManagerService = null;
		INSTANCE = null;
	}
	@AfterViews
	protected void init() {
		
		try {
			// versionName comes from the app's own PackageInfo; if the package lookup fails, the
			// catch leaves the text as the layout set it.
			versionInfo.setText("version "
					+ getPackageManager().getPackageInfo(getPackageName(),
							PackageManager.GET_CONFIGURATIONS).versionName
							.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setUserAvatar();
		LOGGER.method("onResume").debug("runned");
		// setUserName calls isEmpty on this value, so the stored person-info must be a non-null
		// string.
		setUserName(PreferenceUtils.getPreferPersonInfo(this));
	}
	public void onTitleBackClicked(View v) {
		onBackPressed();
	}

	// 设置设置上的点击事件
	@Click({ R.id.setting_quit,R.id.setting_account_management,R.id.basic_record,R.id.setting_version})
	protected void onSettingClicked(View v) {
		switch (v.getId()) {
		// Logout returns at once; whether the user is actually logged out is decided in the
		// confirmation dialog.
		case R.id.setting_quit:
			loginOut();
			return ;
		case R.id.setting_account_management:
			startActivity(new Intent(this, PersonSettingActivity_.class));
			break;
		case R.id.basic_record:
			// Both network-dependent entries show the tip and do nothing else when there is no
			// connection.
			if (NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
				Intent intent = new Intent();
				intent.setClass(this, SimpleWebView.class);
				// The archive page URL is the personal base URL plus a fixed path, passed to
				// SimpleWebView in the "URL" extra along with the page title.
				String archivesUrl = IHealthClient.getPersonalBaseUrl() + "personArchives/detail.do";
				intent.putExtra("URL", archivesUrl);
				intent.putExtra("title", "基本档案");
				this.startActivity(intent);
			}
			break;
		case R.id.setting_version:
			if (NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
				// The update check runs only after the connection test passes.
				mUpdateManagerService.checkUpdate_Passive();
			}
			break;
		default:
			break;
		}
	}

	private void changeOnOff(ToggleButton toggle, ImageButton toggleBtn,
			int id, Boolean isChecked) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggleBtn
				.getLayoutParams();

		if (isChecked == true) {
			params.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_LEFT, id);
			toggleBtn.setLayoutParams(params);

			toggleBtn.setImageResource(R.drawable.progress_thumb_selector);
			toggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			TranslateAnimation animation = new TranslateAnimation(
					DensityUtil.dip2px(this, 40), 0, 0, 0);
			animation.setDuration(200);
			toggleBtn.startAnimation(animation);
		} else {
			params.addRule(RelativeLayout.ALIGN_RIGHT, id);
			params.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
			toggleBtn.setLayoutParams(params);

			toggleBtn.setImageResource(R.drawable.progress_thumb_off_selector);
			toggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			TranslateAnimation animation = new TranslateAnimation(
					DensityUtil.dip2px(this, -40), 0, 0, 0);
			animation.setDuration(200);
			toggleBtn.startAnimation(animation);
		}
	}
	
	/**
	 * The image URL is the base URL without the mobile API prefix, followed by the stored avatar
	 * path; R.drawable.avatar is set as the default image in the display options.
	 */
	public void setUserAvatar() {
		myImageLoaderService.displayImage(
				IHealthClient.getBaseUrlWithoutMobileapi()
						+ PreferenceUtils.getPreferAvatarUrl(this), mAvatar,
				myImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
	}
	/**
	 * The name shown is realName when present and non-empty, otherwise username; for example
	 * {"realName":"","username":"u1"} shows "u1", and an empty jsonString skips both lookups and
	 * shows an empty name.
	 */
	public void setUserName(String jsonString) {
		String realNameString = "";
		if (!jsonString.isEmpty()) {
			realNameString = JSON.parseObject(jsonString).getString("realName");
		}
		// The fallback runs when realName is missing or empty, and only if there is JSON to read
		// it from.
		if ((realNameString == null || realNameString.isEmpty()) && !jsonString.isEmpty()) {
			realNameString = JSON.parseObject(jsonString).getString("username");
		}
		mUserNameTV.setText(realNameString);
	}
	
	/**
	 * Only the positive button calls ActivityUtil.logout; the negative button just closes the
	 * dialog, leaving the session unchanged.
	 */
	private void loginOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注销");
		builder.setMessage("您确定要注销当前用户吗？");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityUtil.logout(SettingActivity.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
