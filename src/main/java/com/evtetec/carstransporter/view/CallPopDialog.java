/*
 * Shows a styled dialog with three tap targets, each of which opens the phone dialer. The
 * constructor stores the context and both numbers. onCreate sets the layout, and initView wires
 * the three views to this object as their click listener. onClick picks a number by view id,
 * builds a DIAL intent with a tel: URI, starts it from the stored context and then dismisses the
 * dialog.
 */
package com.evtetec.carstransporter.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.carstransporter.R;

public class CallPopDialog extends Dialog implements View.OnClickListener{
    private TextView callSender;
	private TextView callReceiver;
	private ImageView callService;
	private Context mContext;
	private LayoutInflater inflater;
	private String senderNum;
	private String receiverNum;
	
	/**
	 * The phone strings are kept as given; a null number would be appended as the text null in the
	 * tel: URI.
	 */
	public CallPopDialog(Context context,String senderPhone,String receiverPhone) {
		super(context, R.style.CustomDialog);
		mContext = context;
		receiverNum = receiverPhone;
		senderNum = senderPhone;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_pop_window);  
		initView();
	}

	private void initView() {
		callSender=(TextView) findViewById(R.id.call_sender);
		callReceiver=(TextView) findViewById(R.id.call_receiver);
		callService=(ImageView) findViewById(R.id.call_service);
		callSender.setOnClickListener(this);
		callReceiver.setOnClickListener(this);
		callService.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_sender:
			Intent intent = new Intent();
			// DIAL only opens the dialer with the number filled in and does not place the call.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + senderNum));
			mContext.startActivity(intent);
			// Dismissing after starting the dialer closes the dialog, so it is gone when the user
			// returns.
			dismiss();
			break;
		case R.id.call_receiver:
			Intent receiverIntent = new Intent();
			receiverIntent.setAction("android.intent.action.DIAL");
			receiverIntent.setData(Uri.parse("tel:" + receiverNum));
			mContext.startActivity(receiverIntent);
			dismiss();
			break;
		case R.id.call_service:
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("android.intent.action.DIAL");
			serviceIntent.setData(Uri.parse("tel:4000000000"));
			mContext.startActivity(serviceIntent);
			dismiss();
			break;

		default:
			break;
		}
	}
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}
}
