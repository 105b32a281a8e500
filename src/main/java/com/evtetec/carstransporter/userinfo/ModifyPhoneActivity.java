/*
 * Edits the user's reserve telephone number. The number passed in under "modify_phone" pre-fills
 * the field. Save posts the user id and the number to the driver-update endpoint. On an "ok"
 * reply, mHandler stores the number in the shared AppUser, returns it to the caller under
 * "modify_phone" and finishes the screen.
 */
package com.evtetec.carstransporter.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.BaseActivity;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.ConstantUtil;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ModifyPhoneActivity";
	private TextView titleText;
	private EditText phoneEdit;
	private TextView saveBtn;
	private ImageView deleteIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getString(R.string.modify_phone_num));
		phoneEdit = (EditText) findViewById(R.id.modify_phone_edit);
		saveBtn = (TextView) findViewById(R.id.modify_phone);
		deleteIcon = (ImageView) findViewById(R.id.delete_icon);
		saveBtn.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);

		if (getIntent() != null
				&& !Util.isEmpty(getIntent().getStringExtra("modify_phone"))) {
			phoneEdit.setText(getIntent().getStringExtra("modify_phone"));
			// Places the cursor after the pre-filled number.
			phoneEdit.setSelection(
					getIntent().getStringExtra("modify_phone").length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_icon:
			// Only clears the field; nothing is sent to the server.
			phoneEdit.setText("");
			break;
		case R.id.modify_phone:// 修改手机号码
			// An empty field makes Save do nothing, with no message shown.
			if (!Util.isEmpty(phoneEdit.getText().toString())) {
				this.updateUserInfo();
			}

			break;
		default:
			break;
		}
	}

	private void updateUserInfo() {
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(this.getApplicationContext());
		RequestParams p = new RequestParams();
		// Only the reserve telephone is sent alongside the id; the avatar is updated through the
		// same endpoint from the profile screen.
		p.put("did", app.getAppUser().getDid());
		p.put("reserveTelephone", phoneEdit.getText().toString());
		client.post("https://app.driver-service.example/driver/updatedriver", p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.update_info_success),
										Toast.LENGTH_SHORT).show();
								// The update of AppUser and the return to the caller happen in
								// mHandler, not in this callback.
								mHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(getApplicationContext(),
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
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
				// The number is read from the field again when the message is handled, not
				// captured at request time.
				app.getAppUser()
						.setReserveTelephone(phoneEdit.getText().toString());
				Log.d(TAG, "modify success userPhoneNumber="
						+ phoneEdit.getText().toString());
				if (blockedPrograss != null)
					blockedPrograss.dismiss();
				Intent intent = new Intent();
				// The caller reads the new number from this extra in onActivityResult;
				// MODIFY_PHONE_NUM is passed as the result code.
				intent.putExtra("modify_phone", phoneEdit.getText().toString());
				setResult(ConstantUtil.MODIFY_PHONE_NUM, intent);
				finish();
				break;

			default:
				break;
			}
		};
	};
}
