/*
 * A themed Dialog and a chained builder that collects a title, a message and two button labels
 * with their listeners, then inflates a layout and wires them in. createDialog(layoutId) is the
 * shared step that subclasses such as SpaceDialog's builder call with their own layout. That
 * layout must contain dialog_title, dialog_positive and dialog_negative, while dialog_message is
 * optional.
 */
package com.evtetec.carstransporter.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.util.Util;

/**
 * 标题、内容和两个按钮的提示对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		protected Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Dialog createDialog() {
			return createDialog(R.layout.dialog_custom);
		}

		/**
		 * 用给定布局建对话框：填标题、内容，接上两个按钮
		 */
		protected Dialog createDialog(int layoutId) {
			// The CustomDialog style is passed through the constructor, so the theme is fixed at
			// creation.
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(layoutId, null);

			((TextView) layout.findViewById(R.id.dialog_title)).setText(Util.isEmpty(title) ? "" : title);
			TextView messageText = (TextView) layout.findViewById(R.id.dialog_message);
			// Layouts without a message view, such as SpaceDialog's, skip this step.
			if (messageText != null) {
				messageText.setText(Util.isEmpty(message) ? "" : message);
			}

			TextView positive = (TextView) layout.findViewById(R.id.dialog_positive);
			// Labels are set exactly as given, so a button that was never configured shows an
			// empty label.
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener a tap does nothing; nothing here calls dismiss, so the
					// dialog stays open unless the listener closes it.
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			TextView negative = (TextView) layout.findViewById(R.id.dialog_negative);
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeListener != null) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});

			// The layout was inflated with no parent, so its root layout params are dropped and
			// the dialog's window decides the size.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
