package com.evtetec.carstransporter.trans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * 车况图片（空路径不显示）
 */
public class HistoryCarImgAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> pathList = new ArrayList<String>();

	public HistoryCarImgAdapter(Context context, String[] paths) {
		this.mContext = context;
		if (paths != null) {
			for (String path : paths) {
				if (Util.isEmpty(path)) continue;
				pathList.add(path);
			}
		}
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public Object getItem(int position) {
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_image, parent, false);
		}
		((SmartImageView) convertView).setImageUrl("https://picture.transport-service.example" + pathList.get(position));
		return convertView;
	}
}
