package com.evtetec.carstransporter.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.BaseActivity;
import com.evtetec.carstransporter.login.LoginActivity;
import com.evtetec.carstransporter.util.SharePreferenceUtil;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private RelativeLayout suggestionLayout;
	private Button logoutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("设置");
		suggestionLayout = (RelativeLayout) findViewById(R.id.suggestion_layout);
		logoutBtn = (Button) findViewById(R.id.logout_btn);
		suggestionLayout.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggestion_layout:
			Intent intent = new Intent();
			intent.setClass(this, SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.logout_btn:
			SharePreferenceUtil.setIsLogin(this, false);
			app.setAppUser(null);
			Intent loginIntent = new Intent();
			loginIntent.setClass(this, LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
			finish();
			break;
		}
	}
}
