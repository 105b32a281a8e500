/*
 * Checks a six-character code, typed one character per box, against the code of the ticket passed
 * in the starting intent. Once all six characters match, it posts a status update for the ticket's
 * bill number to the server. onCreate copies the ticket's code into `code`. Each box's watcher
 * compares its one character with one position of that code, stores CORRECT, ERROR or EMPTY in
 * that box's own flag, and then calls checkCorrect. On a successful reply the screen opens the
 * pending detail screen, sets the HANDLE_CHECK result and finishes, which lets
 * HandleIdentityActivity close itself as well.
 */
package com.evtetec.carstransporter.trans.handleCar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Constant;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.widget.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleCodeActivity extends AbsActivity{
	private EditText text1,text2,text3,text4,text5,text6;
	private TextView wrongTip;
	private Ticket ticket;
	/**
	 * Stays empty until onCreate copies the ticket's code into it. The watcher for box n compares
	 * its character with code.substring(n-1, n).
	 */
	private String code = "";
	
	/**
	 * Each box is CORRECT or ERROR once it holds exactly one character, and EMPTY when it holds
	 * any other number of characters.
	 */
	private enum TextFlag{
		CORRECT,ERROR,EMPTY;
	}
	/**
	 * All flags start EMPTY, so checkCorrect neither submits nor shows the tip until every box has
	 * been filled at least once.
	 */
	private TextFlag correctFlag1 = TextFlag.EMPTY,correctFlag2 = TextFlag.EMPTY,
			correctFlag3 = TextFlag.EMPTY,correctFlag4 = TextFlag.EMPTY,correctFlag5 = TextFlag.EMPTY,
			correctFlag6 = TextFlag.EMPTY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_code);
		initView();
		// The ticket extra is optional here; without it `code` keeps its empty default.
		if(this.getIntent() !=null && this.getIntent().getSerializableExtra("ticket") != null) {
			ticket = (Ticket) this.getIntent().getSerializableExtra("ticket");
			code = ticket.getCode();
		}
	}
	
	private void initView() {
		wrongTip = (TextView) this.findViewById(R.id.wrong_code_tip);
		text1 = (EditText) this.findViewById(R.id.code_1);
		text2 = (EditText) this.findViewById(R.id.code_2);
		text3 = (EditText) this.findViewById(R.id.code_3);
		text4 = (EditText) this.findViewById(R.id.code_4);
		text5 = (EditText) this.findViewById(R.id.code_5);
		text6 = (EditText) this.findViewById(R.id.code_6);
		
		text1.addTextChangedListener(watcher1);
		text2.addTextChangedListener(watcher2);
		text3.addTextChangedListener(watcher3);
		text4.addTextChangedListener(watcher4);
		text5.addTextChangedListener(watcher5);
		text6.addTextChangedListener(watcher6);
	}
	
	/**
	 * Handles box 1. With exactly one character it moves focus to box 2, colours the box green or
	 * orange, records CORRECT or ERROR and re-evaluates all boxes. Any other length, such as after
	 * deleting, only resets the flag to EMPTY and skips checkCorrect, so the tip keeps its current
	 * state until another box gets a character.
	 */
	private TextWatcher watcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 1){
				text2.requestFocus();
				if(s.toString().equals(code.substring(0, 1))){
					text1.setTextColor(getResources().getColor(R.color.green));
					correctFlag1 = TextFlag.CORRECT;
				}else{
					text1.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag1 = TextFlag.ERROR;
				}
				checkCorrect();
			}else{
				correctFlag1 = TextFlag.EMPTY;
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
	
	/**
	 * Same steps as box 1, comparing with the second character (substring(1, 2)) and passing focus
	 * to box 3.
	 */
	private TextWatcher watcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 1){
				text3.requestFocus();
				if(s.toString().equals(code.substring(1, 2))){
					text2.setTextColor(getResources().getColor(R.color.green));
					correctFlag2 = TextFlag.CORRECT;
				}else{
					text2.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag2 = TextFlag.ERROR;
				}
				checkCorrect();
			}else{
				correctFlag2 = TextFlag.EMPTY;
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
	
	/**
	 * Same steps for box 3, comparing with substring(2, 3) and passing focus to box 4.
	 */
	private TextWatcher watcher3 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 1){
				text4.requestFocus();
				if(s.toString().equals(code.substring(2, 3))){
					text3.setTextColor(getResources().getColor(R.color.green));
					correctFlag3 = TextFlag.CORRECT;
				}else{
					text3.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag3 = TextFlag.ERROR;
				}
				checkCorrect();
			}else{
				correctFlag3 = TextFlag.EMPTY;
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
	
	/**
	 * Same steps for box 4, comparing with substring(3, 4) and passing focus to box 5.
	 */
	private TextWatcher watcher4 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 1){
				text5.requestFocus();
				if(s.toString().equals(code.substring(3, 4))){
					text4.setTextColor(getResources().getColor(R.color.green));
					correctFlag4 = TextFlag.CORRECT;
				}else{
					text4.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag4 = TextFlag.ERROR;
				}
				checkCorrect();
			}else{
				correctFlag4 = TextFlag.EMPTY;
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
	
	/**
	 * Same steps for box 5, comparing with substring(4, 5) and passing focus to box 6.
	 */
	private TextWatcher watcher5 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 1){
				text6.requestFocus();
				if(s.toString().equals(code.substring(4, 5))){
					text5.setTextColor(getResources().getColor(R.color.green));
					correctFlag5 = TextFlag.CORRECT;
				}else{
					text5.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag5 = TextFlag.ERROR;
				}
				checkCorrect();
			}else{
				correctFlag5 = TextFlag.EMPTY;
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
	
	/**
	 * The last box has no box to focus next. It hides the soft keyboard only on a match, so after
	 * a mismatch the keyboard stays up for correcting.
	 */
	private TextWatcher watcher6 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 1){
				if(s.toString().equals(code.substring(5, 6))){
					text6.setTextColor(getResources().getColor(R.color.green));
					correctFlag6 = TextFlag.CORRECT;
					Util.hideSoftInput(text6);
				}else{
					text6.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag6 = TextFlag.ERROR;
				}
				checkCorrect();
			}else{
				correctFlag6 = TextFlag.EMPTY;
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
	
	/**
	 * Has three outcomes. If all six flags are CORRECT, it submits the bill number and hides the
	 * tip. If all six are filled but any one is ERROR, for example five CORRECT and box 3 ERROR,
	 * it shows the tip. If any box is EMPTY, it hides the tip.
	 */
	private void checkCorrect() {
		if(correctFlag1 == TextFlag.CORRECT && correctFlag2 == TextFlag.CORRECT
				&& correctFlag3 == TextFlag.CORRECT&& correctFlag4 == TextFlag.CORRECT
				&& correctFlag5 == TextFlag.CORRECT&& correctFlag6 == TextFlag.CORRECT){
			updateCheckStatus(ticket.getBillNo());
			wrongTip.setVisibility(View.GONE);
		} else if(correctFlag1 != TextFlag.EMPTY && correctFlag2 != TextFlag.EMPTY
				&& correctFlag3 != TextFlag.EMPTY&& correctFlag4 != TextFlag.EMPTY
				&& correctFlag5 != TextFlag.EMPTY&& correctFlag6 != TextFlag.EMPTY) {
			wrongTip.setVisibility(View.VISIBLE);
		}  else{
			wrongTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Compares a whole six-character entry in a single field with the ticket's code, with the same
	 * three outcomes as checkCorrect.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 6 &&  s.toString().equals(ticket.getCode())){
				wrongTip.setVisibility(View.GONE);
				updateCheckStatus(ticket.getBillNo());
			}else if(s.length() == 6 &&  !s.toString().equals(ticket.getCode())){
				wrongTip.setVisibility(View.VISIBLE);
			}else{
				wrongTip.setVisibility(View.GONE);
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
	
	/**
	 * Posts the bill number with status "2" through the shared client from AsyncHttpCilentUtil.
	 * The reply arrives later in the callbacks below, so this method returns at once.
	 */
	private void updateCheckStatus(String billNo) {
		AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getApplicationContext());
		RequestParams p = new RequestParams();
		p.put("billNo", billNo);
		p.put("status", "2");
		client.post("https://app.transport.example/v2_0/autono/checkauto", p, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					// The reply's "ok" field must be the string "true"; any other value shows the
					// reply's "message" in a toast and leaves the screen open.
					if("true".equals(json.getString("ok"))) {
						Intent intent = new Intent();
						// Sets HANDLE_CHECK as the result before finishing, so a caller that
						// started this screen with that request code can finish too.
						intent.putExtra("ticket", ticket);
						intent.setClass(HandleCodeActivity.this, PendingHandleDetailActivity.class);
						startActivity(intent);
						setResult(Constant.HANDLE_CHECK);
						HandleCodeActivity.this.finish();
					} else {
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			// On a network or HTTP failure the boxes keep their contents, and nothing is sent
			// again until checkCorrect runs once more.
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Closes without calling setResult, so the caller does not get HANDLE_CHECK and stays open.
	 */
	@Override
	public void onBackAction() {
		super.onBackAction();
		this.finish();
	}

	@Override
	public void onGoAction() {
		super.onGoAction();
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		super.initTitleBar(titleBar);
		titleBar.setMode(7);
		titleBar.setLeftActionImage(R.drawable.com_ic_left_arrow);
		titleBar.setBackgroundColor(getResources().getColor(R.color.cf001626));
		titleBar.setTitleName("交车验车");
	}
}
