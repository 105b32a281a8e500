/*
 * First step of the password reset: it fetches an image check code from the server, shows it, and
 * enables Next only once the user types exactly the code text the server returned. On Next it
 * checks the phone number, then asks the server to validate key, mobile and code. On success it
 * hands phone, code and key to the host activity through OnNextClickListener; on rejection or
 * network failure it fetches a fresh code and disables Next again. Network callbacks only post
 * messages to mhandler (0 show image, 1 go on, 2 reset), and the UI work happens there. codeStr
 * and codeKey are shared state: getCode writes them, and the watcher, the validation request and
 * the next step read them.
 */
package com.evtetec.carstransporter.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.GetCode;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Code;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面 输入验证码界面
 *
 */
public class ForgetPwFirstFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Phone number input and the input where the user types the image code.
     */
    private EditText inputNumber, inputCheckCode;
    /**
     * Plain TextViews used as underlines; each turns orange while its matching input has focus.
     */
    private TextView inputNumberLine, inputImgCodeLine;

    private ImageView imageCode;
    private Button nextBtn;

    /**
     * Code text and key from the latest getcode response; each getCode call overwrites both, and
     * they stay null until the first response arrives.
     */
    private String codeStr, codeKey;
    /**
     * Shared Code instance: getCode stores the parsed response in it, and handler case 0 reads the
     * bitmap from it.
     */
    private Code coded = Code.getInstance();
    private static final String TAG = "ForgetPwFirstFragment";

    /**
     * Kept in step with nextBtn's enabled state by the watcher and by handler case 2.
     */
    private boolean isCodeCorrect = false;

    private OnNextClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password_first, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputNumber = (EditText) view.findViewById(R.id.number_edit);
        inputCheckCode = (EditText) view.findViewById(R.id.check_code_edit);

        inputNumberLine = (TextView) view.findViewById(R.id.number_line);
        inputImgCodeLine = (TextView) view.findViewById(R.id.check_line);

        imageCode = (ImageView) view.findViewById(R.id.check_code);
        nextBtn = (Button) view.findViewById(R.id.next_btn);
        // Next starts disabled; only the watcher enables it, after a matching code is typed.
        nextBtn.setEnabled(false);

        // Requests the first code as soon as the views exist; the reply arrives asynchronously and
        // reaches the image through mhandler.
        getCode();
        initListener();
    }

    @Override
    public void onResume() {
        // The watcher is already attached, so clearing the text here runs onTextChanged with
        // length 0, which disables Next on every resume.
        inputCheckCode.setText("");
        super.onResume();
    }

    private void initListener() {
        nextBtn.setOnClickListener(this);
        imageCode.setOnClickListener(this);

        inputNumber.setOnFocusChangeListener(this);
        inputCheckCode.setOnFocusChangeListener(this);

        // Throws ClassCastException if the host activity does not implement OnNextClickListener.
        clickListener = (OnNextClickListener) getActivity();

        inputCheckCode.addTextChangedListener(watcher);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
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
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_code:
                // Tapping the image requests a new code, which replaces codeStr and codeKey.
                getCode();
                break;
            case R.id.next_btn:
                if (checkEnable()) {
                    checkCodeAvailable();
                }
                break;
        }
    }

    //输入检测
    private boolean checkEnable() {
        // Checks run in order and the first failure shows its toast; the result is true only for a
        // non-empty phone that passes Util.checkPno plus a non-empty code field.
        boolean valid = false;
        //手机号或验证码为空
        if (Util.isEmpty(inputNumber.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
        } else if (!Util.checkPno(inputNumber.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
        } else if (Util.isEmpty(inputCheckCode.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    //获取验证码
    private void getCode() {
        AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getActivity().getApplicationContext());
        client.post("https://app.transport-host.example/common/getcode", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject json = new JSONObject(content);
                    // The "ok" value is compared as text, so a JSON boolean true also matches,
                    // because getString converts it to a string.
                    if ("true".equals(json.getString("ok"))) {
                        Type type = new TypeToken<GetCode>() {
                        }.getType();
                        mCode = new Gson().fromJson(json.getString("res"), type);
                        codeStr = mCode.getCode();
                        // Must run before message 0 is sent, because the handler takes the image
                        // from the shared Code instance.
                        coded.setmCode(mCode);
                        codeKey = mCode.getKey();
                        Log.d(TAG, "codeStr=" + codeStr);
                        Log.d(TAG, "codeKey=" + codeKey);
                        mhandler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On network failure only a toast appears; codeStr and codeKey keep their previous
                // values.
                Toast.makeText(getActivity().getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the stored codeStr and not the typed text; the watcher has already made sure the two
     * are equal before Next could be enabled.
     */
    protected void checkCodeAvailable() {
        AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getActivity().getApplicationContext());
        RequestParams params = new RequestParams();
        params.put("key", codeKey);
        params.put("mobile", inputNumber.getText().toString());
        params.put("code", codeStr);
        client.post("https://app.transport-host.example/driver/valicode", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject json = new JSONObject(content);
                    if ("true".equals(json.getString("ok"))) {
                        mhandler.sendEmptyMessage(1);
                    } else {
                        // Any rejection goes through case 2, so the user gets a new image and must
                        // type the code again.
                        mhandler.sendEmptyMessage(2);
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mhandler.sendEmptyMessage(2);
            }
        });

    }

    /**
     * Last parsed getcode response; it is also handed to the shared Code instance.
     */
    private GetCode mCode;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Requires exactly 4 characters that equal codeStr, case-sensitive. For example, with
            // codeStr "a3K9", typing "a3k9" disables Next and shows tip_wrong_code, and "a3K"
            // disables it silently. While codeStr is null, nothing can match.
            if (s.length() == 4 && s.toString().equals(codeStr)) {
                isCodeCorrect = true;
                nextBtn.setEnabled(true);
                nextBtn.setBackgroundResource(R.drawable.blue_btn_with_corner);
            } else {
                nextBtn.setEnabled(false);
                isCodeCorrect = false;
                nextBtn.setBackgroundResource(R.drawable.grey_bg_with_corner);
                if (s.length() == 4) {
                    Toast.makeText(getActivity(), getString(R.string.tip_wrong_code), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Runs the UI side of the network callbacks: 0 shows the new image, 1 advances, 2 resets.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    imageCode.setImageBitmap(Code.getInstance().getBitmap());
                    break;
                case 1:
                    // Passes the phone, the code and its key to the host, which moves on to the
                    // next step.
                    clickListener.gotoNext(inputNumber.getText().toString(), codeStr, codeKey);
                    break;
                case 2:
                    // Fetching a new code invalidates the old one, so the Next button is greyed
                    // out until the new code is typed.
                    getCode();
                    nextBtn.setEnabled(false);
                    isCodeCorrect = false;
                    nextBtn.setBackgroundResource(R.drawable.grey_bg_with_corner);
                    break;
            }
        }
    };

    /**
     * Must be implemented by the host activity; initListener casts to it.
     */
    public interface OnNextClickListener {
        void gotoNext(String phoneNumber, String codeStr, String codeKey);
    }

}
