/*
 * Runs a two-step password recovery inside one container by swapping two fragments. The first step
 * passes the phone number, picture code and its key through gotoNext, which puts them in arguments
 * and shows the second step. While on the second step, the fragment's goBack, the title back
 * button and the system back key all return to the first step. Only on the first step do they
 * leave the screen.
 */
package com.evtetec.carstransporter.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity implements
		com.evtetec.carstransporter.login.ForgetPwFirstFragment.OnNextClickListener,
		ForgetPwSecondFragment.GoBackClickListener {
	private TextView titleText;
	private LinearLayout container;
	private FragmentManager fm;
	private ForgetPwFirstFragment firstFragment;
	private ForgetPwSecondFragment secondFragment;
	/**
	 * Set by each step method; onBack and onBackPressed read it to choose between leaving and
	 * returning to the first step.
	 */
	private boolean isFirstStep = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.forget_password_title);
		container = (LinearLayout) findViewById(R.id.fragment_container);
		setForgetStep1();

	}

	/**
	 * 第一步
	 */
	private void setForgetStep1() {
		isFirstStep = true;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Each fragment is created once and reused, so returning to a step shows the same
		// instance.
		if (firstFragment == null) {
			firstFragment = new ForgetPwFirstFragment();
		}
		transaction.replace(R.id.fragment_container, firstFragment);
		transaction.commit();
	}

	private void setForgetStep2(String phoneNum, String picCode, String codeKey) {
		isFirstStep = false;
		FragmentManager fm = getSupportFragmentManager();
		
		FragmentTransaction transaction = fm.beginTransaction();
		if (secondFragment == null) {
			secondFragment = new ForgetPwSecondFragment();
		}
		Bundle bundle = new Bundle();
		// The second fragment receives the values from the first step under these three keys.
		bundle.putString("phoneNum", phoneNum);
		bundle.putString("codeStr", picCode);
		bundle.putString("codeKey", codeKey);
		secondFragment.setArguments(bundle);
		transaction.replace(R.id.fragment_container, secondFragment);
		transaction.commit();
	}

	@Override
	public void gotoNext(String phoneNum, String picCode, String codeKey) {
		setForgetStep2(phoneNum, picCode, codeKey);
	}

	@Override
	public void goBack() {
		setForgetStep1();
	}

	@Override
	public void onBack(View v) {
		// The title back button follows the same rule as the system back key.
		if(isFirstStep){
			super.onBack(v);
		}else {
			setForgetStep1();
		}
	}

	@Override
	public void onBackPressed() {
		if(isFirstStep){
			super.onBackPressed();
		}else {
			setForgetStep1();
		}
	}
}
