/*
 * Shows the receiver's details from the passed ticket and makes the next step depend on the last
 * four characters of the receiver's card number. The card number is split into a first part of
 * eight characters, a middle part and the last four, which are kept in identityEnd. The user types
 * into identityEdit, and the watcher compares the text once it is four characters long. A match
 * opens HandleCodeActivity with the ticket, and this screen closes when that one returns with the
 * matching code.
 */
package com.evtetec.carstransporter.trans.handleCar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.util.Constant;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.widget.TitleBar;

/**
 * 交车验车页面第一步
 */
public class HandleCheckFirstActivity extends AbsActivity {
	private TextView receiverCompany;
	private TextView receiverPerson;
	private TextView receiverPhone;
	private TextView receiverAddress;
	private EditText identity1;
	private EditText identity2;
	private EditText identityEdit;
	private TextView wrongTip;
	private Ticket ticket;
	/**
	 * Stays empty when the card is missing or too short to split; four typed characters never
	 * equal an empty string, so the next step cannot be reached.
	 */
	private String identityEnd = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle_check_first);
		initView();
		if(getIntent()!=null && getIntent().getSerializableExtra("ticket")!=null){
			ticket = (Ticket)getIntent().getSerializableExtra("ticket");
		}
		setDataToView();
	}
	
	private void initView() {
		receiverCompany = (TextView) findViewById(R.id.receiver_company);
		receiverPerson =  (TextView) findViewById(R.id.receiver);
		receiverPhone = (TextView) findViewById(R.id.receiver_phone);
		receiverAddress =  (TextView) findViewById(R.id.receiver_address);
		identity1 = (EditText) findViewById(R.id.identity_no_1);
		identity2 = (EditText) findViewById(R.id.identity_no_2);
		identityEdit= (EditText) findViewById(R.id.identity_no_3);
		identityEdit.addTextChangedListener(watcher);
		identityEdit.requestFocus();
		wrongTip= (TextView) findViewById(R.id.wrong_identity_tip);
	}
	
	/**
	 * 根据intent中传递过来的运单对象给对应的控件设置数据
	 * */
	private void setDataToView(){
		receiverPerson.setText(Util.isEmpty(ticket.getReceiver())?"":ticket.getReceiver());
		receiverPhone.setText(Util.isEmpty(ticket.getReceiverMobile())?"":ticket.getReceiverMobile());
		// The company line is hidden entirely when the value is empty, rather than shown blank.
		if(Util.isEmpty(ticket.getReceiverCompany())){
			receiverCompany.setVisibility(View.GONE);
		}else{
			receiverCompany.setVisibility(View.VISIBLE);
			receiverCompany.setText(ticket.getReceiverCompany());
		}
		receiverAddress.setText(Util.isEmpty(ticket.getReceiverAddress())?"":ticket.getReceiverAddress());
		if(!Util.isEmpty(ticket.getReceiverCard())){
			try {
				// An 18-character card splits into 8, 6 and 4 characters. A 10-character card
				// fails on the middle substring, which leaves identityEnd empty. A 12-character
				// card gives an empty middle part.
				identity1.setText(ticket.getReceiverCard().substring(0, 8));
				identity2.setText(ticket.getReceiverCard().substring(8, ticket.getReceiverCard().length() - 4));
				identityEnd = ticket.getReceiverCard().substring(ticket.getReceiverCard().length() - 4);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 验车编辑框输入的监听器
	 * */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The keyboard is hidden once four characters are entered, whether they match or not.
			if(s.length()==4){
				Util.hideSoftInput(identityEdit);
			}
			if(s.length()==4 && s.toString().equals(identityEnd)){
				wrongTip.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("ticket", ticket);
				intent.setClass(HandleCheckFirstActivity.this, HandleCodeActivity.class);
				// Typing the matching four characters again, after deleting them, opens the next
				// screen again.
				startActivityForResult(intent, Constant.HANDLE_CHECK);
			}else if(s.length() == 4 && !s.toString().equals(identityEnd)){
				wrongTip.setVisibility(View.VISIBLE);
			}else{
				// Any length other than four hides the error tip.
				wrongTip.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			}
		};
	
	@Override
	public void onBackAction() {
		super.onBackAction();
		finish();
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
	
	/**
	 * 验车第二步完成后关闭当前页面
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must equal HANDLE_CHECK; other results, such
		// as backing out of HandleCodeActivity, leave this screen open.
		if(requestCode==Constant.HANDLE_CHECK && resultCode==Constant.HANDLE_CHECK){
			finish();
		}
	}
}
