package com.evtetec.carstransporter.base;

import android.content.Intent;
import android.os.Bundle;

import com.evtetec.carstransporter.login.LoginActivity;

/**
 * 引导页：已登录进入首页，否则进入登录页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		if (app.getAppUser() != null) {
			intent.setClass(this, MainActivity.class);
		} else {
			intent.setClass(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
