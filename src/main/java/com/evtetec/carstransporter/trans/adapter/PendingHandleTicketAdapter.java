package com.evtetec.carstransporter.trans.adapter;

import android.content.Context;

import com.evtetec.carstransporter.entity.Ticket;

import java.util.ArrayList;

/**
 * 待交车订单列表，与待提车订单相同的显示和电话弹框
 */
public class PendingHandleTicketAdapter extends PendingGetTicketAdapter {

	public interface OnCallClick {
		void onclick(boolean isShowing);
	}

	public PendingHandleTicketAdapter(final Context context, ArrayList<Ticket> list) {
		super(context, list, new OnCallListener() {
			@Override
			public void onShow(boolean isShow) {
				((OnCallClick) context).onclick(isShow);
			}
		});
	}
}
