/*
 * Lists the signed-in user and their family members, sorted by pinyin, and returns the chosen
 * person to the caller. onCreate builds the services, the comparator and an adapter over one
 * shared list. init builds the current-user entry from preferences, wires the list and sidebar
 * listeners and starts the fetch. On success the handler refills that same list with the current
 * user plus the parsed server array, sorts it and notifies the adapter. Tapping a row sets result
 * code 2016 with userId, userName and userAvatar extras and finishes.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sellevel.R;
import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.dao.SwicthFamilyPersonAdapter;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.log.Logger;
import cn.sellevel.model.FamilyPersonalInfo;
import cn.sellevel.service.ImageLoaderService;
import cn.sellevel.service.PersonService;
import cn.sellevel.util.ActivityUtil;
import cn.sellevel.util.LoadingUtil;
import cn.sellevel.util.NetworkUtils;
import cn.sellevel.util.PinyinComparatorForSwicthPerson;
import cn.sellevel.util.PreferenceUtils;
import cn.sellevel.util.PromptUtil;
import cn.sellevel.view.SideBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_switch_family_person)
public class SwitchFamilyPersonActivity extends Activity {
	private static final Logger LOGGER = Logger
			.getLogger(SwitchFamilyPersonActivity.class);

	@ViewById(R.id.edit_family_person_layout)
	protected RelativeLayout mEditFamilyPersonLayout;
	@ViewById(R.id.switch_family_person_list_view)
	protected ListView mFamilyListView;
	@ViewById(R.id.switch_family_person_sidebar)
	protected SideBar mFamilySideBar;
	/**
	 * 显示索引的字符
	 */
	@ViewById(R.id.switch_family_person_character_tip)
	protected TextView mTipView;
	@ViewById(R.id.switch_family_person_title)
	protected TextView mTitleView;
	/**
	 * Held by the adapter by reference and cleared and refilled in place, never replaced, so
	 * notifyDataSetChanged is enough to show new data.
	 */
	private List<FamilyPersonalInfo> mFamilyPersons;
	private FamilyPersonalInfo mCurrUserInfo;
	private ImageLoaderService mImageLoaderService;
	private SwicthFamilyPersonAdapter mSwicthFamilyPersonAdapter;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparatorForSwicthPerson pinyinComparator;
	private PersonService mPersonService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		mImageLoaderService = ActivityUtil.getApplication(this)
				.getImageLoaderManager();
		pinyinComparator = new PinyinComparatorForSwicthPerson();
		mPersonService = ActivityUtil.getApplication(this).getPersonSevice(
				this);
		mFamilyPersons = new ArrayList<FamilyPersonalInfo>();
		mSwicthFamilyPersonAdapter = new SwicthFamilyPersonAdapter(this,
				mFamilyPersons, mImageLoaderService);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("切换家人");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("切换家人");
		MobclickAgent.onPause(this);
	}

	@AfterViews
	protected void init() {
		mTitleView.setText("切换家人");
		initCurrUserInfo();
		mFamilyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SwitchFamilyPersonActivity.this,
						IHealthActivity.class);
				intent.putExtra("userId",
						mFamilyPersons.get(position).getId());
				intent.putExtra("userName",mFamilyPersons.get(position).getName());
				// The current user is matched by reference, since that exact object is put into
				// the list. Its avatar comes from preferences; every other person gets a relative
				// upload/avatar/ path built from photoPath.
				intent.putExtra("userAvatar", mFamilyPersons.get(position) == mCurrUserInfo
						? PreferenceUtils.getPreferAvatarUrl(SwitchFamilyPersonActivity.this)
						: "upload/avatar/"+mFamilyPersons.get(position).getPhotoPath());
				setResult(2016, intent);
				finish();
			}
		});
		// The fetch starts before the adapter is set. Results arrive later through the response
		// handler, which updates the same list the adapter holds.
		getAllFamilyPersonList();
		mFamilyListView.setAdapter(mSwicthFamilyPersonAdapter);
		// 设置右侧触摸监听

		mFamilySideBar.setTextView(mTipView);
		mFamilySideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = mSwicthFamilyPersonAdapter
								.getPositionForSection(s.charAt(0));
						// -1 means no entry starts with the touched letter, so the list stays
						// where it is.
						if (position != -1) {
							mFamilyListView.setSelection(position);
						}
					}
				});

	}

	/**
	 * Takes realName and mobile from the stored person JSON, falling back to username when
	 * realName is missing or empty. With no stored JSON, both name and mobile stay empty strings.
	 */
	private void initCurrUserInfo() {
		String jsonString = PreferenceUtils
				.getPreferPersonInfo(SwitchFamilyPersonActivity.this);
		mCurrUserInfo = new FamilyPersonalInfo();
		String name = "", mobile = "";
		if (!jsonString.isEmpty()) {
			name = JSON.parseObject(jsonString).getString("realName");
			mobile = JSON.parseObject(jsonString).getString("mobile");
		}
		if ((name == null || name.isEmpty()) && !jsonString.isEmpty()) {
			name = JSON.parseObject(jsonString).getString("username");
		}
		String id = PreferenceUtils.getStringValueInPreferences(this, "id");
		mCurrUserInfo.setGroupName("");
		// The stored avatar URL loses its /upload/avatar/ prefix and is appended to the base URL,
		// so /upload/avatar/a.png becomes the base URL followed by a.png.
		mCurrUserInfo.setPhotoPath(IHealthClient.getBaseUrlWithoutMobileapi()
				+ PreferenceUtils.getPreferAvatarUrl(SwitchFamilyPersonActivity.this)
						.replace("/upload/avatar/", "").trim());
		mCurrUserInfo.setName(name);
		mCurrUserInfo.setMobile(mobile);
		// A missing or empty stored id gives -1. A non-numeric one makes parseLong throw
		// NumberFormatException.
		if (id!=null&&!id.isEmpty()) {
			mCurrUserInfo.setId(Long.parseLong(id));
		} else {
			mCurrUserInfo.setId(-1L);
		}
	}

	public void onTitleBackClicked(View v) {
		this.onBackPressed();
	}

	public void onEditFamilyPersonClicked(View v) {
		startActivity(new Intent(this, FamilyGroupActivity_.class));
	}

	/*************************************** 请求服务器，获取数据 ****************************************************************/
	/**
	 * 获取所有家人列表
	 */

	private void getAllFamilyPersonList() {
		// Without a connection, the tip is shown and nothing is fetched, so the list stays empty
		// and no loading dialog opens.
		if (NetworkUtils
				.isConnectWithTip(SwitchFamilyPersonActivity.this, "您未连接网络，无法获取数据")) {
			LoadingUtil.show(SwitchFamilyPersonActivity.this);
			mPersonService
					.tryFetchAllFamilyPersonList(getResponseHandler());
		}
	}

	private ResponseHandler getResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LOGGER.method("onRequstSuccess").debug(data);
				mFamilyPersons.clear();
				// Added first, but the sort below places the current user among the others by the
				// comparator.
				mFamilyPersons.add(mCurrUserInfo);
				mFamilyPersons.addAll(JSONArray.parseArray(data.toString(),
						FamilyPersonalInfo.class));

				Collections.sort(mFamilyPersons, pinyinComparator);
				LOGGER.method("onRequstSuceess").debug(mFamilyPersons.size());
				mSwicthFamilyPersonAdapter.notifyDataSetChanged();
				LoadingUtil.dismiss();
			}

			@Override
			public void onRequestFailed(Object data) {
				LOGGER.method("getResponseHandler").debug("onRequstFailed",
						data);
				LoadingUtil.dismiss();
				try {
					// A non-negative Integer code goes to onLoginError, and a negative one is
					// ignored. A payload that isn't an Integer fails the cast, and the catch shows
					// it as a prompt.
					if ((Integer) data > -1)
						super.onLoginError(
								SwitchFamilyPersonActivity.this, data);
				} catch (Exception ex) {
					PromptUtil.show(SwitchFamilyPersonActivity.this,
							data.toString());
				}
			}
		};
	}
}
