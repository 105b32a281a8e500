/*
 * Shows a paged list of tickets for the course number passed in the intent extra "courseNo",
 * requesting status "5" records five rows per page. getTicketList resets page to 1 and replaces
 * ticketList, and getMoreTicketList advances page and appends to it. Successful network callbacks
 * do not touch the adapter but post codes to mHandler: 0 rebuilds the adapter and shows the list,
 * 1 shows the empty layout, 2 refreshes after an append, and 3 ends paging. Tapping a row opens
 * HistoryTicketDetailActivity with that ticket's bill number.
 */
package com.evtetec.carstransporter.trans;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.course.HistoryTicketDetailActivity;
import com.evtetec.carstransporter.course.adapter.TicketAdapter;
import com.evtetec.carstransporter.entity.Ticket;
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

public class HandleRecordActivity extends AbsActivity {

	private LinearLayout emptyLayout;
	private PullListView mListView;
	/**
	 * Page last requested: 1 after a refresh, raised before each load-more request and lowered
	 * again when that request fails.
	 */
	private int page;
	/**
	 * One list instance is shared by both loaders and every adapter built in the handler, so
	 * appends show up after notifyDataSetChanged.
	 */
	private ArrayList<Ticket> ticketList = new ArrayList<Ticket>();
	private TicketAdapter mAdapter;
	private String courseNoStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle_record);
		mListView = (PullListView) findViewById(R.id.xListView);
		emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The clicked position is shifted down by one before indexing, so the first data
				// row must arrive as position 1.
				intent.putExtra("billNo", ticketList.get(position - 1).getBillNo());
				intent.setClass(HandleRecordActivity.this, HistoryTicketDetailActivity.class);
				startActivity(intent);
			}
		});
		// Without a non-empty courseNo nothing loads here, and courseNoStr stays null for the
		// later refresh and load-more requests.
		if(getIntent() != null && !Util.isEmpty(getIntent().getStringExtra("courseNo"))){
			courseNoStr = getIntent().getStringExtra("courseNo");
			// The list is fetched by this explicit call; the refresh listener is only registered
			// further down.
			mListView.performRefresh();
			getTicketList(courseNoStr);
		}
		
		
		mListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				getMoreTicketList(courseNoStr);
			}
		});
		
		mListView.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getTicketList(courseNoStr);
				
			}
		});

	}

	private void getTicketList(String tNo) {
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		page = 1;
		p.put("tno", tNo);
		// Both loaders send the same fixed status and page size of 5, so their pages line up.
		p.put("status", "5");
		p.put("page", "" + page);
		p.put("rows", "5");
		client.post("https://app.transport-service.example/v2_0/driver/transportorders", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<ArrayList<Ticket>>() {
								}.getType();
								Gson gson = new Gson();
								ArrayList<Ticket> dataList = gson.fromJson(
										json.getString("res"), type);
								// An empty first page only hides the list; ticketList is not
								// cleared on this path.
								if (dataList == null || dataList.size() <= 0) {
									mHandler.sendEmptyMessage(1);
								} else {
									ticketList.clear();
									ticketList.addAll(dataList);
									mHandler.sendEmptyMessage(0);
								}

							} else {
								// Error paths end the refresh indicator here because no handler
								// message is sent for them.
								mListView.refreshComplete();
								Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							mListView.refreshComplete();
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
		// Example: after a refresh page is 1, so this asks for page 2; a failure below sets page
		// back to 1 so the next attempt asks for page 2 again.
		page++;
		p.put("tno", tNo);
		p.put("status", "5");
		p.put("page", "" + page);
		p.put("rows", "5");
		client.post("https://app.transport-service.example/v2_0/driver/transportorders", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<ArrayList<Ticket>>() {
								}.getType();
								Gson gson = new Gson();
								ArrayList<Ticket> dataList = gson.fromJson(
										json.getString("res"), type);
								// An empty page sends code 3, which also marks the list as having
								// no more data.
								if (dataList == null || dataList.size() <= 0) {
									mHandler.sendEmptyMessage(3);
								} else {
									ticketList.addAll(dataList);
									mHandler.sendEmptyMessage(2);
								}

							} else {
								page--;
								mListView.getMoreComplete();
								Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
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
	 * Codes 0 and 1 end a refresh and codes 2 and 3 end a load-more, so each completes the
	 * matching indicator.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				emptyLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Each successful refresh builds a new adapter over the same ticketList.
				mAdapter = new TicketAdapter(HandleRecordActivity.this,
						ticketList);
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
				// Needs mAdapter from an earlier code 0, which is sent only after a non-empty
				// refresh.
				mAdapter.notifyDataSetChanged();
				mListView.getMoreComplete();
				break;
			case 3:
				mListView.getMoreComplete();
				mListView.setNoMore();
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
        titleBar.setBackgroundColor(getResources()
                .getColor(R.color.cf001626));
        titleBar.setTitleName("已交车记录");
    }
}
