/*
 * Handles the launch intent of a JPush notification open. It first reports the open to JPush, then
 * routes on the intent extras. A non-empty message logs the user out through LoginActivity in a
 * fresh task. An extra JSON payload is parsed to choose between GuideActivity and MessageActivity.
 * The JSON and fallback routes go through mHandler codes 0, 1 and 2, each of which starts one
 * activity and finishes this one.
 */
package com.evtetec.carstransporter.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.GuideActivity;
import com.evtetec.carstransporter.login.LoginActivity;
import com.evtetec.carstransporter.message.MessageActivity;
import com.evtetec.carstransporter.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: JPushActivity
 * <p/>
 * Description: Push中转
 */
public class JPushActivity extends InstrumentedActivity {
    private static final String TAG = "JPushActivity";
    private String billNo = "";

    /**
     * The no-argument Handler constructor binds this handler to the main looper, because the field
     * is initialised while the activity is built on the main thread, so handleMessage runs only
     * after onCreate returns.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 0 and 1 both open GuideActivity: 1 marks a failed, empty or missing
                // payload, and 0 marks a target of "bill".
                case 0:
                    // 启动引导页
                    startActivity(new Intent(JPushActivity.this, GuideActivity.class));
                    finish();
                    break;
                case 1:
                    // 解析失败 启动引导页
                    startActivity(new Intent(JPushActivity.this, GuideActivity.class));
                    finish();
                    break;
                case 2:
                    // 其他目标 跳转我的消息
                    startActivity(new Intent(JPushActivity.this, MessageActivity.class));
                    finish();
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush);
        // The open is reported before any extras are read, so it is counted whichever route
        // follows.
        JPushInterface.reportNotificationOpened(this, getIntent().getStringExtra(JPushInterface.EXTRA_MSG_ID));

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // A non-empty EXTRA_MESSAGE wins over EXTRA_EXTRA. NEW_TASK with CLEAR_TASK discards
            // the existing task so back navigation cannot reach earlier screens, and logout=YES
            // tells LoginActivity why it was opened.
            if (!Util.isEmpty(bundle.getString(JPushInterface.EXTRA_MESSAGE))) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("logout", "YES");
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            } else if (!Util.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson == null || extraJson.length() <= 0) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        // getString throws JSONException for a missing key, so both target and
                        // billNo are required. For example, {"target":"bill","billNo":"B1"} sends
                        // 0, {"target":"news","billNo":"B1"} sends 2, and {"target":"bill"} ends
                        // in the catch and sends 1.
                        String target = extraJson.getString("target");
                        billNo = extraJson.getString("billNo");
                        if (target != null) {
                            Log.d(TAG, "target=" + target);
                        }
                        if (target != null && target.equals("bill")) {
                            Log.d(TAG, "target=" + target);
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                }
            } else {
                // With neither extra set, code 1 falls back to GuideActivity.
                mHandler.sendEmptyMessage(1);
            }

        } else {
            mHandler.sendEmptyMessage(1);
        }
    }
}
