/*
 * Second step of the password reset: it receives phone number, image code and key as arguments,
 * requests an SMS code with them, then takes the SMS code and a new password entered twice.
 * Tapping send starts a 60-second countdown that disables the send button while a getvalidcode
 * request runs. A successful reply stores the SMS code in messageCode, and checkPasswordAvailable
 * compares against it locally before updatePassword posts the new password. On success mHandler
 * sets result 1000 with the phone number and finishes the activity. The host must implement
 * GoBackClickListener and supply the phoneNum, codeStr and codeKey arguments.
 */
package com.evtetec.carstransporter.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码 输入验证码界面
 *
 */
public class ForgetPwSecondFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "ForgetPwSecondFragment";
    private Button loginBtn;
    private EditText msgCheckCodeEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private TextView sendCode;

    private TextView msgCheckCodeLine;
    private TextView passwordLine;
    private TextView passwordAgainLine;

    /**
     * Mirror of the password field text, updated by passwordWatcher on each change and read by the
     * validation and focus checks.
     */
    private String passwordStr = "";
    /**
     * Mirror of the repeat-password field, updated by passwordAgainWatcher.
     */
    private String passwordStrAgain = "";
    /**
     * Filled from the arguments in onViewCreated; all three go into the SMS request, and
     * phoneNumber also goes to updatepassword and back to the host.
     */
    private String phoneNumber = "", picCode = "", codeKey = "";

    /**
     * Countdown for the send button; it is set to null in onDestroyView, so callbacks check it for
     * null first.
     */
    private TimeCount timer;

    private GoBackClickListener goBackClickListener;

    /**
     * SMS code from the server; it stays empty until a request succeeds, and until then
     * checkPasswordAvailable always fails.
     */
    private String messageCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password_second, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        msgCheckCodeEdit = (EditText) view.findViewById(R.id.msg_check_code_edit);
        passwordEdit = (EditText) view.findViewById(R.id.input_password);
        passwordAgainEdit = (EditText) view.findViewById(R.id.input_password_again);
        sendCode = (TextView) view.findViewById(R.id.send_check_code);

        msgCheckCodeLine = (TextView) view.findViewById(R.id.msg_code_line);
        passwordLine = (TextView) view.findViewById(R.id.input_password_line);
        passwordAgainLine = (TextView) view.findViewById(R.id.input_password_again_line);
        loginBtn = (Button) view.findViewById(R.id.login_btn);

        // The SMS code underline starts highlighted.
        msgCheckCodeLine.setBackgroundResource(R.color.orange_color);

        // Throws ClassCastException if the host activity does not implement GoBackClickListener.
        goBackClickListener = (GoBackClickListener) getActivity();

        // 60000 ms in total with 1000 ms ticks, so onTick runs about once a second.
        timer = new TimeCount(60000, 1000);// 构造CountDownTimer对象

        setListener();
        // If no arguments were set, bundle is null and the next line throws NullPointerException;
        // a missing key yields null.
        Bundle bundle = getArguments();
        phoneNumber = bundle.getString("phoneNum");
        picCode = bundle.getString("codeStr");
        codeKey = bundle.getString("codeKey");
    }

    private void setListener() {
        msgCheckCodeEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        passwordAgainEdit.setOnFocusChangeListener(this);

        sendCode.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordAgainEdit.addTextChangedListener(passwordAgainWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_check_code:
                // The timer starts before the request, so the button is disabled at once;
                // onFailure reverts this.
                timer.start();
                getMessageCode();
                break;
            case R.id.login_btn:
                if (checkPasswordAvailable()) {
                    updatePassword();
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("phoneNum", phoneNumber);
                    // Returns the phone number to the caller with result code 1000 before closing
                    // the host activity.
                    getActivity().setResult(1000, intent);
                    getActivity().finish();
                    break;
            }
        }
    };

    private void getMessageCode() {
        AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getActivity());
        RequestParams params = new RequestParams();
        params.put("key", codeKey);
        params.put("code", picCode);
        params.put("mobile", phoneNumber);

        client.post("https://app.transport-host.example/driver/getvalidcode", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject json = new JSONObject(content);
                    if ("true".equals(json.getString("ok"))) {
                        // Kept only for the local comparison in checkPasswordAvailable; the SMS
                        // code is not sent back to the server.
                        messageCode = json.getString("res");
                        Log.d(TAG, "messageCode received");
                    } else {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        // When returnCode equals this constant, the host's goBack is called. If
                        // returnCode is absent, getString throws, and the catch ends handling
                        // after the toast.
                        if (!Util.isEmpty(json.getString("returnCode")) && "F001110013".equals(json.getString("returnCode"))) {
                            goBackClickListener.goBack();
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                if (timer != null) {
                    // Cancelling stops the ticks, and calling onFinish directly re-enables the
                    // send button right away instead of after 60 seconds.
                    timer.cancel();
                    timer.onFinish();
                }
            }
        });
    }

    /**
     * Sends only the mobile number and the new password; the SMS code was already checked locally
     * by checkPasswordAvailable.
     */
    private void updatePassword() {
        AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getActivity());
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNumber);
        params.put("newPassword", passwordStr);
        client.post("https://app.transport-host.example/driver/updatepassword", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject json = new JSONObject(content);
                    if ("true".equals(json.getString("ok"))) {
                        // Message 0 closes the activity with a result; the success toast is shown
                        // from the application's activity reference just before that.
                        mHandler.sendEmptyMessage(0);
                        Toast.makeText(getActivity(), getString(R.string.update_password_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //密码检测
    private boolean checkPasswordAvailable() {
        // Checks run in order and the first failure shows its toast. For example, a matching SMS
        // code with password "abc" fails the 6–25 length rule, while a matching code and equal
        // 8-character passwords return true.
        boolean valid = false;
        if (Util.isEmpty(messageCode) || !messageCode.equals(msgCheckCodeEdit.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.wrong_msg_code), Toast.LENGTH_SHORT).show();
        } else if (passwordStr == null || passwordStr.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
        } else if (passwordStrAgain == null || passwordStrAgain.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.password_unchecked), Toast.LENGTH_SHORT).show();
        } else if (passwordStr.length() < 6 || passwordStr.length() > 25) {
            Toast.makeText(getActivity(), getString(R.string.password_length_error), Toast.LENGTH_SHORT).show();
        } else if (passwordStr.equals("") || !passwordStr.equals(passwordStrAgain)) {
            if (!passwordStr.equals("") && !passwordStr.equals(passwordStrAgain)) {
                Toast.makeText(getActivity(), getString(R.string.password_not_same), Toast.LENGTH_SHORT).show();
            }
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.msg_check_code_edit:
                if (hasFocus) {
                    msgCheckCodeLine.setBackgroundResource(R.color.orange_color);
                    passwordLine.setBackgroundResource(R.color.line_color);
                    passwordAgainLine.setBackgroundResource(R.color.line_color);
                } else {
                    msgCheckCodeLine.setBackgroundResource(R.color.line_color);
                }
                break;
            case R.id.input_password:
                if (hasFocus) {
                    passwordLine.setBackgroundResource(R.color.orange_color);
                    msgCheckCodeLine.setBackgroundResource(R.color.line_color);
                    passwordAgainLine.setBackgroundResource(R.color.line_color);
                } else {
                    // Leaving the password field warns about length; an empty field counts as less
                    // than 6.
                    if (passwordStr.length() < 6) {
                        Toast.makeText(getActivity(), getString(R.string.less_than_6), Toast.LENGTH_SHORT).show();
                    } else if (passwordStr.length() > 25) {
                        Toast.makeText(getActivity(), getString(R.string.more_than_25), Toast.LENGTH_SHORT).show();
                    }
                    passwordLine.setBackgroundResource(R.color.line_color);
                }
                break;
            case R.id.input_password_again:
                if (hasFocus) {
                    passwordAgainLine.setBackgroundResource(R.color.orange_color);
                    msgCheckCodeLine.setBackgroundResource(R.color.line_color);
                    passwordLine.setBackgroundResource(R.color.line_color);
                } else {
                    passwordAgainLine.setBackgroundResource(R.color.line_color);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //返回上一步的回调接口
    public interface GoBackClickListener {
        void goBack();
    }

    //验证码计时器
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables sending and switches to the "get again" label.
            sendCode.setEnabled(true);
            sendCode.setText(R.string.get_msg_code_again);
            sendCode.setBackgroundResource(R.drawable.yellow_btn_with_corner);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            sendCode.setEnabled(false);
            // Shows whole seconds left, truncated; for example, 59999 ms displays as 59.
            sendCode.setText(String.format(getResources().getString(R.string.get_msg_code_again_time), millisUntilFinished / 1000));
            sendCode.setBackgroundResource(R.drawable.grey_bg_with_corner);
        }
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs before afterTextChanged, so the length check below sees the new text.
            passwordStr = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims input longer than 25 characters. For example, pasting 27 characters leaves the
            // first 25 with the cursor at the end. setText runs this watcher again with 25
            // characters, which equals the limit, so it does not loop.
            if (!TextUtils.isEmpty(passwordStr)) {
                String limitSubStr = getLimitSubstring(passwordStr, 25);
                if (!TextUtils.isEmpty(limitSubStr) && !limitSubStr.equals(passwordStr)) {
                    Toast.makeText(getActivity(), "密码不能超过25位!", Toast.LENGTH_SHORT).show();
                    passwordEdit.setText(limitSubStr);
                    passwordEdit.setSelection(limitSubStr.length());
                }
            }
        }
    };

    private TextWatcher passwordAgainWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordStrAgain = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same 25-character trim as passwordWatcher, applied to the repeat field.
            if (!TextUtils.isEmpty(passwordStrAgain)) {
                String limitSubStr = getLimitSubstring(passwordStrAgain, 25);
                if (!TextUtils.isEmpty(limitSubStr) && !limitSubStr.equals(passwordStrAgain)) {
                    Toast.makeText(getActivity(), "密码不能超过25位!", Toast.LENGTH_SHORT).show();
                    passwordAgainEdit.setText(limitSubStr);
                    passwordAgainEdit.setSelection(limitSubStr.length());
                }
            }
        }
    };

    /**
     * Returns the first limitLen characters, or the whole string when it is no longer than that.
     * For example, with 27 characters and limit 25, resultLen reaches 26 at i = 25, so
     * substring(0, 25) is returned.
     */
    private String getLimitSubstring(String orignStr, int limitLen) {
        int orignLen = orignStr.length();
        int resultLen = 0;
        for (int i = 0; i < orignLen; i++) {
            ++resultLen;
            if (resultLen > limitLen) {
                return orignStr.substring(0, i);
            }
        }
        return orignStr;

    }
}
