/*
 * Renders tickets as rows of item_pending_get_ticket showing the order number, origin and
 * destination cities and addresses, and a car summary with a count. Tapping a row's top area opens
 * a CallPopDialog built from the sender and receiver mobile numbers and anchored full-width at the
 * bottom of the screen. Its visibility is reported through OnCallListener: onShow(true) right
 * after it is shown and onShow(false) when it is dismissed.
 */
package com.evtetec.carstransporter.trans.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.view.CallPopDialog;

import java.util.ArrayList;

public class PendingGetTicketAdapter extends BaseAdapter {
	private ArrayList<Ticket> dataList = new ArrayList<Ticket>();
	private Context mContext;
	/**
	 * Holds only the most recently opened dialog; each tap replaces it.
	 */
	private CallPopDialog popWindow;
	private OnCallListener listener;

	public interface  OnCallListener{
		void onShow(boolean isShow);
	}
	public PendingGetTicketAdapter(Context context, ArrayList<Ticket> list) {
		// Casts the context to OnCallListener, so a context that does not implement it makes
		// construction throw ClassCastException.
		this(context, list, (OnCallListener) context);
	}

	protected PendingGetTicketAdapter(Context context, ArrayList<Ticket> list, OnCallListener callListener) {
		this.dataList = list;
		this.mContext = context;
		listener = callListener;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem gives null and getItemId gives 0, so callers cannot use these to look up a
		// ticket.
		return null;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Ticket ticket = dataList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_pending_get_ticket, null);

			holder.ticketNo = (TextView) convertView
					.findViewById(R.id.ticket_no);
			holder.phone = (ImageView) convertView.findViewById(R.id.phone_icon);
			holder.startCity = (TextView) convertView
					.findViewById(R.id.start_city);
			holder.destCity = (TextView) convertView.findViewById(R.id.dest_city);
			holder.startPlace = (TextView) convertView
					.findViewById(R.id.start_place);
			holder.destPlace = (TextView) convertView
					.findViewById(R.id.dest_place);
			holder.carInfo = (TextView) convertView.findViewById(R.id.car_info);
			holder.getCar = (TextView) convertView.findViewById(R.id.get_car);
			holder.topLayout = (RelativeLayout)convertView.findViewById(R.id.top_layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ticketNo
				.setText(Util.isEmpty(ticket.getEntrustNo()) ? "" : "订单号" + ticket.getEntrustNo());
		holder.startCity
		.setText(Util.isEmpty(ticket.getFromPlace()) ? "" : ticket.getFromPlace());
		holder.startPlace
		.setText(Util.isEmpty(ticket.getSenderAddress()) ? "" : ticket.getSenderAddress());
		holder.carInfo
		.setText(Util.isEmpty(ticket.getCar()) ? "" : ticket.getCar() + " 共" + ticket.getCount() + "台");
		
		
		holder.destCity
		.setText(Util.isEmpty(ticket.getDestPlace()) ? "" : ticket.getDestPlace());
		holder.destPlace
		.setText(Util.isEmpty(ticket.getReceiverAddress()) ? "" : ticket.getReceiverAddress());
		// A new listener is set on every bind, so a reused row opens the dialog for the ticket it
		// currently shows.
		holder.topLayout.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				popWindow = new CallPopDialog(mContext,
						ticket.getSenderMobile(),
						ticket.getReceiverMobile());
				
				Window windowCall = popWindow.getWindow();
				// Clearing the decor padding and then applying MATCH_PARENT width with bottom
				// gravity makes the dialog span the whole screen width at the bottom.
				windowCall.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.BOTTOM;
				windowCall.setAttributes(params);
				popWindow.setCancelable(true);
				popWindow.setCanceledOnTouchOutside(true);
				popWindow.show();
				listener.onShow(true);
				
				// The dismiss listener also fires on the cancel-by-back and touch-outside paths
				// enabled above, so every close reports onShow(false).
				popWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.onShow(false);
					}
				});
			}
		});		
		return convertView;
	}

	class ViewHolder {
		TextView ticketNo;
		TextView getCar, carInfo;
		TextView startCity, startPlace;
		TextView destCity, destPlace;
		ImageView phone;
		RelativeLayout topLayout;
	}
}
