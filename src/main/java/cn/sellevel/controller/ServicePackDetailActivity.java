/*
 * Shows a pull-to-refresh list of service-pack detail entries for one resident and package, both
 * read from the launching intent's extras. onCreate builds the backing list and adapter before the
 * views exist, and initView binds them to the XListView and triggers the first onRefresh. Each
 * refresh empties the list, turns off load-more and asks UserService for the data. The
 * ResponseHandler parses the JSON reply with fastjson, replaces the list contents and calls onLoad
 * to stop the list's indicators. The adapter and the handler share one servicePackDetailList
 * instance, so it is changed in place and never reassigned.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sellevel.R;
import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.dao.ServicePackDetailListAdapter;
import cn.sellevel.model.ServicePackDetail;
import cn.sellevel.model.ServicePackDetailData;
import cn.sellevel.service.ImageLoaderService;
import cn.sellevel.service.UserService;
import cn.sellevel.util.ActivityUtil;
import cn.sellevel.util.DateUtils;
import cn.sellevel.util.LoadingUtil;
import cn.sellevel.util.NetworkUtils;
import cn.sellevel.util.PromptUtil;
import cn.sellevel.view.XListView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** 
 * 
 * @功能:服务包详细列表
 * 
 */
@EActivity(R.layout.activity_service_pack_detail)
public class ServicePackDetailActivity extends Activity implements XListView.IXListViewListener{

	private UserService mUserService;
	/**
	 * Null until initView reads the extras; if the intent carries no extras, both IDs stay null
	 * and are passed to the request as they are.
	 */
	private String residentID;
	private String packageID;
	
	/**
	 * Handed to the adapter in onCreate; the response handler clears and refills this same
	 * instance, so assigning a new list here would leave the adapter showing the old one.
	 */
	protected List<ServicePackDetail> servicePackDetailList;
	private ServicePackDetailListAdapter mServicePackDetailAdapter;
	private ImageLoaderService mImageLoaderService;
	
	@ViewById(R.id.listview_pack)
	protected XListView ServiceListView;
	@ViewById(R.id.iv_back)
	protected ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
		mUserService = ActivityUtil.getApplication(this).getUserService(this);
		servicePackDetailList = new ArrayList<ServicePackDetail>();
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
		// Built in onCreate, before the injected views exist, so that initView only has to attach
		// it to the list view.
		mServicePackDetailAdapter = new ServicePackDetailListAdapter(this, servicePackDetailList, mImageLoaderService);
	}
	@AfterViews
	protected void initView(){
		ServiceListView.setPullRefreshEnable(true);
		ServiceListView.setXListViewListener(this);
		ServiceListView.setAdapter(mServicePackDetailAdapter);
		mServicePackDetailAdapter.notifyDataSetChanged();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			residentID = extras.getString("residentID");
			packageID = extras.getString("packageID");
		}
		// Called after the IDs are read so that the first request carries them.
		onRefresh();
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Clearing and notifying first leaves the list empty while the request is in flight;
		// load-more stays off because onLoadMore does nothing.
		servicePackDetailList.clear();
		mServicePackDetailAdapter.notifyDataSetChanged();
		ServiceListView.setPullLoadEnable(false);
		tryGetServicePackDetailList(packageID, residentID);
	}

	@Override
	public void onLoadMore() {
		
	}
	private void tryGetServicePackDetailList(String packID,String residentID) {
		// The loading overlay is shown and the request sent only when a connection exists;
		// otherwise the tip is shown instead.
		if(NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
			LoadingUtil.show(this);
			mUserService.tryGetServicePackDetailList(packID,residentID,getResponseHandler());
		}
	}
	private ResponseHandler getResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				Log.d("--onSuccess--", data.toString());
				try {
					// The reply's string form is parsed as ServicePackDetailData; a parse error,
					// or a null list making addAll throw, falls to the catch, which still
					// dismisses the overlay and stops the indicators, leaving the list empty from
					// onRefresh's clear.
					ServicePackDetailData serviceData = JSONObject.parseObject(data.toString(), ServicePackDetailData.class);
					List<ServicePackDetail> servicePacks = serviceData.getList();
					servicePackDetailList.clear();
					servicePackDetailList.addAll(servicePacks);
					mServicePackDetailAdapter.notifyDataSetChanged();
					onLoad();	
					LoadingUtil.dismiss();
				} catch (Exception e) {
					LoadingUtil.dismiss();
					e.printStackTrace();
					onLoad();
				}
			}
			@Override
			public void onRequestFailed(Object data) {
				LoadingUtil.dismiss();
				onLoad();
				if (data != null) {
					PromptUtil.show(ServicePackDetailActivity.this, data.toString());
				} 
			}

		};
	}
	/**
	 * Ends both pull gestures on the list and stamps its header with the current time formatted by
	 * DateUtils.
	 */
	private void onLoad() {
		ServiceListView.stopRefresh();
		ServiceListView.stopLoadMore();
		ServiceListView.setRefreshTime("上次更新时间："
				+ DateUtils.formatDate(new Date(System.currentTimeMillis()),
						"yyy-MM-dd HH:mm"));
	}
}
