package com.evtetec.carstransporter.trans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.carstransporter.R;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * 已上传的车况图片，最后一格为添加照片
 */
public class GridViewAdapter extends BaseAdapter {
	private static final int TYPE_PHOTO = 0;
	private static final int TYPE_ADD = 1;

	private Context mContext;
	private ArrayList<String> urlList;

	public GridViewAdapter(Context context, ArrayList<String> urls) {
		this.mContext = context;
		this.urlList = urls;
	}

	@Override
	public int getCount() {
		return urlList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < urlList.size() ? urlList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < urlList.size() ? TYPE_PHOTO : TYPE_ADD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ADD) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_grid_add, parent, false);
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_image, parent, false);
		}
		((SmartImageView) convertView).setImageUrl("https://picture.transport.example" + urlList.get(position));
		return convertView;
	}
}
