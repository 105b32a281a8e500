/*
 * Shows the tickets of one transport run that are still waiting for pickup, together with summary
 * counts for that run. The run number comes from the launching Intent. getTicketList loads page 1
 * and replaces ticketList, getMoreTicketList appends the next page, and getCourseInfo fills info.
 * All three HTTP callbacks leave the view work to mHandler by sending message codes: 0 shows the
 * list, 1 shows the empty layout, 2 shows appended rows, 3 marks the end of the data and 4 fills
 * the summary. A "refresh_home" broadcast reloads the list and the summary.
 * PendingGetDetailActivity sends that broadcast after a vehicle screen returns.
 */
package com.evtetec.carstransporter.trans.getCar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.entity.CourseInfo;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.trans.adapter.PendingGetTicketAdapter;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.view.PullListView;
import com.evtetec.carstransporter.widget.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待提车
 */
public class PendingGetCarActivity extends AbsActivity implements PendingGetTicketAdapter.OnCallListener {
	
	private TextView titleRightText;
	private TextView courseNo;
	private TextView ticketCount;
	private TextView needCarCount;
	private TextView alreadyCarCount;
	private LinearLayout emptyLayout;
	private PullListView mListView;
	private PendingGetTicketAdapter mAdapter;
	/**
	 * The one list behind the screen: it is handed to the adapter in message 0, and item clicks
	 * index into it. Callbacks clear or extend this list in place before notifying the handler.
	 */
	private ArrayList<Ticket> ticketList = new ArrayList<Ticket>();
	/**
	 * The 1-based page last requested. getTicketList resets it to 1. getMoreTicketList increments
	 * it before sending and decrements it if the request fails, so a retry asks for the same page.
	 * Example: after a refresh page is 1, a load-more asks for 2, and a failure sets it back to 1.
	 */
	private int page;
	/**
	 * Stays empty when the Intent carries no courseNo. Refresh, load-more and the broadcast then
	 * send an empty tno.
	 */
	private String courseNoStr = "";
	/**
	 * Set only by getCourseInfo, just before message 4; the handler reads it only in that case.
	 */
	private CourseInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_get_car);
		
		initView();
		
		// Matches the broadcast sent by PendingGetDetailActivity.onActivityResult; unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("refresh_home"); 
		registerReceiver(receiver, filter); 
	}
	
	private void initView() {
		courseNo = (TextView) findViewById(R.id.course_no);
		ticketCount = (TextView) findViewById(R.id.ticket_count);
		needCarCount = (TextView) findViewById(R.id.need_car_count);
		alreadyCarCount = (TextView) findViewById(R.id.already_car_count);
		emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
		mListView = (PullListView) findViewById(R.id.xListView);
		
		if (getIntent() != null
				&& !Util.isEmpty(getIntent().getStringExtra("courseNo"))) {
			courseNoStr = getIntent().getStringExtra("courseNo");
			courseNo.setText("运程" + courseNoStr);
			mListView.performRefresh();
			getTicketList(courseNoStr);
			getCourseInfo(courseNoStr);
		}
		
		if (getIntent() != null
				&& !Util.isEmpty(getIntent().getStringExtra("carNo"))) {
			// Replaces the placeholder plate set in initTitleBar, so it relies on initTitleBar
			// having already assigned titleRightText.
			titleRightText.setText(getIntent().getStringExtra("carNo"));
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// the list's header row occupies position 0
				intent.putExtra("ticket", ticketList.get(position - 1));
				intent.setClass(PendingGetCarActivity.this, PendingGetDetailActivity.class);
				startActivity(intent);
			}
		});
		
		// Load-more appends the next page to the current list.
		mListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				getMoreTicketList(courseNoStr);
			}
		});
		
		// Pull-to-refresh goes back to page 1 and replaces the whole list.
		mListView.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getTicketList(courseNoStr);
			}
		});
	}
	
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
		titleRightText = (TextView) titleBar.findViewById(R.id.action_word);
		titleRightText.setText("苏A 12345");
	}
	
	/**
	 * Requests page 1 (5 rows, status "2", the app's city). A non-empty result replaces ticketList
	 * and sends 0; an empty result sends 1. A server-side failure or network error ends the
	 * refresh spinner and shows a toast. A malformed body only shows the exception text.
	 */
	private void getTicketList(String tNo) {
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		page = 1;
		p.put("tno", tNo);
		p.put("status", "2");
		p.put("page", page + "");
		p.put("city", app.getCityCode());
		p.put("rows", "5");
		client.post("https://app.transport-service.example/v2_0/driver/transportorders", p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// getString turns a JSON boolean into its text form, so both true and
							// "true" pass this check.
							if ("true".equals(json.getString("ok"))) {
								// The anonymous TypeToken keeps the generic element type that
								// erasure drops, so Gson builds Ticket objects rather than maps.
								Type type = new TypeToken<ArrayList<Ticket>>() {}
										.getType();
								ArrayList<Ticket> dataList = new Gson()
										.fromJson(json.getString("res"), type);
								if (dataList != null && dataList.size() > 0) {
									// Clearing first makes a refresh replace the rows instead of
									// duplicating them.
									ticketList.clear();
									ticketList.addAll(dataList);
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
								}
							} else {
								mListView.refreshComplete();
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
						mListView.refreshComplete();
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void getMoreTicketList(String tNo) {
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		// Incremented before the request, so with 5 rows per page, page 2 asks for rows 6 to 10.
		page++;
		p.put("tno", tNo);
		p.put("status", "2");
		p.put("page", page + "");
		p.put("city", app.getCityCode());
		p.put("rows", "5");
		client.post("https://app.transport-service.example/v2_0/driver/transportorders", p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<ArrayList<Ticket>>() {}
										.getType();
								ArrayList<Ticket> dataList = new Gson()
										.fromJson(json.getString("res"), type);
								if (dataList != null && dataList.size() > 0) {
									// New rows go on the end. An empty page sends 3 instead, which
									// stops further load-more calls.
									ticketList.addAll(dataList);
									mHandler.sendEmptyMessage(2);
								} else {
									mHandler.sendEmptyMessage(3);
								}
							} else {
								// Rolls the page back so the next load-more asks again for the
								// page that failed.
								page--;
								mListView.getMoreComplete();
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
						page--;
						mListView.getMoreComplete();
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Fetches the run summary from a separate endpoint. City is sent only when non-empty, whereas
	 * the ticket requests always send it. A null result shows the empty layout only if no tickets
	 * are loaded. Network failure is silent.
	 */
	private void getCourseInfo(String tNo) {
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		p.put("tno", tNo);
		if (!Util.isEmpty(app.getCityCode())) {
			p.put("city", app.getCityCode());
		}
		p.put("status", "put");
		client.post("https://app.transport-service.example/v2_0/driver/transreport", p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<CourseInfo>() {}
										.getType();
								CourseInfo data = new Gson()
										.fromJson(json.getString("res"), type);
								if (data != null) {
									info = data;
									mHandler.sendEmptyMessage(4);
								} else if (ticketList.isEmpty()) {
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
					}
				});
	}
	
	/**
	 * Reloads both the ticket list and the summary, so counts shown here follow changes made on
	 * the detail screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getTicketList(courseNoStr);
			getCourseInfo(courseNoStr);
		}
	};
	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				emptyLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// A full reload builds a fresh adapter over ticketList.
				mAdapter = new PendingGetTicketAdapter(PendingGetCarActivity.this, ticketList);
				mListView.setAdapter(mAdapter);
				mListView.refreshComplete();
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				emptyLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mListView.refreshComplete();
				break;
			case 2:
				// Assumes a prior message 0 has already created mAdapter.
				mAdapter.notifyDataSetChanged();
				mListView.getMoreComplete();
				break;
			case 3:
				mListView.getMoreComplete();
				mListView.setNoMore();
				break;
			case 4:
				// The counts arrive as strings; an empty value clears the label instead of showing
				// a bare prefix.
				ticketCount.setText(Util.isEmpty(info.getOrderCount()) ? "" : "订单总数" + info.getOrderCount());
				needCarCount.setText(Util.isEmpty(info.getCarCount()) ? "" : "应提" + info.getCarCount());
				if (!Util.isEmpty(info.getNumber())) {
					try {
						// Picked-up count = cars to pick up minus cars pending; e.g. carCount "10"
						// and number "3" show 7. An empty or non-numeric carCount throws here, and
						// the label keeps its old text.
						Integer carCount = Integer.parseInt(info.getCarCount());
						Integer pendingCount = Integer.parseInt(info.getNumber());
						// picked up = cars to pick up minus cars still pending
						alreadyCarCount.setText("已提" + (carCount - pendingCount));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onShow(boolean show) {
		// Dims the window to half opacity while shown and restores it when hidden.
		if (show) {
			setAlpha(0.5f);
		} else {
			setAlpha(1.0f);
		}
	}
	
	private void setAlpha(float alpha) {
		// Changing the attributes object has no effect until setAttributes applies it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is set when the activity is constructed, so this check always passes.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
