/*
 * Collects a feedback text of up to 200 characters and posts it to the server's suggestion
 * endpoint. A TextWatcher on the input field keeps suggestionStr equal to the first 200 characters
 * of the field and updates a remaining-count label on every change. The send button checks that
 * the field is not empty and then calls sendSuggestion, which posts suggestionStr with the user id
 * and fixed version and system values. A reply whose "ok" is "true" shows a success toast and
 * closes the screen; any other reply shows the server's "message".
 */
package com.evtetec.carstransporter.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.BaseActivity;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity {

	/**
	 * Text that gets sent; only the watcher assigns it, so it stays null until the field has been
	 * edited at least once.
	 */
	private String suggestionStr;
	private TextView titleText;
	private EditText suggestionContent;
	private TextView lengthTip;
	private Button sendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		initView();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		suggestionContent = (EditText) findViewById(R.id.suggestion_desc);
		suggestionContent.addTextChangedListener(watcher);
		lengthTip = (TextView) findViewById(R.id.length_tip);
		// Before any typing the tip is filled with the literal "200"; after that the watcher fills
		// it with a computed number.
		lengthTip.setText(String.format(getString(R.string.length_tip), "200"));
		sendBtn = (Button) findViewById(R.id.send_suggestion);
		
		titleText.setText(getResources().getString(R.string.back_suggestion));
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The emptiness check reads the live field, not suggestionStr.
				if(Util.isEmpty(suggestionContent.getText().toString())) {
					Toast.makeText(SuggestionActivity.this, "请您输入反馈意见~", Toast.LENGTH_SHORT).show();
				} else {
					sendSuggestion();
				}
			}
		});

	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: with 205 characters typed, suggestionStr keeps the first 200, while the tip
			// shows 200 - 205 = -5 because it is computed from the full length.
			if(s.length() > 200) {
				suggestionStr = s.subSequence(0, 200).toString();
			} else {
				suggestionStr = s.toString();
			}
			lengthTip.setText(String.format(getString(R.string.length_tip), (200 - s.length())));
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private void sendSuggestion(){
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		p.put("uid", app.getAppUser().getDid());
		p.put("desc", suggestionStr);
		p.put("appversion", "1.0");
		p.put("system", "android");
		client.post("https://app.transport-service.example/user/suggest",p, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					// getString turns a boolean true into "true", so this matches whether the
					// server sends ok as a boolean or as a string.
					if("true".equals(json.getString("ok"))){
						Toast.makeText(getApplicationContext(), getString(R.string.send_success), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// If "message" is absent, getString throws and the catch below shows the
						// exception text instead.
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
			}
		});
	}
}
