/*
 * Hosts two tabs of transport runs, planned and history, and swaps a fragment into one container
 * whenever a radio button becomes checked. Each fragment is created on first use, and the same
 * instance is reused on later switches. The close image and the back action both finish the
 * activity.
 */
package com.evtetec.carstransporter.course;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;

public class CourseListActivity extends AbsActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

	private RadioGroup radioGrroup;
	private RadioButton historyTicketRadio, planTicketRadio;

	private HistoryCourseFragment historyCourseFragment;
	private PlanCourseFragment planCourseFragment;
	private ImageView imgClose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initView();
	}
	private void initView() {
		radioGrroup = (RadioGroup) findViewById(R.id.radio_group_main);
		historyTicketRadio = (RadioButton) findViewById(R.id.history_radio);
		planTicketRadio = (RadioButton) findViewById(R.id.plan_radio);
		// Listeners are attached before the check below, so checking the plan button fires
		// onCheckedChanged and shows the plan tab first.
		historyTicketRadio.setOnCheckedChangeListener(this);
		planTicketRadio.setOnCheckedChangeListener(this);
		
		imgClose = (ImageView) findViewById(R.id.imgClose);
		imgClose.setOnClickListener(this);
		
		
		radioGrroup.check(R.id.plan_radio);
	}
	@Override
	public void onBackAction() {
		super.onBackAction();
		// finish runs after the base back action so that this screen closes.
		finish();
	}
	@Override
	public void onGoAction() {
		super.onGoAction();
	}
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		switch (compoundButton.getId()) {
		case R.id.plan_radio:
			// Both the button losing its check and the one gaining it call here. The isChecked
			// guard lets only the newly checked button act.
			if (isChecked) {
				setPlanFragment();
			}
			break;
		case R.id.history_radio:
			if (isChecked) {
				setHistoryFragment();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View view) {
		// In this class only imgClose is registered with this listener, so any click here closes
		// the screen.
		finish();
	}
	private void setHistoryFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (historyCourseFragment == null) {
			historyCourseFragment = new HistoryCourseFragment();
		}
		// replace removes whatever fragment the container holds, so only one tab's fragment is
		// attached at a time.
		transaction.replace(R.id.fragment_container, historyCourseFragment);
		transaction.commit();
	}
	
	private void setPlanFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (planCourseFragment == null) {
			planCourseFragment = new PlanCourseFragment();
		}
		transaction.replace(R.id.fragment_container, planCourseFragment);
		transaction.commit();
	}
}
