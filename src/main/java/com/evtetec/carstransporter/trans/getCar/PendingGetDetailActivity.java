/*
 * Shows one pickup order, received as the serializable "ticket" extra, and lists its vehicles,
 * fetched by the order's entrust number. Tapping a vehicle whose status is not "3" opens
 * GetVinActivity for a result. When that screen returns, the vehicle list is reloaded and
 * "refresh_home" is broadcast so PendingGetCarActivity reloads its own list and summary. The
 * network callback hands results to mHandler, which binds the adapter.
 */
package com.evtetec.carstransporter.trans.getCar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.entity.VIN;
import com.evtetec.carstransporter.trans.adapter.PendingGetDetailAdapter;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Constant;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.widget.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待提车订单详情页面
 * 
 */
public class PendingGetDetailActivity extends AbsActivity {

	private TextView ticketNo;
	private TextView carInfo;
	private TextView carCondition;
	private TextView carCanDrive;
	private TextView needGetCarHome;
	private ListView mListview;
	/**
	 * Stays null when the Intent has no "ticket" extra; then no fields are filled and no vehicles
	 * are requested.
	 */
	private Ticket ticket;
	private ScrollView scrollView;
	/**
	 * Replaced as a whole on each successful load. Click positions index it directly, with no
	 * header offset.
	 */
	private ArrayList<VIN> vins = new ArrayList<VIN>();
	private PendingGetDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_get_detail);

		initView();

		if (getIntent() != null
				&& getIntent().getSerializableExtra("ticket") != null) {
			ticket = (Ticket) getIntent().getSerializableExtra("ticket");

			setDataToView();

			// The vehicle request is made only when the order has an entrust number.
			if (!Util.isEmpty(ticket.getEntrustNo())) {
				getTicketList(ticket.getEntrustNo());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (scrollView != null) {
			// Returns the page to the top on each resume, including after GetVinActivity closes.
			scrollView.smoothScrollTo(0, 0);
		}
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		ticketNo = (TextView) findViewById(R.id.ticket_no);
		carInfo = (TextView) findViewById(R.id.car_info);
		carCondition = (TextView) findViewById(R.id.car_condition);
		carCanDrive = (TextView) findViewById(R.id.car_can_drive);
		needGetCarHome = (TextView) findViewById(R.id.need_get_car_home);
		mListview = (ListView) findViewById(R.id.xListView);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// status "3" entries are not opened
				if (!vins.get(position).getStatus().equals("3")) {
					Intent intent = new Intent();
					intent.putExtra("vin", vins.get(position));
					// billNo and entrustNo are passed together, and only when billNo is non-empty.
					if (ticket != null && !Util.isEmpty(ticket.getBillNo())) {
						intent.putExtra("billNo", ticket.getBillNo());
						intent.putExtra("entrustNo", ticket.getEntrustNo());
					}
					intent.setClass(PendingGetDetailActivity.this,
							GetVinActivity.class);
					// The same request code is matched in onActivityResult to trigger the reload.
					startActivityForResult(intent, Constant.GET_CHECK_LIST);
				}
			}
		});
	}

	/**
	 * Each flag equal to "1" picks the first label and any other non-empty value picks the second.
	 * An empty flag leaves that view untouched. Car info reads as the car text followed by the
	 * count, e.g. car "X" with count 2 gives "X 共2台".
	 */
	private void setDataToView() {
		ticketNo.setText(Util.isEmpty(ticket.getEntrustNo()) ? "" : "订单号"
				+ ticket.getEntrustNo());
		carInfo.setText(Util.isEmpty(ticket.getCar()) ? "" : ticket.getCar()
				+ " 共" + ticket.getCount() + "台");
		if (!Util.isEmpty(ticket.getCarCondition())) {
			carCondition.setText(ticket.getCarCondition().equals("1") ? "新商品车" : "二手车");
		}
		if (!Util.isEmpty(ticket.getCarLift())) {
			needGetCarHome.setText(ticket.getCarLift().equals("1") ? "需要上门提车" : "不需要上门提车");
		}
		if (!Util.isEmpty(ticket.getCarRun())) {
			carCanDrive.setText(ticket.getCarRun().equals("1") ? "能开" : "不能开");
		}
	}
	
	/**
	 * Posts the order number and, on a non-empty result, replaces vins and sends 0. An empty
	 * result sends 1, which the handler ignores, so the previous rows stay. Errors only show a
	 * toast.
	 */
	private void getTicketList(String ticketNo) {
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		p.put("orderNo", ticketNo);
		client.post("https://app.transport-service.example/v2_0/autono/transautonolist", p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<ArrayList<VIN>>() {}
										.getType();
								ArrayList<VIN> dataList = new Gson().fromJson(
										json.getString("res"), type);
								if (dataList != null && dataList.size() > 0) {
									vins.clear();
									vins.addAll(dataList);
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(),
									e.toString(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Runs on the main thread, where the activity is constructed, so it can bind the adapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter = new PendingGetDetailAdapter(PendingGetDetailActivity.this, vins);
				mListview.setAdapter(adapter);
				// Runs after setAdapter so the helper sees the newly loaded rows.
				Util.setListViewHeightBasedOnChildren(mListview);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackAction() {
		super.onBackAction();
		finish();
	}

	@Override
	public void onGoAction() {
		super.onGoAction();
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		super.initTitleBar(titleBar);
		titleBar.setMode(7);
		titleBar.setLeftActionImage(R.drawable.com_ic_left_arrow);
		titleBar.setBackgroundColor(getResources().getColor(R.color.cf001626));
		titleBar.setTitleName("待提车");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constant.GET_CHECK_LIST) {
			// Runs for every result code, including a cancel. ticket is non-null here because
			// vehicle rows, and so clicks, exist only after a ticket was loaded.
			getTicketList(ticket.getEntrustNo());
			Intent intent = new Intent();
			// Picked up by the receiver in PendingGetCarActivity, which reloads its tickets and
			// summary.
			intent.setAction("refresh_home");
			sendBroadcast(intent);
		}
	}
}
