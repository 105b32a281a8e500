/*
 * Changes the account password. Two TextWatchers copy the new-password and confirm fields into
 * passwordStr and passwordStrAgain on every edit. A button click runs checkPasswordAvailable, and
 * only if it passes does it call updatePassword. updatePassword posts the mobile number, the new
 * password and, when the stored AppUser has a password, the typed old one. On an "ok" reply the
 * new password is saved to shared preferences and mHandler finishes the screen. The focus listener
 * highlights the underline of whichever field has focus.
 */
package com.evtetec.carstransporter.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.BaseActivity;
import com.evtetec.carstransporter.entity.AppUser;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.SharePreferenceUtil;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity
		implements View.OnClickListener, View.OnFocusChangeListener {
	private TextView titleText;
	private EditText oldPassword;
	// 保存用户的旧密码
	private String oldPasswordStr = "";
	private TextView oldPasswordLine;
	private EditText newPassword;
	private TextView newPasswordLine;
	private EditText confirmPassword;
	private TextView newPasswordLineAgain;
	private Button modifyBtn;
	private AppUser appUser;
	/**
	 * Both start as "" so validation sees an empty password before any typing; only the watchers
	 * change them.
	 */
	private String passwordStr = "";
	private String passwordStrAgain = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initData();
	}

	private void initData() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.modify_password);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		confirmPassword = (EditText) findViewById(R.id.confirm_password);
		oldPasswordLine = (TextView) findViewById(R.id.old_password_line);
		newPasswordLine = (TextView) findViewById(R.id.new_password_line);
		newPasswordLineAgain = (TextView) findViewById(
				R.id.new_password_again_line);
		modifyBtn = (Button) findViewById(R.id.modify_password);
		// The watchers must be attached before the user types, otherwise passwordStr and
		// passwordStrAgain would stay "" and validation would always fail.
		newPassword.addTextChangedListener(passwordWatcher);
		confirmPassword.addTextChangedListener(passwordAgainWatcher);
		modifyBtn.setOnClickListener(this);
		appUser = app.getAppUser();
		if (appUser != null) {
			if (appUser.getPassword() != null) {
				oldPasswordStr = appUser.getPassword();
			}
		}

		// The field and its underline are hidden together so the layout shows no empty line.
		if (Util.isEmpty(oldPasswordStr)) {// 如果用户密码为空
			oldPassword.setVisibility(View.GONE);
			oldPasswordLine.setVisibility(View.GONE);
		} else {
			oldPassword.setVisibility(View.VISIBLE);
			oldPasswordLine.setVisibility(View.VISIBLE);
		}

		oldPassword.setOnFocusChangeListener(this);
		newPassword.setOnFocusChangeListener(this);
		confirmPassword.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field's underline turns orange while the field has focus and returns to the line
		// colour when focus leaves.
		switch (v.getId()) {
		case R.id.old_password:
			if (hasFocus) {
				oldPasswordLine.setBackgroundResource(R.color.orange_color);
			} else {
				oldPasswordLine.setBackgroundResource(R.color.line_color);
			}
			break;
		case R.id.new_password:
			if (hasFocus) {
				newPasswordLine.setBackgroundResource(R.color.orange_color);
			} else {
				newPasswordLine.setBackgroundResource(R.color.line_color);
			}
			break;
		case R.id.confirm_password:
			if (hasFocus) {
				newPasswordLineAgain
						.setBackgroundResource(R.color.orange_color);
			} else {
				newPasswordLineAgain.setBackgroundResource(R.color.line_color);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password:
			// No request is sent unless every validation step passes.
			if (this.checkPasswordAvailable()) {
				this.updatePassword();
			}
			break;
		default:
			break;
		}
	}

	private void updatePassword() {
		if (appUser == null) {
			Toast.makeText(getApplicationContext(), "请求失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		// The mobile number identifies the account, and the old password sent is what the user
		// typed. It is included under the same condition that made its field visible.
		p.put("mobile", appUser.getMobile());
		if (!Util.isEmpty(oldPasswordStr)) {
			p.put("oldPassword", oldPassword.getText().toString());
		}
		p.put("newPassword", passwordStr);
		client.post("https://app.driver-service.example/driver/updatepassword", p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// finish() is not called in this callback; it runs through mHandler
							// with what 0.
							if ("true".equals(json.getString("ok"))) {
								mHandler.sendEmptyMessage(0);
								Toast.makeText(getApplicationContext(),
										getString(
												R.string.update_password_success),
										Toast.LENGTH_SHORT).show();
								// Keeps the locally stored password in step with the one the
								// server now holds.
								SharePreferenceUtil.setPassword(
										ModifyPasswordActivity.this,
										passwordStr);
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
						Toast.makeText(getApplicationContext(), "请求失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 修改成功
				finish();
				break;

			default:
				break;
			}
		};
	};

	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// s is the field's whole current text, so passwordStr always mirrors the full field
			// and not just the changed part.
			passwordStr = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher passwordAgainWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			passwordStrAgain = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Returns true only for a non-empty new password of 6 to 25 characters that equals the
	 * confirmation. Each failing case shows exactly one toast. Examples: "" gives the
	 * empty-password message, "abc" gives the length error, and "abcdef" against "abcdeg" gives
	 * the mismatch message. "abcdef" against "abcdef" returns true.
	 */
	private boolean checkPasswordAvailable() {
		boolean flag = false;
		if (passwordStr == null || passwordStr.equals("")) {
			Toast.makeText(this, getString(R.string.empty_password),
					Toast.LENGTH_SHORT).show();
		} else if (passwordStr != null && !passwordStr.equals("")) {
			// 密码需要大于等于6位，小于等于25位
			if (passwordStr.length() < 6 || passwordStr.length() > 25) {
				// A 25-character password passes and a 26-character one is rejected here; the
				// confirmation's length is never checked on its own, only its equality.
				Toast.makeText(this, getString(R.string.password_length_error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!passwordStr.equals("")
						&& passwordStr.equals(passwordStrAgain)) {
					flag = true;
				} else if (!passwordStr.equals("")
						&& !passwordStr.equals(passwordStrAgain)) {
					Toast.makeText(this, getString(R.string.password_not_same),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.password_unchecked),
					Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
}
