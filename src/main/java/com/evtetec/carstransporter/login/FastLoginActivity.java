/*
 * Drives a quick sign-in screen built from a phone number, a picture code fetched from the server
 * and a text-message code. Typing exactly 11 characters asks the server whether the driver exists,
 * and typing 4 characters that equal the fetched picture code unlocks the send button. That button
 * starts a 60-second countdown and requests the message code, which is kept in messageCode. Login
 * proceeds only when the typed message code equals that stored value: the number is posted with
 * the push registration id as a header, and on success the user is saved, a push alias is set and
 * mHandler opens MainActivity. Network callbacks pass UI work to mHandler and pushHandler through
 * message codes.
 */
package com.evtetec.carstransporter.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.evtetec.carstransporter.entity.GetCode;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Code;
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
 * 快速登录
 */
public class FastLoginActivity extends BaseActivity implements
		View.OnFocusChangeListener, View.OnClickListener {
	private static final String TAG = "FastLoginActivity";
	private TextView titleText;
	private EditText inputNumber;
	private EditText inputCheckCode;
	private EditText inputCheckMsgCode;
	private TextView inputNumberLine;
	private TextView inputImgCodeLine;
	private TextView inputMsgLine;
	private Button loginBtn;
	private TextView sendCheckCode;
	private ImageView imageCode;
	private ImageView backImg;
	/**
	 * Captured from the number field when doLogin runs, and saved to preferences only if that
	 * login succeeds.
	 */
	private String userName;
	/**
	 * The picture-code reply from getCode; codeStr and codeKey below are copied out of it.
	 */
	private GetCode mCode;
	/**
	 * The expected picture-code text; checkCodeWatcher compares typed input against it, and it is
	 * posted back together with codeKey.
	 */
	private String codeStr;
	private String codeKey;
	/**
	 * Null until getMessageCode succeeds. Until then the equals check in checkLoginEnable is
	 * false, so login is refused with the wrong-code toast.
	 */
	private String messageCode;
	/**
	 * Created in initView, started by the send button, and cancelled and nulled in onDestroy.
	 */
	private TimeCount timer;
	/**
	 * Receives each fetched GetCode; mHandler case 0 then shows the bitmap read back from the same
	 * singleton.
	 */
	private Code coded = Code.getInstance();
	/**
	 * The what value pushHandler acts on; the alias string travels in msg.obj.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every change that leaves the length at exactly 11. Deleting a digit and
			// retyping it sends a second existence check.
			if (s.length() == 11) {
				checkDriverExist();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private TextWatcher checkCodeWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			Log.d(TAG, "afterTextChangeds=" + s);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d(TAG, "beforeTextChangedcount=" + count + "s=" + s + "start="
					+ start + "after=" + after);
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d(TAG, "onTextChangedcount=" + count + "s=" + s + start
					+ "before=" + before);
			// Both conditions are needed: with codeStr "abcd", typing "abcd" enables sending, but
			// "ABCD" does not, because equals is case-sensitive. If getCode has not answered yet,
			// codeStr is null, so equals is false and the button stays grey.
			if ((s.length() == 4) && s.toString().equals((codeStr))) {
				inputCheckMsgCode.requestFocus();
				sendCheckCode.setEnabled(true);
				sendCheckCode
						.setBackgroundResource(R.drawable.yellow_btn_with_corner);

			} else {
				sendCheckCode.setEnabled(false);
				sendCheckCode
						.setBackgroundResource(R.drawable.grey_bg_with_corner);
				// Shorter input only keeps the button disabled. The error toast appears only once
				// four characters have been typed and they do not match.
				if (s.length() == 4) {
					Toast.makeText(FastLoginActivity.this, "您输入的验证码不正确",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};
	/**
	 * Runs network results on the main thread: 0 shows the picture code, 1 leaves for MainActivity
	 * and 2 starts doLogin. Any other what value falls through the switch and does nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				imageCode.setImageBitmap(Code.getInstance().getBitmap());
				break;
			case 1:
				if (blockedPrograss != null) {
					blockedPrograss.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(FastLoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so pressing back in MainActivity does not return
				// to the login form.
				finish();
				break;
			case 2:
				doLogin();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_login);
		// initView must run before setListener, because the listeners attach to the views it looks
		// up. getCode comes last because its reply writes into imageCode.
		initView();
		setListener();
		getCode();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.fast_login);
		backImg = (ImageView) findViewById(R.id.common_back_img);
		inputNumber = (EditText) findViewById(R.id.number_edit);
		inputCheckCode = (EditText) findViewById(R.id.check_code_edit);
		inputCheckMsgCode = (EditText) findViewById(R.id.msg_check_code_edit);
		inputNumberLine = (TextView) findViewById(R.id.number_line);
		inputImgCodeLine = (TextView) findViewById(R.id.check_line);
		inputMsgLine = (TextView) findViewById(R.id.msg_code_line);
		imageCode = (ImageView) findViewById(R.id.check_code);
		sendCheckCode = (TextView) findViewById(R.id.send_check_code);
		loginBtn = (Button) findViewById(R.id.login_btn);
		// 60000 ms in total with a tick every 1000 ms, so the send button is locked for about one
		// minute.
		timer = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		// Stays disabled until checkCodeWatcher sees a matching picture code.
		sendCheckCode.setEnabled(false);
	}

	private void setListener() {
		inputNumber.setOnFocusChangeListener(this);
		inputNumber.addTextChangedListener(phoneWatcher);
		inputCheckCode.setOnFocusChangeListener(this);
		inputCheckMsgCode.setOnFocusChangeListener(this);
		loginBtn.setOnClickListener(this);
		sendCheckCode.setOnClickListener(this);
		imageCode.setOnClickListener(this);
		inputCheckCode.addTextChangedListener(checkCodeWatcher);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Turns the underline of the focused field orange and puts it back to the line colour when
		// focus leaves.
		switch (v.getId()) {
		case R.id.number_edit:
			if (hasFocus) {
				inputNumberLine.setBackgroundResource(R.color.orange_color);
			} else {
				inputNumberLine.setBackgroundResource(R.color.line_color);
			}
			break;
		case R.id.check_code_edit:
			if (hasFocus) {
				inputImgCodeLine.setBackgroundResource(R.color.orange_color);
			} else {
				inputImgCodeLine.setBackgroundResource(R.color.line_color);
			}
			break;
		case R.id.msg_check_code_edit:
			if (hasFocus) {
				inputMsgLine.setBackgroundResource(R.color.orange_color);
			} else {
				inputMsgLine.setBackgroundResource(R.color.line_color);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the picture fetches a new code, which replaces codeStr and codeKey.
		case R.id.check_code:
			getCode();
			break;
		case R.id.login_btn:
			if (checkLoginEnable()) {
				doLogin();
			}
			break;
		case R.id.send_check_code:
			// The number is validated before the countdown starts, so an invalid number neither
			// locks the button nor sends a request.
			if (!Util.checkPno(inputNumber.getText().toString())) {
				Toast.makeText(this, getString(R.string.wrong_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The timer starts before the request is made, and a failed request cancels it again
			// in getMessageCode.
			timer.start();
			getMessageCode();
			break;
		}

	}

	/**
	 * 点击登录检查是否可以登录
	 */
	private boolean checkLoginEnable() {
		// Checks run in order and only the first failing one shows a toast. The picture code is
		// only checked for being non-empty here, since its value was already matched before the
		// send button could be used.
		boolean flag = false;
		if (Util.isEmpty(inputNumber.getText().toString())) {
			Toast.makeText(this, getString(R.string.empty_phone),
					Toast.LENGTH_SHORT).show();
		} else if (!Util.checkPno(inputNumber.getText().toString())) {
			Toast.makeText(this, getString(R.string.wrong_phone),
					Toast.LENGTH_SHORT).show();
		} else if (Util.isEmpty(inputCheckCode.getText().toString())) {
			Toast.makeText(this, getString(R.string.empty_img_code),
					Toast.LENGTH_SHORT).show();
		} else if (Util.isEmpty(inputCheckMsgCode.getText().toString())) {
			Toast.makeText(this, getString(R.string.empty_msg_code),
					Toast.LENGTH_SHORT).show();
		} else if (!inputCheckMsgCode.getText().toString().equals(messageCode)) {
			Toast.makeText(this, getString(R.string.wrong_msg_code),
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 执行登录
	 */
	private void doLogin() {
		// showing progress dialog
		if (blockedPrograss != null) {
			// Shows the blocking progress dialog; every failure path below dismisses it.
			blockedPrograss.show();
		}
		// Prefers the id stored in preferences and falls back to the app's value when that is
		// empty. The result is sent as the device header.
		String registrationId = SharePreferenceUtil
				.getRegistrationId(getApplicationContext());
		if (Util.isEmpty(registrationId)) {
			registrationId = app.getRegistrationId();
		}
		Log.d(TAG, "Registr============" + registrationId);
		userName = inputNumber.getText().toString();
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		client.addHeader("type", "android");
		client.addHeader("device", registrationId);
		RequestParams p = new RequestParams();
		p.put("mobile", userName);
		client.post("https://app.driver-portal.example/driver/quicktlogin", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// The ok field is compared as a string. A missing ok, res or message
							// key makes getString throw, which lands in the catch below.
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<AppUser>() {
								}.getType();
								AppUser appUser = new Gson().fromJson(
										json.getString("res"), type);
								// 注册用户的标签和别名，根据相关实现逻辑，将用户的标签和别名设置到pushService
								setAlias(appUser.getDid());
								app.setAppUser(appUser);
								SharePreferenceUtil.setUserName(
										FastLoginActivity.this, userName);
								SharePreferenceUtil.setIsLogin(
										FastLoginActivity.this, true);
								SharePreferenceUtil.setDriverId(
										FastLoginActivity.this,
										appUser.getDid());
								mHandler.sendEmptyMessage(1);

							} else {
								if (blockedPrograss != null) {
									blockedPrograss.dismiss();
								}
								// A rejected login clears the logged-in flag, so the saved state
								// never claims a session the server refused.
								SharePreferenceUtil.setIsLogin(
										FastLoginActivity.this, false);

								Toast.makeText(getApplicationContext(),
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							if (blockedPrograss != null) {
								blockedPrograss.dismiss();
							}
							SharePreferenceUtil.setIsLogin(
									FastLoginActivity.this, false);
							Toast.makeText(getApplicationContext(),
									e.toString(), Toast.LENGTH_SHORT).show();
						}
					}

					// Transport failures follow the same cleanup as a rejected login: the dialog
					// is dismissed and the logged-in flag is cleared.
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (blockedPrograss != null) {
							blockedPrograss.dismiss();
						}
						SharePreferenceUtil.setIsLogin(FastLoginActivity.this,
								false);
						Toast.makeText(getApplicationContext(), "请求失败",
								Toast.LENGTH_SHORT).show();
					};
				});
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Also called from the picture tap and after a specific error code from getMessageCode.
		// Each reply overwrites mCode, codeStr and codeKey.
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		client.post("https://app.driver-portal.example/common/getcode",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								Type type = new TypeToken<GetCode>() {
								}.getType();
								mCode = new Gson().fromJson(
										json.getString("res"), type);
								codeStr = mCode.getCode();
								// The GetCode is stored in the shared Code instance before message
								// 0, because mHandler reads the bitmap from that instance.
								coded.setmCode(mCode);
								codeKey = mCode.getKey();
								Log.d(TAG, "codeKey=" + codeKey);
								mHandler.sendEmptyMessage(0);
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
					};
				});
	}

	/**
	 * 执行登录之前需要确保图片验证码有效
	 */
	protected void checkCodeAvailable() {

		// Posts key, mobile and the expected picture code to the check endpoint. A true reply
		// sends message 2, which makes mHandler call doLogin.
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		p.put("key", codeKey);
		p.put("mobile", inputNumber.getText().toString());
		p.put("code", codeStr);
		client.post("https://app.driver-portal.example/driver/valicode", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								mHandler.sendEmptyMessage(2);

							} else {
								mHandler.sendEmptyMessage(3);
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
						mHandler.sendEmptyMessage(3);
					};
				});
	}

	/**
	 * 获取短信验证码
	 */
	private void getMessageCode() {
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams params = new RequestParams();
		// The picture key and expected text go with the number, so the server can tie this request
		// to the picture it issued.
		params.put("key", codeKey);
		params.put("code", codeStr);
		params.put("mobile", inputNumber.getText().toString());
		client.post("https://app.driver-portal.example/driver/getvalidcode", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								// The code is kept locally; checkLoginEnable compares the typed
								// code against it.
								messageCode = json.getString("res");

							} else {
								Toast.makeText(getApplicationContext(),
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
								// For this return code, the picture field is cleared and a new
								// picture is fetched. Clearing the field fires checkCodeWatcher,
								// which disables the send button again.
								if (!Util.isEmpty(json.getString("returnCode"))
										&& ("F001110013".equals(json
												.getString("returnCode")))) {
									inputCheckCode.setText("");
									getCode();
								}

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
						// Calling onFinish directly after cancel re-enables the button at once,
						// instead of leaving it grey for the rest of the minute.
						if (timer != null) {
							timer.cancel();
							timer.onFinish();
						}
					};
				});
	}

	/**
	 * 验证用户是否存在
	 */
	private void checkDriverExist() {
		AsyncHttpClient client = AsyncHttpCilentUtil
				.getInstance(getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("mobile", inputNumber.getText().toString());
		client.post("https://app.driver-portal.example/v2_0/driver/checkdriver", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if ("true".equals(json.getString("ok"))) {
								// A known driver moves focus on to the picture code. Otherwise the
								// keyboard is hidden and the server message is shown.
								inputCheckCode.requestFocus();
								Log.d(TAG, "checkDriverExist=SUCCESS");
							} else {
								Util.hideSoftInput(inputNumber);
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
					};
				});
	}

	/**
	 * Drives the send button's label and state through the countdown.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendCheckCode.setEnabled(true);
			sendCheckCode.setText(R.string.get_msg_code_again);
			sendCheckCode
					.setBackgroundResource(R.drawable.yellow_btn_with_corner);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendCheckCode.setEnabled(false);
			// Integer division truncates, so 45500 ms left shows 45.
			sendCheckCode.setText(String.format(
					getResources().getString(R.string.get_msg_code_again_time),
					millisUntilFinished / 1000));
			sendCheckCode
					.setBackgroundResource(R.drawable.grey_bg_with_corner);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Cancelling stops ticks that would otherwise keep updating sendCheckCode after the
			// screen is destroyed.
			timer.cancel();
			timer = null;
		}
	}

	// 设置标签和别名
	private void setAlias(String uid) {
		// Hyphens are removed from the driver id, so "ab-cd" becomes alias "abcd". The JPush call
		// is then made from pushHandler.
		String alias = uid.replace("-", "");
		pushHandler.sendMessage(pushHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Only code 0 is logged as success; every other code is logged as an error with its
			// value.
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs + "alias=" + alias);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	private final Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Sets only the alias; passing null tags leaves the tags out of the call.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

}
