/*
 * Shows the driver's transport runs in a pull-to-refresh list, five per page, fetched from the
 * server by status. Refresh reloads page one and replaces the list; get-more requests the next
 * page and appends it. The network callbacks only update courseArrayList and post a code to
 * mHandler. Its switch does the view work: show rows, show the empty view, update after an append,
 * or mark that there is no more. Tapping a row opens HandleRecordActivity with that run's number
 * and car number.
 */
package com.evtetec.carstransporter.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.BaseFragment;
import com.evtetec.carstransporter.course.adapter.HistoryCourseAdapter;
import com.evtetec.carstransporter.entity.Course;
import com.evtetec.carstransporter.trans.HandleRecordActivity;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.view.PullListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryCourseFragment extends BaseFragment {

	private BaseAdapter mAdapter;
	private PullListView mListview;
	private int page;
	
	private ArrayList<Course> courseArrayList = new ArrayList<Course>();

	private LinearLayout llEmpty;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history_course, container, false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	private void initView(View view) {
		mListview = (PullListView) view.findViewById(R.id.xListView);
		llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent();
				// Row positions are reduced by one before indexing, so list position 1 reads
				// courseArrayList index 0.
				intent.putExtra("courseNo", courseArrayList.get(position - 1).getTno());
				intent.putExtra("carNo", courseArrayList.get(position - 1).getCarNo());
				intent.setClass(getActivity(), HandleRecordActivity.class);
				startActivity(intent);
			}
		});
		// The first page is fetched as soon as the view is built, without waiting for a pull.
		getHistoryCourseList();
		mListview.setCanRefresh(true);
		mListview.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getHistoryCourseList();
			}
		});
		mListview.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				getMoreHistoryCourseList();
			}
		});
	}
	
	// 运程状态：3 已完成
	protected String getCourseStatus() {
		return "3";
	}
	
	/**
	 * getCourseStatus and createAdapter are overridable hooks. A subclass can change the status
	 * filter and the row adapter while reusing the request and paging code here.
	 */
	protected BaseAdapter createAdapter(ArrayList<Course> list) {
		return new HistoryCourseAdapter(getActivity(), list);
	}
	
	// 获取订单历史信息列表
	private void getHistoryCourseList() {
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getActivity().getApplicationContext());
		RequestParams p = new RequestParams();
		// Refresh always restarts at page one. page is the shared cursor that
		// getMoreHistoryCourseList advances.
		page = 1;
		p.put("did", app.getAppUser().getDid());
		p.put("status", getCourseStatus());
		p.put("page", page+"");
		p.put("rows", "5");

		client.post("https://app.transport-service.example/v2_0/driver/mytransports", p, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if ("true".equals(jsonObject.getString("ok"))){
						
						Type listT = new TypeToken<ArrayList<Course>>() {}.getType();
						
						ArrayList<Course> dataList = new Gson().fromJson(jsonObject.getString("res"), listT);
						
						// A non-empty page replaces the held list and posts 0. An empty or missing
						// res posts 1, so the empty view is shown instead.
						if (dataList != null && dataList.size() > 0) {
							courseArrayList.clear();
							courseArrayList.addAll(dataList);
							mHandler.sendEmptyMessage(0);
						}else {
							mHandler.sendEmptyMessage(1);
						}
					}else{
						Toast.makeText(app, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(app, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mListview.refreshComplete();
				Toast.makeText(app, "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getMoreHistoryCourseList() {
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getActivity().getApplicationContext());
		RequestParams p = new RequestParams();
		// page is advanced before the request and stepped back when ok is not "true" or the
		// request fails, so a retry asks for the same page. E.g. after a refresh page is 1;
		// get-more asks for 2, then 3; if 3 fails, page returns to 2 and the next get-more asks
		// for 3 again.
		++page;
		p.put("did", app.getAppUser().getDid());
		p.put("status", getCourseStatus());
		p.put("page", page+"");
		p.put("rows", "5");

		client.post("https://app.transport-service.example/v2_0/driver/mytransports", p, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if ("true".equals(jsonObject.getString("ok"))){
						Type listT = new TypeToken<ArrayList<Course>>() {}.getType();
						ArrayList<Course> dataList = new Gson().fromJson(jsonObject.getString("res"), listT);
						
						if (dataList != null && dataList.size() > 0) {
							courseArrayList.addAll(dataList);
							// Appended rows are shown by notifying the adapter created in case 0,
							// so a successful refresh must already have set mAdapter. An empty
							// page posts 3 to stop further loading.
							mHandler.sendEmptyMessage(2);
						} else {
							mHandler.sendEmptyMessage(3);
						}
					}else{
						--page;
						mListview.getMoreComplete();
						Toast.makeText(app, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(app, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				--page;
				mListview.getMoreComplete();
				Toast.makeText(app, "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	/**
	 * Handles the codes posted by the request callbacks, keeping all view changes in one place
	 * keyed by msg.what.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				llEmpty.setVisibility(View.GONE);
				mListview.setVisibility(View.VISIBLE);
				// A new adapter is built over the same list object on each refresh. That is why
				// later appends need only notifyDataSetChanged.
				mAdapter = createAdapter(courseArrayList);
				mListview.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mListview.refreshComplete();
				break;
			case 1:
				llEmpty.setVisibility(View.VISIBLE);
				mListview.setVisibility(View.GONE);
				mListview.refreshComplete();
				break;
			case 2:
				mAdapter.notifyDataSetChanged();
				mListview.getMoreComplete();
				break;	
			case 3:
				mListview.setNoMore();
				break;
			default:
				break;
			}
		};
	};

}
