package com.evtetec.carstransporter.trans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetec.carstransporter.R;

/**
 * 身份证号，每格一位
 */
public class IdentityAdapter extends BaseAdapter {
	private Context mContext;
	private String digits;

	public IdentityAdapter(Context context, String digits) {
		this.mContext = context;
		this.digits = digits == null ? "" : digits;
	}

	@Override
	public int getCount() {
		return digits.length();
	}

	@Override
	public Object getItem(int position) {
		return String.valueOf(digits.charAt(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_identity, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(digits.charAt(position)));
		return convertView;
	}
}
