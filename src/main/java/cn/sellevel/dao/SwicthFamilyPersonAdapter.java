/*
 * Adapter for the family-member switch list: each row shows a name and an avatar, and the first
 * row for each index letter also shows that letter as a header. Letters come from
 * PinyinComparatorForSwicthPerson.getSortLetter, so headers group correctly only when the list has
 * been sorted with that comparator. getPositionForSection maps a letter back to its first row.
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
import cn.sellevel.model.FamilyPersonalInfo;
import cn.sellevel.service.ImageLoaderService;
import cn.sellevel.util.PinyinComparatorForSwicthPerson;

import java.util.List;

/**
 * 切换家人列表：每个字母的第一行显示该字母
 */
public class SwicthFamilyPersonAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<FamilyPersonalInfo> mList;
	private final ImageLoaderService mImageLoaderService;

	public SwicthFamilyPersonAdapter(Context context, List<FamilyPersonalInfo> list,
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
		return position;
	}

	/** 字母 section 第一次出现的位置，没有时返回 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mList.size(); i++) {
			if (PinyinComparatorForSwicthPerson.getSortLetter(mList.get(i).getName()) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_switch_family_person, parent, false);
		}
		FamilyPersonalInfo person = mList.get(position);
		char letter = PinyinComparatorForSwicthPerson.getSortLetter(person.getName());
		TextView letterView = convertView.findViewById(R.id.item_family_letter);
		// The header shows only on the first row with its letter. With letters A, A, B, rows 0 and
		// 2 show headers. Because each bind rescans the list, binding one row costs O(n).
		letterView.setVisibility(getPositionForSection(letter) == position ? View.VISIBLE : View.GONE);
		letterView.setText(String.valueOf(letter));
		((TextView) convertView.findViewById(R.id.item_family_name)).setText(person.getName());
		String photo = person.getPhotoPath();
		// Paths that do not start with http are treated as file names under upload/avatar/. A null
		// path stays null, and the loader then shows the avatar drawable configured for empty
		// URIs.
		if (photo != null && !photo.startsWith("http")) {
			photo = IHealthClient.getBaseUrlWithoutMobileapi() + "upload/avatar/" + photo;
		}
		mImageLoaderService.displayImage(photo, (ImageView) convertView.findViewById(R.id.item_family_photo),
				mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
		return convertView;
	}
}
