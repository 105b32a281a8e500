/*
 * Shows the driver's current transport course on a home screen and keeps it current.
 * getCurrentCourse posts the driver id and city code, parses the reply's "res" object into the
 * shared data field with Gson, and routes the outcome through mHandler, whose message codes decide
 * between filling the views, opening the off-work screen or showing the empty layout. Reloads come
 * from onResume, a "refresh_home" broadcast, a self-repeating timer and the refresh button. Click
 * handlers read data to open the pick-up, hand-over and record screens, or to change the course
 * status through a confirm dialog whose request reloads the course on success. Position edits take
 * two requests: refreshPos loads a Position and its limit into fields, then the space dialog
 * passes the chosen count to updatePos.
 */
package com.evtetec.carstransporter.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.course.CourseListActivity;
import com.evtetec.carstransporter.entity.HomeCourse;
import com.evtetec.carstransporter.entity.Position;
import com.evtetec.carstransporter.trans.HandleRecordActivity;
import com.evtetec.carstransporter.trans.getCar.PendingGetCarActivity;
import com.evtetec.carstransporter.trans.handleCar.PendingHandleCarActivity;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Constant;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.view.SpaceDialog;
import com.evtetec.carstransporter.widget.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentCourseFragment extends BaseFragment implements View.OnClickListener {
	private TextView courseNo, startPlace, destPlace, currentCity, driverCarNo;
	private TextView startPlanorReal, arrivePlanorReal, startDate, arriveDate,
			startDay, arriveDay;

	private TextView courseStatus, leftPosCount, totalPosCount,
			pendingGetCount, pendingHandleCount, noticeText, updatePos,
			startOff, changePos, getCar, handleCar, work, nodataText;

	private LinearLayout refresh, course, getOff, courseLayout;
	private RelativeLayout handleCarLayout, noDataLayout;

	/**
	 * Latest course from the server; null until a home request succeeds. Click handlers and
	 * mHandler cases 0 and 2 check it before reading it.
	 */
	private HomeCourse data;
	/**
	 * Set by refreshPos just before it opens the space dialog; showDialog(String) and the dialog's
	 * confirm button read it from here.
	 */
	private Position position;
	
	/**
	 * Upper bound given to the space dialog, parsed from position's max value; when parsing fails
	 * it keeps its earlier value, 0 before any success.
	 */
	private int posLimit;

	/**
	 * 更新运程
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 fills and shows the course, 1 marks the user as resting, 2 fills the views
			// and opens the off-work screen, 3 shows the empty layout.
			switch (msg.what) {
			case 0:
				if (data != null) {
					setDataToView();
					courseLayout.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Sent by offWork on success; once the condition is no longer "work", later home
				// loads send code 2 instead of 0.
				app.getAppUser().setCondition("rest");
				break;
			// Each home load while the user is not in the "work" condition lands here, so each
			// such reload opens OffWorkActivity again.
			case 2:
				if (data != null) {
					setDataToView();
					Intent offIntent = new Intent();
					// Counts are only attached when present, so OffWorkActivity may get neither,
					// one or both extras.
					if (data != null && data.getCcount() != null)
						offIntent.putExtra("getCount", data.getCcount());
					if (data != null && data.getDcount() != null)
						offIntent.putExtra("handleCount", data.getDcount());
					offIntent.setClass(getActivity(), OffWorkActivity.class);
					startActivity(offIntent);
					getActivity().overridePendingTransition(
							R.anim.activity_open, R.anim.activity_close);
				}
				break;
			case 3:
				// INVISIBLE rather than GONE keeps the course layout's space while the empty text
				// shows.
				courseLayout.setVisibility(View.INVISIBLE);
				noDataLayout.setVisibility(View.VISIBLE);
				nodataText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 收到刷新首页的广播后重新获取运程
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered for the "refresh_home" action in onCreateView; each broadcast triggers a
			// full home reload.
			getCurrentCourse();
		}
	};

	Handler handler = new Handler();
	/**
	 * Re-posts itself after each load, so it repeats every Constant.TIME_INTERVAL until
	 * onDestroyView removes it from handler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getCurrentCourse();
			handler.postDelayed(this, Constant.TIME_INTERVAL);// 15分钟执行一次runnable.
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_current_course,
				container, false);

		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_home");
		// Registered against the hosting activity; onDestroyView unregisters it, so each
		// create/destroy view cycle registers once.
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	/**
	 * Binds every widget field; it must run before setListener and before any handler message that
	 * calls setDataToView.
	 */
	private void initView(View v) {
		courseNo = (TextView) v.findViewById(R.id.course_no);
		startPlace = (TextView) v.findViewById(R.id.start_place);
		destPlace = (TextView) v.findViewById(R.id.dest_place);
		currentCity = (TextView) v.findViewById(R.id.current_city);
		driverCarNo = (TextView) v.findViewById(R.id.driver_car_no);
		startPlanorReal = (TextView) v.findViewById(R.id.from_plan_or_real);
		arrivePlanorReal = (TextView) v.findViewById(R.id.dest_plan_or_real);
		startDate = (TextView) v.findViewById(R.id.from_data);
		arriveDate = (TextView) v.findViewById(R.id.dest_data);
		startDay = (TextView) v.findViewById(R.id.from_day);
		arriveDay = (TextView) v.findViewById(R.id.dest_day);

		courseStatus = (TextView) v.findViewById(R.id.course_status);
		leftPosCount = (TextView) v.findViewById(R.id.left_pos_count);
		totalPosCount = (TextView) v.findViewById(R.id.total_pos_count);
		pendingGetCount = (TextView) v.findViewById(R.id.pending_get_num);
		pendingHandleCount = (TextView) v.findViewById(R.id.pending_handle_num);
		noticeText = (TextView) v.findViewById(R.id.notice);
		updatePos = (TextView) v.findViewById(R.id.update_pos);
		startOff = (TextView) v.findViewById(R.id.start_off);
		changePos = (TextView) v.findViewById(R.id.change_pos);
		getCar = (TextView) v.findViewById(R.id.get_car);
		handleCar = (TextView) v.findViewById(R.id.handle_car);
		handleCarLayout = (RelativeLayout) v
				.findViewById(R.id.handle_car_list_layout);

		refresh = (LinearLayout) v.findViewById(R.id.home_refresh_layout);
		course = (LinearLayout) v.findViewById(R.id.home_course_layout);
		getOff = (LinearLayout) v.findViewById(R.id.home_off_work_layout);
		work = (TextView) v.findViewById(R.id.work);

		noDataLayout = (RelativeLayout) v.findViewById(R.id.no_data_layout);
		courseLayout = (LinearLayout) v.findViewById(R.id.course_detail);
		nodataText = (TextView) v.findViewById(R.id.no_data_text);

	}

	private void setListener() {
		updatePos.setOnClickListener(this);
		startOff.setOnClickListener(this);
		changePos.setOnClickListener(this);
		getCar.setOnClickListener(this);
		handleCar.setOnClickListener(this);
		handleCarLayout.setOnClickListener(this);
		refresh.setOnClickListener(this);
		course.setOnClickListener(this);
		getOff.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Listeners need the fields initView just filled. The first timed reload is delayed a full
		// interval because onResume already loads at once.
		setListener();
		/**
		 * 定时刷新
		 */
		handler.postDelayed(runnable, Constant.TIME_INTERVAL);// 15分钟执行一次runnable.
	}

	@Override
	public void onResume() {
		super.onResume();
		getCurrentCourse();
	}

	/**
	 * Loads the course for the driver id and city code; on an "ok" reply the parsed HomeCourse
	 * replaces data and the user's condition picks message 0 or 2, otherwise message 3 empties the
	 * screen.
	 */
	private void getCurrentCourse() {
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getActivity());
		RequestParams p = new RequestParams();
		p.put("did", app.getAppUser().getDid());
		p.put("city", App.getApp().getCityCode());
		client.post("https://app.transport.example/v2_0/driver/home",
				p, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Dismissed on every reply, including loads not started by the refresh
						// button, which is the only place that shows it.
						blockedPrograss.dismiss();
						try {
							JSONObject json = new JSONObject(content);
							// Compared as text; getString coerces a JSON boolean, so true sent as
							// a boolean or as a string both pass.
							if ("true".equals(json.getString("ok"))) {
								// The anonymous TypeToken subclass captures the HomeCourse type
								// for Gson.
								Type type = new TypeToken<HomeCourse>() {
								}.getType();
								data = new Gson().fromJson(json.getString("res"),
										type);
								if (app.getAppUser().getCondition()
										.equals("work"))
									mHandler.sendEmptyMessage(0);
								else
									mHandler.sendEmptyMessage(2);
							} else {
								mHandler.sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						blockedPrograss.dismiss();
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_pos:
			// refreshPos runs only when Util.isFastClick(1500) returns false and a course is
			// loaded.
			if (!Util.isFastClick(1500)) {
				if (data != null)
					this.refreshPos();
			}

			break;
		case R.id.change_pos:
			Toast.makeText(getActivity(), "转板功能敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.start_off:
			if (data != null) {
				if (data.getStatus() != null) {

					// Status "1" offers moving to "2", status "2" offers moving to "3"; any other
					// status opens no dialog.
					if (data.getStatus().equals("1")) {
						showDialog("您确定要启程吗？", "2");
					} else if (data.getStatus().equals("2")) {
						showDialog("您确定运程已经完成了吗？", "3");
					}
				}
			}
			break;
		case R.id.get_car:
			// Without a loaded course there is no course number to pass, so the click does
			// nothing.
			if (data == null)
				break;
			Intent intent = new Intent();
			intent.putExtra("courseNo", data.getTno());
			intent.putExtra("carNo", data.getCarNo());
			intent.setClass(getActivity(), PendingGetCarActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.handle_car:
			if (data == null)
				break;
			Intent intent1 = new Intent();
			intent1.putExtra("courseNo", data.getTno());
			intent1.putExtra("carNo", data.getCarNo());
			intent1.setClass(getActivity(), PendingHandleCarActivity.class);
			getActivity().startActivity(intent1);
			break;
		case R.id.handle_car_list_layout:
			if (data != null) {
				// The record screen is keyed by course number alone, so an empty number skips it.
				if (!Util.isEmpty(data.getTno())) {
					Intent handleIntent = new Intent();
					handleIntent.putExtra("courseNo", data.getTno());
					handleIntent.setClass(getActivity(),
							HandleRecordActivity.class);
					getActivity().startActivity(handleIntent);
				}
			}
			break;
		case R.id.home_refresh_layout:
			// The request starts before the progress dialog shows; its success and failure
			// handlers both dismiss it.
			getCurrentCourse();
			blockedPrograss.show();
			break;
		case R.id.home_course_layout:
			Intent courseIntent = new Intent();
			courseIntent.setClass(getActivity(), CourseListActivity.class);
			getActivity().startActivity(courseIntent);
			break;
		case R.id.home_off_work_layout:
			// The rest request is sent and the off-work screen opened at once, without waiting for
			// the reply; the counts come from the current data.
			offWork();
			Intent offIntent = new Intent();
			if (data != null && data.getCcount() != null)
				offIntent.putExtra("getCount", data.getCcount());
			if (data != null && data.getDcount() != null)
				offIntent.putExtra("handleCount", data.getDcount());
			offIntent.setClass(getActivity(), OffWorkActivity.class);
			startActivity(offIntent);
			getActivity().overridePendingTransition(R.anim.activity_open,
					R.anim.activity_close);
			break;
		default:
			break;
		}

	}

	/**
	 * The button set as positive is labelled cancel and only dismisses; the one set as negative is
	 * labelled confirm and sends the target status.
	 */
	public void showDialog(String content, final String status) {
		CustomDialog.Builder customDialog = new CustomDialog.Builder(
				getActivity());
		customDialog.setTitle(getActivity().getResources().getString(
				R.string.dialog_title));
		customDialog.setMessage(content);
		customDialog.setPositiveButton(
				getActivity().getResources().getString(R.string.dialog_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		customDialog.setNegativeButton(
				getActivity().getResources().getString(R.string.dialog_sure),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						updateStaus(status);
					}
				});
		Dialog dialog = customDialog.createDialog();
		dialog.show();
	}

	/**
	 * Needs data non-null. Each text falls back to "" when its value is empty, and the status then
	 * decides the action buttons.
	 */
	private void setDataToView() {
		courseNo.setText(Util.isEmpty(data.getTno()) ? "" : "运程"
				+ data.getTno());
		startPlace.setText(Util.isEmpty(data.getStartCity()) ? "" : data
				.getStartCity());
		destPlace.setText(Util.isEmpty(data.getDesCity()) ? "" : data
				.getDesCity());
		currentCity.setText(Util.isEmpty(app.getCurrCity()) ? "" : app
				.getCurrCity());
		driverCarNo.setText(Util.isEmpty(data.getCarNo()) ? "" : data
				.getCarNo());


		if (!Util.isEmpty(data.getStartTime())) {
			startPlanorReal.setText("计划");
			startDate.setText(Util.getTimeStr(data.getStartTime()));
			startDay.setText(Util.getWeek(data.getStartTime()));
		}

		// Runs after the planned block, so a real start time overwrites the planned label, date
		// and weekday; with only a planned time, the planned values stay.
		if (!Util.isEmpty(data.getRealStartTime())) {
			startPlanorReal.setText("实际");
			startDate.setText(Util.getTimeStr(data.getRealStartTime()));
			startDay.setText(Util.getWeek(data.getRealStartTime()));
		}

		if (!Util.isEmpty(data.getDesTime())) {
			arrivePlanorReal.setText("计划");
			arriveDate.setText(Util.getTimeStr(data.getDesTime()));
			arriveDay.setText(Util.getWeek(data.getDesTime()));
		}

		if (!Util.isEmpty(data.getRealDesTime())) {
			arrivePlanorReal.setText("实际");
			arriveDate.setText(Util.getTimeStr(data.getRealDesTime()));
			arriveDay.setText(Util.getWeek(data.getRealDesTime()));
		}

		courseStatus.setText(Util.isEmpty(data.getStatus()) ? "" : this
				.getStatusStr(data.getStatus()));
				
		leftPosCount.setText(Util.isEmpty(data.getLeftPositions()) ? "" : data.getLeftPositions());
		totalPosCount.setText(Util
				.isEmpty(data.getCarTotalNo()) ? "" : data.getCarTotalNo());

		pendingGetCount.setText(Util.isEmpty(data.getCcount()) ? "" : data
				.getCcount() + "辆车待提");
		pendingHandleCount.setText(Util.isEmpty(data.getDcount()) ? "" : data
				.getDcount() + "辆待交付");
		// Built from the texts just set, so a missing count leaves an empty segment in the notice.
		noticeText.setText("通知：您有" + pendingGetCount.getText() + "、"
				+ pendingHandleCount.getText());

		/**
		 * 待提或待交付数量为0时对应按钮置灰不可用
		 */
		if (Util.isEmpty(data.getCcount()) || !data.getCcount().equals("0")) {
			// Enabled when the count is missing or any value but "0"; e.g. "3" enables pick-up,
			// while exactly "0" greys and disables it.
			getCar.setBackgroundResource(R.drawable.blue_bg_with_corner);
			getCar.setEnabled(true);
		}
		else
		{
			getCar.setBackgroundResource(R.drawable.grey_bg_with_corner);
			getCar.setEnabled(false);
		}
		
		if (Util.isEmpty(data.getDcount()) || !data.getDcount().equals("0")) {
			// Same rule for hand-over, though status "1" below overrides it.
			handleCar.setBackgroundResource(R.drawable.blue_bg_with_corner);
			handleCar.setEnabled(true);
		}
		else
		{
			handleCar.setBackgroundResource(R.drawable.grey_bg_with_corner);
			handleCar.setEnabled(false);
		}

		// Status "1": the button offers departure and hand-over is greyed and disabled regardless
		// of the pending count.
		if ("1".equals(data.getStatus())) {
			startOff.setText(getString(R.string.start_off));
			startOff.setEnabled(true);
			pendingHandleCount.setVisibility(View.GONE);
			handleCar.setBackgroundResource(R.drawable.grey_bg_with_corner);
			handleCar.setEnabled(false);
		} else if ("2".equals(data.getStatus())) {
			// Status "2": the arrive button starts disabled and is only enabled when the real
			// pick-up and hand-over counts are both empty or "0".
			pendingHandleCount.setVisibility(View.VISIBLE);
			startOff.setText(getString(R.string.arrive));
			startOff.setEnabled(false);
			startOff.setBackgroundResource(R.drawable.grey_bg_with_corner);
			if (Util.isEmpty(data.getRealCcount())
					|| data.getRealCcount().equals("0")){
				if (Util.isEmpty(data.getRealDcount())
						|| data.getRealDcount().equals("0")) {
					startOff.setEnabled(true);
					startOff.setBackgroundResource(R.drawable.orange_bg_with_corner);
				}
			}
		} else {
			// Any other status disables the button but keeps its current background.
			pendingHandleCount.setVisibility(View.VISIBLE);
			startOff.setEnabled(false);
		}

	}

	/**
	 * Maps "0" to "3" to their labels and anything else to ""; setDataToView only calls it with a
	 * non-empty status.
	 */
	private String getStatusStr(String str) {
		return str.equals("0") ? "待派单" : str.equals("1") ? "待发运" : str
				.equals("2") ? "运输中" : str.equals("3") ? "已完成" : "";

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; unregistering a receiver that was never
		// registered throws.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);

		if (handler != null) {
			// Stops the repeating reload so the runnable no longer touches views after they are
			// gone.
			handler.removeCallbacks(runnable);

		}
	}

	/**
	 * Requires data non-null, which the start_off click checks before the dialog opens. On an "ok"
	 * reply the course is reloaded; otherwise the server's message is shown.
	 */
	private void updateStaus(final String status) {
		AsyncHttpClient asyncHttpClient = AsyncHttpCilentUtil
				.getInstance(getActivity());
		RequestParams p = new RequestParams();
		p.put("tno", data.getTno());
		p.put("status", status);
		asyncHttpClient.post("https://app.transport.example/transport/updatetransportstatus", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								getCurrentCourse();
							} else {
								Toast.makeText(getActivity(),
										json.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Posts the course number and city and, unlike getCurrentCourse, always sends message 0 on
	 * success whatever the user's condition; it needs data non-null.
	 */
	private void refresh() {
		AsyncHttpClient asyncHttpClient = AsyncHttpCilentUtil
				.getInstance(getActivity());
		RequestParams p = new RequestParams();
		p.put("tno", data.getTno());
		p.put("city", App.getApp().getCityCode());
		asyncHttpClient.post("https://app.transport.example/v2_0/driver/refreshhome", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<HomeCourse>() {
								}.getType();
								data = new Gson().fromJson(json.getString("res"),
										type);
								mHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(getActivity(),
										json.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Tells the server the driver is resting; only a successful reply sends message 1, which
	 * changes the local condition.
	 */
	private void offWork() {
		AsyncHttpClient asyncHttpClient = AsyncHttpCilentUtil
				.getInstance(getActivity());
		RequestParams p = new RequestParams();
		p.put("did", app.getAppUser().getDid());
		p.put("condition", "rest");
		asyncHttpClient.post("https://app.transport.example/v2_0/driver/work", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								mHandler.sendEmptyMessage(1);
							} else {
								Toast.makeText(getActivity(),
										json.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Needs position set by refreshPos; num is the current left-position count shown, and posLimit
	 * caps the dialog's value.
	 */
	public void showDialog(String num) {

		final SpaceDialog.Builder spaceDialog = new SpaceDialog.Builder(
				getActivity());
		spaceDialog.setTitle("更新仓位");
		spaceDialog.setAddTxt("增加");
		spaceDialog.setSubTxt("减少");
		spaceDialog.setYCNum(num);
		spaceDialog.setTotalPos(position.getCarTotalNo());
		spaceDialog.setMaxLimit(posLimit);
		spaceDialog.setPositiveButton(
				"取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		spaceDialog.setNegativeButton(
				"确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The dialog's chosen value is sent as the new left-position count with
						// the positions and total from position.
						updatePos(position, spaceDialog.getYucangString());
						dialog.dismiss();
					}
				});
		Dialog dialog = spaceDialog.createDialog();
		dialog.show();

	}

	/**
	 * 刷新仓位
	 */
	private void refreshPos() {
		// Loads the vehicle's position data for the course and city, stores it and its limit, then
		// opens the space dialog; an unsuccessful reply only shows the server message.
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getActivity());
		RequestParams p = new RequestParams();
		p.put("tno", data.getTno());
		p.put("carId", data.getCarId());
		p.put("city", App.getApp().getCityCode());
		client.post("https://app.transport.example/v2_0/driver/refreshposition", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<Position>() {
								}.getType();
								position = new Gson().fromJson(
										json.getString("res"), type);
								// A missing or non-numeric max value is only logged, and posLimit
								// keeps its earlier value.
								try {
									posLimit = Integer
											.parseInt(position
													.getMaxPosition());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

								showDialog(Util.isEmpty(position
										.getLeftPositions()) ? "" : position
										.getLeftPositions());
							} else {
								Toast.makeText(getActivity(),
										json.getString("message"), Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
								.show();
					}

				});
	}

	/**
	 * 提交运程号、仓位、车总数和剩余仓位
	 */

	private void updatePos(Position position, final String leftPos) {
		// Sends the course number, the position's positions and total, and the chosen left count;
		// success reloads the home course before showing the toast.
		AsyncHttpClient asyncHttpClient = AsyncHttpCilentUtil
				.getInstance(getActivity());
		RequestParams p = new RequestParams();
		p.put("tno", data.getTno());
		p.put("positions", position.getPositions());
		p.put("carTotalNo", position.getCarTotalNo());
		p.put("leftPositions", leftPos);

		asyncHttpClient.post("https://app.transport.example/v2_0/driver/updateposition", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								getCurrentCourse();
								Toast.makeText(getActivity(), "更新仓位成功", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getActivity(),
										json.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
