/*
 * Shows the paged list of pending-handover transport orders for one course number, with a summary
 * of order and car counts for that course. The course number comes from the launching intent.
 * getTicketList loads page 1 and replaces ticketList, getMoreTicketList appends the next page, and
 * getCourseInfo stores the counts in info. Each network callback posts a what-code to mHandler,
 * which switches between the list and the empty view, ends the refresh or load-more spinner, or
 * fills the count labels. A "refresh_home" broadcast reloads both the list and the counts, and
 * tapping a row opens a next screen chosen by the ticket's check status.
 */
package com.evtetec.carstransporter.trans.handleCar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.evtetec.carstransporter.trans.adapter.PendingHandleTicketAdapter;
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
 * 待交车
 */
public class PendingHandleCarActivity extends AbsActivity implements
        PendingHandleTicketAdapter.OnCallClick {

    private LinearLayout emptyLayout;
    private TextView noDataText;
    private PullListView mListView;
    private PendingHandleTicketAdapter mAdapter;
    /**
     * Shared by the page-1 load, load-more and row clicks; the adapter is built over this same
     * list object, so appended items show after a plain notifyDataSetChanged.
     */
    private ArrayList<Ticket> ticketList = new ArrayList<Ticket>();
    private static final String TAG = "PendingHandleCar";
    /**
     * One-based page index. getTicketList resets it to 1, and getMoreTicketList increments it
     * before each request and decrements it again if that request fails, so the next attempt asks
     * for the same page.
     */
    private int page;
    private TextView courseNo;
    /**
     * Stays empty unless the intent carries a non-empty "courseNo"; in that case onResume and the
     * receiver send an empty tno.
     */
    private String courseNoStr = "";
    private TextView alreadyCarCount;
    private TextView ticketCount;
    private TextView needCarCount;
    /**
     * Written only by getCourseInfo just before it posts what 4, which is the only handler case
     * that reads it.
     */
    private CourseInfo info;
    /**
     * Assigned from the title bar's action_word view in initTitleBar.
     */
    private TextView titleRightText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_get_car);

        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_home");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        registerReceiver(receiver, filter);

    }

    protected void onResume() {
        super.onResume();
        // Reloads page 1 every time the screen comes back to the front, for example after
        // returning from HandleIdentityActivity or PendingHandleDetailActivity, so handled tickets
        // drop out or change.
        getTicketList(courseNoStr);
    }

    /**
     * Refreshes both the ticket list and the course counts; PendingHandleDetailActivity sends
     * "refresh_home" after a car check returns.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTicketList(courseNoStr);
            getCourseInfo(courseNoStr);
        }
    };

    private void initView() {
        courseNo = (TextView) findViewById(R.id.course_no);
        ticketCount = (TextView) findViewById(R.id.ticket_count);
        needCarCount = (TextView) findViewById(R.id.need_car_count);
        alreadyCarCount = (TextView) findViewById(R.id.already_car_count);


        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        noDataText = (TextView) findViewById(R.id.no_data_text);
        noDataText.setText("暂时没有待交车辆");
        mListView = (PullListView) findViewById(R.id.xListView);

        // Only with a non-empty "courseNo" extra is the course label set and are the list and
        // counts requested.
        if (getIntent() != null
                && !Util.isEmpty(getIntent().getStringExtra("courseNo"))) {
            courseNoStr = getIntent().getStringExtra("courseNo");
            courseNo.setText("运程" + courseNoStr);
            // Puts the list into its refreshing state; getTicketList's callbacks end it through
            // refreshComplete, either directly or through handler cases 0 and 1.
            mListView.performRefresh();
            getTicketList(courseNoStr);
            Log.d(TAG, "getTicketList1111");
            getCourseInfo(courseNoStr);
        }
        if (getIntent() != null
                && !Util.isEmpty(getIntent().getStringExtra("carNo"))) {
            titleRightText.setText(getIntent().getStringExtra("carNo"));
        }

        // Pull-up loads the next page of the same course; the result is handled by handler case 2
        // (items added) or case 3 (no more).
        mListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                getMoreTicketList(courseNoStr);
                Log.d(TAG, "getMoreTicketList1111");
            }
        });

        mListView.setOnRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getTicketList(courseNoStr);
                Log.d(TAG, "getTicketList2222");
            }
        });

        // Positions are shifted by one: tapping position 1 reads ticketList.get(0), so the list's
        // first row is not a ticket.
        mListView
                .setOnItemClickListener((new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Intent intent = new Intent();
                        intent.putExtra("ticket", ticketList.get(position - 1));
                        // A check status of "2" opens the detail screen; any other value opens
                        // HandleIdentityActivity. Both receive the tapped Ticket as the "ticket"
                        // extra.
                        if (!ticketList.get(position - 1).getCheckStatus()
                                .equals("2")) {
                            intent.setClass(PendingHandleCarActivity.this,
                                    HandleIdentityActivity.class);
                        } else {
                            intent.setClass(PendingHandleCarActivity.this,
                                    PendingHandleDetailActivity.class);
                        }
                        startActivity(intent);

                    }
                }));

    }

    /**
     * The what-codes are: 0 for page 1 with data, 1 for an empty result, 2 for appended items, 3
     * for an empty next page, and 4 for course info ready in info.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    emptyLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Creates a fresh adapter on every page-1 load; load-more in case 2 reuses it.
                    mAdapter = new PendingHandleTicketAdapter(
                            PendingHandleCarActivity.this, ticketList);
                    mListView.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();
                    mListView.refreshComplete();

                    break;
                case 1:
                    emptyLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mListView.refreshComplete();
                    break;
                case 2:
                    mAdapter.notifyDataSetChanged();
                    mListView.getMoreComplete();
                    break;
                case 3:
                    mListView.getMoreComplete();
                    mListView.setNoMore();

                    break;
                case 4:
                    // Each label is left blank when the matching count string is empty.
                    ticketCount
                            .setText(Util.isEmpty(info.getOrderCount()) ? ""
                                    : "订单总数" + info.getOrderCount());
                    needCarCount
                            .setText(Util.isEmpty(info.getCarCount()) ? ""
                                    : "应交" + info.getCarCount());

                    // The delivered count is carCount minus number; for example carCount "10" and
                    // number "3" give "已交7". If either value is not an integer, the label keeps
                    // its old text and only a stack trace is printed.
                    if (!Util.isEmpty(info.getNumber())) {
                        try {
                            Integer count = Integer.parseInt(info.getCarCount());
                            Integer no = Integer.parseInt(info.getNumber());
                            alreadyCarCount.setText("已交" + (count - no));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Requests page 1 with 5 rows and status "4" for the given course and the app's city code. A
     * successful response with a non-empty list replaces ticketList and posts 0, and an empty list
     * posts 1. If "ok" is not "true", the refresh spinner stops and the server message is shown.
     */
    private void getTicketList(String tNo) {
        AsyncHttpClient client = AsyncHttpCilentUtil
                .getInstance(getApplicationContext());
        final RequestParams params = new RequestParams();
        page = 1;
        params.put("tno", tNo);
        params.put("status", "4");
        params.put("page", page + "");
        params.put("city", app.getCityCode());
        params.put("rows", "5");
        client.post("https://api.carhaul.example/v2_0/driver/transportorders", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject json = new JSONObject(content);

                            if ("true".equals(json.getString("ok"))) {
                                Type type = new TypeToken<ArrayList<Ticket>>() {
                                }.getType();
                                ArrayList<Ticket> dataList = new Gson().fromJson(
                                        json.getString("res"), type);

                                if (dataList != null && dataList.size() > 0) {
                                    // Clearing first makes a refresh replace the list instead of
                                    // appending duplicates of page 1.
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

    /**
     * Takes the same parameters as getTicketList but for page+1; after page 1 this asks for page
     * 2. Results are appended to ticketList. An empty page posts 3, which marks the list as having
     * no more items.
     */
    private void getMoreTicketList(String tNo) {
        AsyncHttpClient client = AsyncHttpCilentUtil
                .getInstance(getApplicationContext());
        RequestParams params = new RequestParams();
        page++;
        params.put("tno", tNo);
        params.put("status", "4");
        params.put("page", page + "");
        params.put("city", app.getCityCode());
        params.put("rows", "5");
        client.post("https://api.carhaul.example/v2_0/driver/transportorders", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject json = new JSONObject(content);
                            if ("true".equals(json.getString("ok"))) {
                                Type type = new TypeToken<ArrayList<Ticket>>() {
                                }.getType();
                                ArrayList<Ticket> dataList = new Gson().fromJson(
                                        json.getString("res"), type);

                                if (dataList != null && dataList.size() > 0) {
                                    ticketList.addAll(dataList);
                                    mHandler.sendEmptyMessage(2);
                                } else {
                                    mHandler.sendEmptyMessage(3);
                                }
                            } else {
                                // Undoes the increment so a later pull-up retries the page that
                                // failed.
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
     * Fetches the course summary with status "get"; the city parameter is added only when the app
     * has a non-empty city code.
     */
    private void getCourseInfo(String tNo) {
        AsyncHttpClient client = AsyncHttpCilentUtil
                .getInstance(getApplicationContext());
        RequestParams params = new RequestParams();
        params.put("tno", tNo);
        if (!Util.isEmpty(app.getCityCode())) {
            params.put("city", app.getCityCode());
        }
        params.put("status", "get");
        client.post("https://api.carhaul.example/v2_0/driver/transreport", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);

                        try {
                            JSONObject json = new JSONObject(content);

                            if ("true".equals(json.getString("ok"))) {
                                Type type = new TypeToken<CourseInfo>() {
                                }.getType();
                                CourseInfo data = new Gson().fromJson(
                                        json.getString("res"), type);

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
                        // A network failure here is silent: the count labels simply keep their
                        // previous text.
                        super.onFailure(error, content);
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

    /**
     * Sets up the title bar and keeps the action_word view in titleRightText, giving it default
     * text that a "carNo" intent extra in initView may replace.
     */
    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setMode(7);
        titleBar.setLeftActionImage(R.drawable.com_ic_left_arrow);
        titleBar.setBackgroundColor(getResources().getColor(R.color.cf001626));
        titleBar.setTitleName("待交车");
        titleRightText = (TextView) titleBar.findViewById(R.id.action_word);
        titleRightText.setText("苏A 12345");
    }

    /**
     * Callback from PendingHandleTicketAdapter: the window is dimmed to alpha 0.5 while isShowing
     * is true and restored to 1.0 otherwise.
     */
    @Override
    public void onclick(boolean isShowing) {
        if (isShowing) {

            setAlpha(0.5f);
        } else {

            setAlpha(1.0f);
        }
    }

    /**
     * 设置窗口透明度
     *
     * @param f
     */
    private void setAlpha(float f) {
        // The attributes object must be written back with setAttributes for the new alpha to take
        // effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
