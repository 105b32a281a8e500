package com.evtetec.carstransporter.course;

import android.widget.BaseAdapter;

import com.evtetec.carstransporter.course.adapter.PlanCourseAdapter;
import com.evtetec.carstransporter.entity.Course;

import java.util.ArrayList;

/**
 * 待发运运程
 */
public class PlanCourseFragment extends HistoryCourseFragment {

	// 运程状态：1 待发运
	@Override
	protected String getCourseStatus() {
		return "1";
	}

	@Override
	protected BaseAdapter createAdapter(ArrayList<Course> list) {
		return new PlanCourseAdapter(getActivity(), list);
	}
}
