package com.evtetec.carstransporter.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.BaseActivity;
import com.evtetec.carstransporter.base.MainActivity;
import com.evtetec.carstransporter.entity.AppUser;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.ConstantUtil;
import com.evtetec.carstransporter.util.SharePreferenceUtil;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	private static final int FORGET_PASSWORD_REQUEST_CODE = 1003;
	private EditText mobileEdit;
	private EditText passwordEdit;
	private Button loginBtn;
	private TextView fastLoginLink;
	private TextView forgetPasswordLink;
	private String mobile;
	private String password;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (blockedPrograss != null) {
					blockedPrograss.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		if (getIntent() != null
				&& ConstantUtil.YES.equals(getIntent().getStringExtra(ConstantUtil.LOG_OUT))) {
			Toast.makeText(this, "您的账号已退出登录，请重新登录", Toast.LENGTH_LONG).show();
			SharePreferenceUtil.setIsLogin(this, false);
			app.setAppUser(null);
		}
	}

	private void initView() {
		mobileEdit = (EditText) findViewById(R.id.login_mobile);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		fastLoginLink = (TextView) findViewById(R.id.fast_login_link);
		forgetPasswordLink = (TextView) findViewById(R.id.forget_password_link);
		mobileEdit.setText(SharePreferenceUtil.getUserName(this));
		passwordEdit.setText(SharePreferenceUtil.getPassword(this));
		loginBtn.setOnClickListener(this);
		fastLoginLink.setOnClickListener(this);
		forgetPasswordLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			if (checkLoginEnable()) {
				doLogin();
			}
			break;
		case R.id.fast_login_link:
			Intent fastIntent = new Intent();
			fastIntent.setClass(this, FastLoginActivity.class);
			startActivityForResult(fastIntent, ConstantUtil.FAST_LOGIN_REQUEST_CODE);
			break;
		case R.id.forget_password_link:
			Intent forgetIntent = new Intent();
			forgetIntent.setClass(this, ForgetPasswordActivity.class);
			startActivityForResult(forgetIntent, FORGET_PASSWORD_REQUEST_CODE);
			break;
		}
	}

	/**
	 * 点击登录检查是否可以登录
	 */
	private boolean checkLoginEnable() {
		mobile = mobileEdit.getText().toString();
		password = passwordEdit.getText().toString();
		if (Util.isEmpty(mobile)) {
			Toast.makeText(this, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (Util.isEmpty(password)) {
			Toast.makeText(this, getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Util.checkPno(mobile)) {
			Toast.makeText(this, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 执行登录
	 */
	private void doLogin() {
		if (blockedPrograss != null) {
			blockedPrograss.show();
		}
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		p.put("mobile", mobile);
		p.put("password", password);
		client.post("https://app.transport-service.example/driver/login", p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					if ("true".equals(json.getString("ok"))) {
						Type type = new TypeToken<AppUser>() {
						}.getType();
						AppUser appUser = new Gson().fromJson(json.getString("res"), type);
						// 注册用户的别名到pushService
						JPushInterface.setAliasAndTags(getApplicationContext(),
								appUser.getDid().replace("-", ""), null, mAliasCallback);
						app.setAppUser(appUser);
						SharePreferenceUtil.setUserName(LoginActivity.this, mobile);
						SharePreferenceUtil.setPassword(LoginActivity.this, password);
						SharePreferenceUtil.setIsLogin(LoginActivity.this, true);
						SharePreferenceUtil.setDriverId(LoginActivity.this, appUser.getDid());
						mHandler.sendEmptyMessage(0);
					} else {
						if (blockedPrograss != null) {
							blockedPrograss.dismiss();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					if (blockedPrograss != null) {
						blockedPrograss.dismiss();
					}
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (blockedPrograss != null) {
					blockedPrograss.dismiss();
				}
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			Log.i(TAG, "set alias result code=" + code + " alias=" + alias);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ConstantUtil.FAST_LOGIN_REQUEST_CODE) {
			// 快速登录成功后已打开首页
			if (SharePreferenceUtil.getIsLogin(this) && app.getAppUser() != null) {
				finish();
			}
		} else if (requestCode == FORGET_PASSWORD_REQUEST_CODE && resultCode == 1000 && data != null) {
			mobileEdit.setText(data.getStringExtra("phoneNum"));
			passwordEdit.setText("");
		}
	}
}
