/*
 * Shows the details of one order, identified by the billNo extra of the starting Intent. When that
 * extra is present and non-empty, the order number is posted to the server. A reply whose ok is
 * "true" has its res object parsed by Gson into a TicketDetail, which a HandleAdapter renders in
 * the list. Any other reply, or a failed request, is reported in a toast.
 */
package com.evtetec.carstransporter.course;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.course.adapter.HandleAdapter;
import com.evtetec.carstransporter.entity.TicketDetail;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.widget.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTicketDetailActivity extends AbsActivity {

	private ListView listView;
	private ScrollView scrollView;
	
	private TicketDetail detail;
	private HandleAdapter adapter;
	
	private static String TAG = "HistoryTicketDetailActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_ticket_detail);
		initView();
		// Without a usable billNo no request is made, and the list stays empty.
		if (getIntent() != null && !Util.isEmpty(getIntent().getStringExtra("billNo"))) {
			getTicketDetail(getIntent().getStringExtra("billNo"));
		}
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.expend_list);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
	}
	private void getTicketDetail(String bill){
		
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getApplicationContext());
		
		RequestParams p = new RequestParams();
		p.put("orderNo", bill);
		
		client.post("https://app.transport-service.example/v2_0/driver/orderinfo",p,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if ("true".equals(jsonObject.getString("ok") )){
						// The TypeToken gives Gson the target type for res. The adapter is built
						// only after detail has been parsed, so it never sees an unset detail.
						Type type = new TypeToken<TicketDetail>() {}.getType();
						detail = new Gson().fromJson(jsonObject.getString("res"), type);
						adapter = new HandleAdapter(HistoryTicketDetailActivity.this, detail);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					}else{
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply, or one missing ok, res or message, ends up here and shows
					// the same toast as a network failure.
					Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
				}
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}
	

	@Override
	public void onBackAction() {
		super.onBackAction();
		// finish runs after the base back action so that this detail screen closes.
		finish();
	}
	@Override
	public void onGoAction() {
		super.onGoAction();
	}
	@Override
	public void initTitleBar(TitleBar titleBar) {
		super.initTitleBar(titleBar);
		// The title bar is set to mode 7 and given a left-arrow image, a fixed background colour
		// and a fixed title.
		titleBar.setMode(7);
		titleBar.setLeftActionImage(R.drawable.com_ic_left_arrow);
		titleBar.setBackgroundColor(getResources().getColor(R.color.cf001626));
		titleBar.setTitleName("历史订单详情");
	}
}
