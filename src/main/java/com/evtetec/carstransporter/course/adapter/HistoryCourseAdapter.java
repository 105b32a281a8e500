/*
 * Binds each completed Course to one item_course row, showing the trip number, the start and
 * arrival cities, the driver's plate, both times and a fixed completed status. getView inflates
 * the layout only when no recycled view is passed in. It caches the TextViews in a ViewHolder
 * stored as the view's tag, then rewrites every field on each bind.
 */
package com.evtetec.carstransporter.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.Course;
import com.evtetec.carstransporter.util.Util;

import java.util.ArrayList;

/**
 * 已完成运程单
 */
public class HistoryCourseAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list show up after notifyDataSetChanged.
     */
    private ArrayList<Course> dataList = new ArrayList<Course>();
    private Context mContext;

    public HistoryCourseAdapter(Context context, ArrayList<Course> list) {
        dataList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int i) {
        // getItemId and getItem carry no data: every id is 0 and every item is null, so callers
        // look up courses in their own list by position.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    class ViewHolder {
        TextView courseNo;
        TextView courseStatus;
        TextView startCity;
        TextView arriveCity;
        TextView driverCarNo;
        TextView startDate;
        TextView destDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes dataList directly; there are no header or footer rows.
        final Course course = dataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course, null);
            holder.courseNo = (TextView) convertView.findViewById(R.id.course_no);
            holder.courseStatus = (TextView) convertView.findViewById(R.id.course_status);
            holder.startCity = (TextView) convertView.findViewById(R.id.start_city);
            holder.arriveCity = (TextView) convertView.findViewById(R.id.dest_city);
            holder.driverCarNo = (TextView) convertView.findViewById(R.id.driver_car_no);
            holder.startDate = (TextView) convertView.findViewById(R.id.start_date);
            holder.destDate = (TextView) convertView.findViewById(R.id.dest_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each field falls back to an empty string when its source is empty, so a reused view
        // never keeps text from a previous course.
        holder.courseNo.setText(Util.isEmpty(course.getTno()) ? "" : "运程" + course.getTno());
        holder.startCity.setText(Util.isEmpty(course.getStartCity()) ? "" : course.getStartCity());
        holder.arriveCity.setText(Util.isEmpty(course.getDesCity()) ? "" : course.getDesCity());
        // Each time text is Util.getTimeStr of the value followed by Util.getWeek of the same
        // value.
        holder.startDate.setText(Util.isEmpty(course.getStartTime()) ? "" : Util.getTimeStr(course.getStartTime()) + Util.getWeek(course.getStartTime()));
        holder.destDate.setText(Util.isEmpty(course.getDesTime()) ? "" : Util.getTimeStr(course.getDesTime()) + Util.getWeek(course.getDesTime()));
        holder.driverCarNo.setText(Util.isEmpty(course.getCarNo()) ? "" : course.getCarNo());
        // The status is fixed by this adapter and is not read from the Course.
        holder.courseStatus.setText("已完成");
        return convertView;
    }
}
