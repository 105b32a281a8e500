/*
 * Binds a list of VIN records to rows of item_pending_get_car, showing the autono text and a
 * two-state status label. Status "3" gets the checked label with green text and a green-bordered
 * background; any other status gets the pending label in orange. Rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.evtetec.carstransporter.trans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.VIN;
import com.evtetec.carstransporter.util.Util;

import java.util.ArrayList;

public class PendingGetDetailAdapter extends BaseAdapter {
	private ArrayList<VIN> dataList = new ArrayList<VIN>();
	private Context mContext;

	public PendingGetDetailAdapter(Context context, ArrayList<VIN> list) {
		this.mContext = context;
		// Keeps the caller's list reference, replacing the empty list from the field initializer,
		// so changes the caller makes appear after notifyDataSetChanged.
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the VIN record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VIN vin = dataList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_pending_get_car, null);
			holder.vin = (TextView) convertView.findViewById(R.id.vin);
			holder.status = (TextView) convertView.findViewById(R.id.car_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.vin.setText(Util.isEmpty(vin.getAutono()) ? "" : vin.getAutono());
		// getStatus must not be null here. Both branches set the label, colours and background, so
		// a reused row never keeps the styling of its previous record.
		if(vin.getStatus().equals("3")){
			holder.status.setText("已验车");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.vin.setTextColor(mContext.getResources().getColor(R.color.green));
			convertView.setBackgroundResource(R.drawable.white_btn_green_border);
		} else {
			holder.status.setText("待验车");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.orange_color));
			holder.vin.setTextColor(mContext.getResources().getColor(R.color.orange_color));
			convertView.setBackgroundResource(R.drawable.orange_border_white_bg);
		}
		return convertView;
	}

	class ViewHolder {
		TextView vin, status;
	}
}
