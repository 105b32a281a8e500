package com.evtetec.carstransporter.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.SharePreferenceUtil;
import com.evtetec.carstransporter.widget.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MessageActivity extends AbsActivity {

	private ListView messageList;
	private TextView messageEmpty;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (blockedPrograss != null) {
				blockedPrograss.dismiss();
			}
			switch (msg.what) {
			case 0:
				messageEmpty.setVisibility(View.GONE);
				messageList.setVisibility(View.VISIBLE);
				messageList.setAdapter(new SimpleAdapter(MessageActivity.this, dataList,
						R.layout.item_message,
						new String[] { "title", "content", "createTime" },
						new int[] { R.id.message_title, R.id.message_content, R.id.message_time }));
				break;
			case 1:
				messageList.setVisibility(View.GONE);
				messageEmpty.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		messageList = (ListView) findViewById(R.id.message_list);
		messageEmpty = (TextView) findViewById(R.id.message_empty);
		getMessageList();
	}

	/**
	 * 获取消息列表
	 */
	private void getMessageList() {
		if (blockedPrograss != null) {
			blockedPrograss.show();
		}
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		p.put("uid", SharePreferenceUtil.getDriverId(this));
		p.put("page", "1");
		p.put("rows", "20");
		client.post("https://app.transport-service.example/user/querymessagelist", p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					if ("true".equals(json.getString("ok"))) {
						Type listT = new TypeToken<ArrayList<HashMap<String, String>>>() {
						}.getType();
						ArrayList<HashMap<String, String>> list = new Gson().fromJson(json.getString("res"), listT);
						if (list != null && list.size() > 0) {
							dataList.clear();
							dataList.addAll(list);
							mHandler.sendEmptyMessage(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} else {
						mHandler.sendEmptyMessage(1);
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(1);
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mHandler.sendEmptyMessage(1);
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackAction() {
		super.onBackAction();
		finish();
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		super.initTitleBar(titleBar);
		titleBar.setMode(7);
		titleBar.setLeftActionImage(R.drawable.com_ic_left_arrow);
		titleBar.setBackgroundColor(getResources().getColor(R.color.cf001626));
		titleBar.setTitleName("我的消息");
	}
}
