/*
 * Binds each Ticket to one item_ticket row, showing the delivery date with its weekday, the order
 * number, origin and destination cities with their addresses, and the car model with its count.
 * getView inflates the layout only when no recycled view is given, caches the TextViews in a
 * ViewHolder stored as the tag, and rewrites every field on each bind.
 */
package com.evtetec.carstransporter.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.util.Util;

import java.util.ArrayList;

public class TicketAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list reference, so the rows follow that list
     * after notifyDataSetChanged.
     */
    private ArrayList<Ticket> dataList = new ArrayList<Ticket>();
    private Context mContext;

    public TicketAdapter(Context context, ArrayList<Ticket> list) {
        mContext = context;
        dataList = list;
    }
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int i) {
        // getItemId and getItem carry no data: every id is 0 and every item is null, so callers
        // map positions to tickets through their own list.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    class ViewHolder {
        TextView date;
        TextView ticketNo;
        TextView startCity;
        TextView startPlace;
        TextView carInfo;
        TextView destCity;
        TextView destPlace;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Ticket ticket = dataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ticket, null);
            holder.ticketNo = (TextView) convertView.findViewById(R.id.ticket_no);
            holder.date = (TextView) convertView.findViewById(R.id.ticket_date);
            holder.startCity = (TextView) convertView.findViewById(R.id.start_city);
            holder.destCity = (TextView) convertView.findViewById(R.id.dest_city);
            holder.startPlace = (TextView) convertView.findViewById(R.id.start_place);
            holder.destPlace = (TextView) convertView.findViewById(R.id.dest_place);
            holder.carInfo = (TextView) convertView.findViewById(R.id.car_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For a value laid out as yyyy-MM-dd..., characters 5 to 9 give the MM-dd part shown, and
        // characters 0 to 9 the date passed to Util.getWeek, so the value needs at least 10
        // characters.
        holder.date.setText(Util.isEmpty(ticket.getDeliveryTime()) ? "" : ticket.getDeliveryTime().substring(5, 10) + Util.getWeek(ticket.getDeliveryTime().substring(0, 10)));
        holder.ticketNo.setText(Util.isEmpty(ticket.getEntrustNo()) ? "" : "订单号" + ticket.getEntrustNo());
        // The city and street address come from separate fields, and each one is blanked
        // independently when empty.
        holder.startCity.setText(Util.isEmpty(ticket.getFromPlace()) ? "" : ticket.getFromPlace());
        holder.startPlace.setText(Util.isEmpty(ticket.getSenderAddress()) ? "" : ticket.getSenderAddress());
        // Builds the car name, then the total: a car with count 3 reads as the name followed by "
        // 共3台".
        holder.carInfo.setText(Util.isEmpty(ticket.getCar()) ? "" : ticket.getCar() + " 共" + ticket.getCount() + "台");
        holder.destCity.setText(Util.isEmpty(ticket.getDestPlace()) ? "" : ticket.getDestPlace());
        holder.destPlace.setText(Util.isEmpty(ticket.getReceiverAddress()) ? "" : ticket.getReceiverAddress());
        return convertView;
    }
}
