/*
 * Off-duty screen for a logged-in driver. It shows the name, phone, avatar and two car counts
 * passed in the launching intent. Its one button posts the driver's did with condition "work" to
 * the server. Both back routes are disabled. finish is called only after a successful reply, which
 * also marks the cached user as working.
 */
package com.evtetec.carstransporter.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.AppUser;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.ImageReaderUtil;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class OffWorkActivity extends BaseActivity {

    private SmartImageView userIcon;
    private TextView userName;
    private TextView userMobile;
    private TextView getCarCount;
    private TextView handleCarCount;
    private LinearLayout goWork;
    /**
     * Copy of the app's user taken in initData; onWork reads the app's user again and does not use
     * this copy.
     */
    private AppUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_work);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        userIcon = (SmartImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        userMobile = (TextView) findViewById(R.id.user_phone);
        getCarCount = (TextView) findViewById(R.id.get_car_count);
        handleCarCount = (TextView) findViewById(R.id.handle_car_count);
        goWork = (LinearLayout) findViewById(R.id.go_work);
        goWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWork();
            }
        });

    }

    private void initData() {
        // user is assigned only when the app holds a user, and the reads below assume one is
        // present.
        if (app.getAppUser() != null) {
            user = app.getAppUser();
        }

        // An empty name clears the text rather than showing a prompt.
        if (Util.isEmpty(user.getDname())) {
            userName.setText("");
        } else {
            userName.setText(user.getDname());
        }

        // An empty phone hides the field, which is still given the empty text.
        if (Util.isEmpty(user.getMobile())) {
            userMobile.setVisibility(View.GONE);
            userMobile.setText(user.getMobile());

        } else {
            userMobile.setVisibility(View.VISIBLE);
            userMobile.setText(user.getMobile());
        }

        // The path is appended to the picture host and the avatar is rounded once loaded; rounding
        // is skipped when the drawable is null.
        if (!Util.isEmpty(user.getPhoto())) {
            userIcon.setImageUrl("https://picture.transport-service.example" + user.getPhoto(), new SmartImageTask.OnCompleteListener() {
                @Override
                public void onComplete() {
                    if (userIcon.getDrawable() != null) {
                        userIcon.setImageBitmap(ImageReaderUtil.getRoundedCornerBitmap(userIcon.getDrawable()));
                    }
                }
            });
        }
        // The counts arrive as string extras, and a missing or empty value shows "0". For example,
        // an intent with only getCount="5" shows 5 and 0.
        if (getIntent() != null && !Util.isEmpty(getIntent().getStringExtra("getCount"))) {
            getCarCount.setText(getIntent().getStringExtra("getCount"));
        }else{
            getCarCount.setText("0");
        }
        if (getIntent() != null && !Util.isEmpty(getIntent().getStringExtra("handleCount"))) {
            handleCarCount.setText(getIntent().getStringExtra("handleCount"));
        }else{
            handleCarCount.setText("0");
        }
    }

    /*
    *成为上班状态
     */
    private void onWork() {
        AsyncHttpClient ahc = AsyncHttpCilentUtil.getInstance(getApplicationContext());
        RequestParams par = new RequestParams();
        // Identifies the driver by the did of the app's current user.
        par.put("did",app.getAppUser().getDid());
        par.put("condition","work");
        ahc.post("https://app.transport-service.example/v2_0/driver/work",par,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jo=new JSONObject(response);
                    String rsp=jo.getString("ok");
                    // ok is compared as the string "true". Any other value toasts the server's
                    // message field, and a reply missing either key is only logged.
                    if("true".equals(rsp)){
                        // Updates the cached user so other screens see the working state without
                        // reloading it.
                        OffWorkActivity.this.app.getAppUser().setCondition("work");
                        OffWorkActivity.this.finish();
                        // Applies the custom transition to the finish that was just requested.
                        OffWorkActivity.this.overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                    }else{
                        Toast.makeText(getApplicationContext(),jo.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed request leaves this screen open with a toast, so the driver can tap again.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(getApplicationContext(),"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Overrides the base handler so the back view does not finish this screen.
     */
    @Override
    public void onBack(View view) {
        //在该界面,屏蔽返回键
        Log.d("OffWorkActivity","onBack");
    }

    /**
     * Not calling super stops the system back key from closing the activity.
     */
    @Override
    public void onBackPressed() {
        //屏蔽系统返回键
        Log.d("OffWorkActivity","onBackPressed");
    }
}
