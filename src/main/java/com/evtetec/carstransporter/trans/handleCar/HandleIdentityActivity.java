/*
 * Shows the receiver details of the ticket passed in the starting intent. The user must type the
 * last four characters of the receiver's card number, one per box, before moving on to the code
 * check. setDataToView splits the card number into the first eight characters and the middle part,
 * which are shown by two IdentityAdapter grids, and keeps the last four in identityEnd. Each box's
 * watcher checks its character against one position of identityEnd and calls checkCorrect, which
 * opens HandleCodeActivity for a result once all four boxes match. When that screen returns
 * HANDLE_CHECK, this one finishes too.
 */
package com.evtetec.carstransporter.trans.handleCar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.entity.Ticket;
import com.evtetec.carstransporter.trans.adapter.IdentityAdapter;
import com.evtetec.carstransporter.util.Constant;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.widget.TitleBar;

public class HandleIdentityActivity extends AbsActivity {
	private TextView receiverCompany,receiverPerson,receiverPhone,receiverAddress;
	private GridView identity1,identity2;
	private EditText text1,text2,text3,text4;
	private IdentityAdapter adapter1,adapter2;
	private Ticket ticket;
	private TextView wrongTip,hintText;
	
	/**
	 * Stays empty when the card number is empty or cannot be split. Then startsWith is false at
	 * every offset, so every typed character turns its box orange.
	 */
	private String identityEnd = "";
	/**
	 * Each flag is true only while its box holds one character that matches its position in
	 * identityEnd.
	 */
	private boolean correctFlag1 = false,correctFlag2 = false,correctFlag3 = false,correctFlag4 = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle_identity);
		initView();
		if(this.getIntent() !=null && this.getIntent().getSerializableExtra("ticket") != null) {
			ticket = (Ticket) this.getIntent().getSerializableExtra("ticket");
		}
		setDataToView();
	}
	
	private void initView() {
		receiverCompany = (TextView) this.findViewById(R.id.receiver_company);
		receiverPerson = (TextView) this.findViewById(R.id.receiver);
		receiverPhone = (TextView) this.findViewById(R.id.receiver_phone);
		receiverAddress = (TextView) this.findViewById(R.id.receiver_address);
		identity1 = (GridView) this.findViewById(R.id.grid_1);
		identity2 = (GridView) this.findViewById(R.id.grid_2);
		text1 = (EditText) this.findViewById(R.id.text1);
		text2 = (EditText) this.findViewById(R.id.text2);
		text3 = (EditText) this.findViewById(R.id.text3);
		text4 = (EditText) this.findViewById(R.id.text4);
		text1.addTextChangedListener(watcher1);
		text2.addTextChangedListener(watcher2);
		text3.addTextChangedListener(watcher3);
		text4.addTextChangedListener(watcher4);
		wrongTip = (TextView) this.findViewById(R.id.wrong_identity_tip);
		hintText = (TextView) this.findViewById(R.id.hint_text);
	}
	
	private void setDataToView() {
		// A missing receiver name, phone or address shows as blank text, while a missing company
		// hides its view entirely.
		receiverPerson.setText(Util.isEmpty(ticket.getReceiver()) ? "" : ticket.getReceiver());
		receiverPhone.setText(Util.isEmpty(ticket.getReceiverMobile()) ? "" : ticket.getReceiverMobile());
		if(Util.isEmpty(ticket.getReceiverCompany())) {
			receiverCompany.setVisibility(View.GONE);
		} else {
			receiverCompany.setVisibility(View.VISIBLE);
			receiverCompany.setText(ticket.getReceiverCompany());
		}
		receiverAddress.setText(Util.isEmpty(ticket.getReceiverAddress()) ? "" : ticket.getReceiverAddress());
		if(!Util.isEmpty(ticket.getReceiverCard())) {
			try {
				// For an 18-character number, characters 0 to 7 go to the first grid, substring(8,
				// 14) (six characters) goes to the second grid, and the last four go to
				// identityEnd.
				adapter1 = new IdentityAdapter(this, ticket.getReceiverCard().substring(0, 8));
				identity1.setAdapter(adapter1);
				adapter1.notifyDataSetChanged();
				adapter2 = new IdentityAdapter(this, ticket.getReceiverCard().substring(8, ticket.getReceiverCard().length() - 4));
				identity2.setAdapter(adapter2);
				adapter2.notifyDataSetChanged();
				identityEnd = ticket.getReceiverCard().substring(ticket.getReceiverCard().length() - 4);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
	private TextWatcher watcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// These checks run in afterTextChanged. With exactly one character the watcher moves focus
		// to box 2 and hides the hint. startsWith(s, 0) then tests whether that character is the
		// first character of identityEnd.
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() == 1){
				text2.requestFocus();
				hintText.setVisibility(View.GONE);
				if(identityEnd.startsWith(s.toString(), 0)){
					text1.setTextColor(getResources().getColor(R.color.green));
					correctFlag1 = true;
				}else{
					text1.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag1 = false;
				}
				checkCorrect();
			}else{
				// Deleting the character clears the flag but skips checkCorrect, so the tip keeps
				// its current state.
				correctFlag1 = false;
			}
		}
	};
	
	private TextWatcher watcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() == 1){
				text3.requestFocus();
				hintText.setVisibility(View.GONE);
				// Offset 1 checks the second of the last four characters; box 3 uses offset 2 and
				// box 4 uses offset 3.
				if(identityEnd.startsWith(s.toString(), 1)){
					text2.setTextColor(getResources().getColor(R.color.green));
					correctFlag2 = true;
				}else{
					text2.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag2 = false;
				}
				checkCorrect();
			}else{
				correctFlag2 = false;
			}
		}
	};
	
	private TextWatcher watcher3 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() == 1){
				text4.requestFocus();
				hintText.setVisibility(View.GONE);
				if(identityEnd.startsWith(s.toString(), 2)){
					text3.setTextColor(getResources().getColor(R.color.green));
					correctFlag3 = true;
				}else{
					text3.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag3 = false;
				}
				checkCorrect();
			}else{
				correctFlag3 = false;
			}
		}
	};
	
	private TextWatcher watcher4 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The last box hides the keyboard after checkCorrect, whether or not its character
			// matched.
			if(s.length() == 1){
				hintText.setVisibility(View.GONE);
				if(identityEnd.startsWith(s.toString(), 3)){
					text4.setTextColor(getResources().getColor(R.color.green));
					correctFlag4 = true;
				}else{
					text4.setTextColor(getResources().getColor(R.color.orange_color));
					correctFlag4 = false;
				}
				checkCorrect();
				Util.hideSoftInput(text4);
			}else{
				correctFlag4 = false;
			}
		}
	};
	
	/**
	 * Uses the text lengths, not the flags, to decide whether all boxes are filled. Boxes "1",
	 * "2", "3" with an empty fourth hide the tip. Four filled boxes with one mismatch show it, and
	 * four matches open the code screen.
	 */
	private void checkCorrect() {
		if(text1.getText().length() == 1 && text2.getText().length() == 1 && text3.getText().length() == 1
				&& text4.getText().length() == 1){
			if(correctFlag1 && correctFlag2 && correctFlag3 && correctFlag4){
				wrongTip.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("ticket", ticket);
				intent.setClass(HandleIdentityActivity.this, HandleCodeActivity.class);
				// The request code HANDLE_CHECK lets onActivityResult close this screen when the
				// code check succeeds.
				startActivityForResult(intent,Constant.HANDLE_CHECK);
			}else{
				wrongTip.setVisibility(View.VISIBLE);
			}
		}else{
			wrongTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Compares a whole four-character entry in a single field with identityEnd, with the same
	 * outcomes as checkCorrect.
	 */
	private TextWatcher watcher =  new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 4 &&  s.toString().equals(identityEnd)){
				wrongTip.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("ticket", ticket);
				intent.setClass(HandleIdentityActivity.this, HandleCodeActivity.class);
				startActivityForResult(intent,Constant.HANDLE_CHECK);
			}else if(s.length() == 4 &&  !s.toString().equals(identityEnd)){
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

	/**
	 * Finishes only when both the request code and the result code equal HANDLE_CHECK. Backing out
	 * of the code screen returns here with the boxes unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Constant.HANDLE_CHECK && resultCode == Constant.HANDLE_CHECK) {
			finish();
		}
	}
	
}
