/*
 * Binds a list of ServicePackDetail to rows of item_service_pack_detail, showing the name and
 * content text and loading each item's image through the shared ImageLoaderService. The list is
 * kept by reference, not copied, so the owner's later changes show up once the adapter is told the
 * data changed.
 */
package cn.sellevel.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sellevel.R;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.model.ServicePackDetail;
import cn.sellevel.service.ImageLoaderService;
import cn.sellevel.util.StringUtil;

import java.util.List;

/**
 * 服务包详细列表：每项服务一行
 */
public class ServicePackDetailListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<ServicePackDetail> mList;
	private final ImageLoaderService mImageLoaderService;

	public ServicePackDetailListAdapter(Context context, List<ServicePackDetail> list,
			ImageLoaderService imageLoaderService) {
		mContext = context;
		mList = list;
		mImageLoaderService = imageLoaderService;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated. attachToRoot is false because the ListView attaches
		// the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_pack_detail, parent, false);
		}
		ServicePackDetail detail = mList.get(position);
		((TextView) convertView.findViewById(R.id.item_pack_name)).setText(detail.getName());
		((TextView) convertView.findViewById(R.id.item_pack_content)).setText(detail.getContent());
		ImageView image = convertView.findViewById(R.id.item_pack_image);
		// A null or empty path hides the image. The else branch must set VISIBLE again, because a
		// recycled row may arrive hidden.
		if (StringUtil.isEmpty(detail.getImgUrl())) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			mImageLoaderService.displayImage(IHealthClient.getBaseUrlWithoutMobileapi() + detail.getImgUrl(),
					image, mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
		}
		return convertView;
	}
}
