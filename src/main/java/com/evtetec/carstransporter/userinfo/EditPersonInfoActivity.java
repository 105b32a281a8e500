/*
 * Shows the signed-in user's profile from the app-wide AppUser and lets the user open the phone
 * and password editors and change the avatar. Avatar flow: the base class delivers the uploaded
 * image URL to onImageUpload. That URL is kept in userIconUrl and posted by updateUserInfo. An
 * "ok" reply is forwarded to mHandler, which copies the URL into AppUser and broadcasts
 * "modify_user_info". Phone flow: ModifyPhoneActivity is started for a result with the current
 * number. The number it returns updates the label and sends the same broadcast.
 */
package com.evtetec.carstransporter.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.PostCircleImageActivity;
import com.evtetec.carstransporter.entity.AppUser;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.ConstantUtil;
import com.evtetec.carstransporter.util.ImageReaderUtil;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the base class's upload callback so that a finished avatar upload reaches
 * onImageUpload.
 */
public class EditPersonInfoActivity extends PostCircleImageActivity
		implements View.OnClickListener, PostCircleImageActivity.OnImageUploadLiatener {
	private static final String TAG = "EditPersonInfoActivity";

	private AppUser appUser;
	private TextView titleText;
	private SmartImageView userIcon;
	private TextView userName;
	private TextView userAccount;
	private TextView userCompany;
	private TextView userPhone;
	private RelativeLayout modifyPasswordLayout;
	private RelativeLayout modifyPhoneLayout;
	/**
	 * Empty until onImageUpload receives a non-empty URL; read later by updateUserInfo and by the
	 * success branch of mHandler.
	 */
	private String userIconUrl;// 此处保存头像的网络url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_person_info);
		// initView must run first, because initData reads appUser and the views that initView
		// assigns.
		initView();
		initData();
	}

	private void initView() {
		// mHandler later calls setPhoto on this same object once the server confirms an avatar
		// change.
		appUser = app.getAppUser();
		titleText = (TextView) findViewById(R.id.title_text);
		userIcon = (SmartImageView) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.user_name);
		userAccount = (TextView) findViewById(R.id.user_account);
		userCompany = (TextView) findViewById(R.id.user_company);
		userPhone = (TextView) findViewById(R.id.phone);
		modifyPasswordLayout = (RelativeLayout) findViewById(R.id.modify_password_layout);
		modifyPhoneLayout = (RelativeLayout) findViewById(R.id.carry_phone_layout);
		titleText.setText(getResources().getString(R.string.user_info));
		modifyPasswordLayout.setOnClickListener(this);
		modifyPhoneLayout.setOnClickListener(this);
	}

	private void initData() {
		// With no user, every field keeps its layout default and no image is requested; empty or
		// null values are shown as "".
		if (appUser != null) {
			userName.setText(
					Util.isEmpty(appUser.getDname()) ? "" : appUser.getDname());
			userAccount.setText(Util.isEmpty(appUser.getMobile()) ? ""
					: appUser.getMobile());
			userCompany.setText(Util.isEmpty(appUser.getCompanyName()) ? ""
					: appUser.getCompanyName());
			userPhone.setText(Util.isEmpty(appUser.getReserveTelephone()) ? ""
					: appUser.getReserveTelephone());
			if (!Util.isEmpty(appUser.getPhoto())) {
				// The stored photo is a path appended to a fixed host, and it is only fetched when
				// it is non-empty.
				userIcon.setImageUrl("https://picture.driver-service.example"
						+ appUser.getPhoto(), new SmartImageTask.OnCompleteListener() {

					@Override
					public void onComplete() {
						// 绘制圆角图形
						if (userIcon.getDrawable() != null) {
							// Replaces the loaded drawable with a rounded-corner copy; this is
							// skipped if the load produced no drawable.
							userIcon.setImageBitmap(ImageReaderUtil.getRoundedCornerBitmap(
									userIcon.getDrawable()));
						}
					}
				});
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carry_phone_layout:
			Intent phoneIntent = new Intent();
			// The displayed number pre-fills the editor, and MODIFY_PHONE_NUM lets
			// onActivityResult recognise the reply.
			phoneIntent.putExtra("modify_phone", userPhone.getText().toString());
			phoneIntent.setClass(this, ModifyPhoneActivity.class);
			startActivityForResult(phoneIntent, ConstantUtil.MODIFY_PHONE_NUM);
			break;
		case R.id.modify_password_layout:
			Intent intent = new Intent();
			intent.setClass(this, ModifyPasswordActivity.class);
			// The password screen is started without a request code, so nothing comes back here.
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	@Override
	public void onImageUpload(String imgUrl) {
		// An empty URL is ignored, so no request is sent.
		if (!Util.isEmpty(imgUrl)) {
			userIconUrl = imgUrl;
			this.updateUserInfo();
		}
	}

	/**
	 * Posts the user id and, when set, the new photo URL; without an AppUser it only shows the
	 * failure toast.
	 */
	private void updateUserInfo() {
		if (appUser == null) {
			Toast.makeText(getApplicationContext(), "请求失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(this.getApplicationContext());
		RequestParams p = new RequestParams();
		p.put("did", appUser.getDid());
		if (!Util.isEmpty(userIconUrl)) {
			p.put("photo", userIconUrl);
			Log.d(TAG, "userIconUrl=" + userIconUrl);

		}
		client.post("https://app.driver-service.example/driver/updatedriver", p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// The server's "ok" field is compared as the string "true"; any other
							// value shows the server's "message" text.
							if ("true".equals(json.getString("ok"))) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.update_info_success),
										Toast.LENGTH_SHORT).show();
								mHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(getApplicationContext(),
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Both the parse-error path and the network-failure path close the
							// progress dialog if one is showing.
							if (blockedPrograss != null) {
								blockedPrograss.dismiss();
							}
							Toast.makeText(getApplicationContext(),
									e.toString(), Toast.LENGTH_SHORT).show();

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (blockedPrograss != null) {
							blockedPrograss.dismiss();
						}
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
				if (!Util.isEmpty(userIconUrl)) {
					// The photo is written into AppUser only after the server accepted it.
					appUser.setPhoto(userIconUrl);
					Log.d(TAG, "modify success userIconUrl=" + userIconUrl);
				}
				// 发广播通知刷新界面
				Intent intent = new Intent();
				intent.setAction("modify_user_info");
				// Other screens listening for "modify_user_info" can refresh their copy of the
				// profile.
				sendBroadcast(intent);
				if (blockedPrograss != null)
					blockedPrograss.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改电话成功
		if (requestCode == ConstantUtil.MODIFY_PHONE_NUM && data != null
				&& !Util.isEmpty(data.getStringExtra("modify_phone"))) {
			String phoneNumber = data.getStringExtra("modify_phone");
			userPhone.setText(phoneNumber);
			// 发送广播
			Intent intent = new Intent();
			intent.setAction("modify_user_info");
			sendBroadcast(intent);

		}
	}
}
