/*
 * Builds a dialog for editing a count of free slots. It reuses the parent builder's title and
 * button wiring with its own layout, shows the total and the current count, and lets the plus and
 * minus buttons move the count between 0 and maxLimit. The count lives in the builder, so the
 * caller reads the chosen value back through getYucangString.
 */
package com.evtetec.carstransporter.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.widget.CustomDialog;

/**
 * 更新仓位对话框：加减空余仓位，范围0到最大仓位
 */
public class SpaceDialog {

	public static class Builder extends CustomDialog.Builder {
		private String addTxt;
		private String subTxt;
		private int ycNum;
		private String totalPos;
		private int maxLimit;
		private TextView numText;

		public Builder(Context context) {
			super(context);
		}

		public Builder setAddTxt(String addTxt) {
			this.addTxt = addTxt;
			return this;
		}

		public Builder setSubTxt(String subTxt) {
			this.subTxt = subTxt;
			return this;
		}

		/**
		 * 当前空余仓位，空串为0
		 */
		public Builder setYCNum(String num) {
			// A blank or non-numeric value leaves the count at 0; for example, " 3 " gives 3 and
			// "x" gives 0.
			ycNum = 0;
			if (!Util.isEmpty(num)) {
				try {
					ycNum = Integer.parseInt(num.trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return this;
		}

		public Builder setTotalPos(String totalPos) {
			this.totalPos = totalPos;
			return this;
		}

		public Builder setMaxLimit(int maxLimit) {
			this.maxLimit = maxLimit;
			return this;
		}

		public String getYucangString() {
			return String.valueOf(ycNum);
		}

		@Override
		public Dialog createDialog() {
			Dialog dialog = createDialog(R.layout.dialog_space);

			((TextView) dialog.findViewById(R.id.space_total)).setText(Util.isEmpty(totalPos) ? "" : "总仓位" + totalPos);
			numText = (TextView) dialog.findViewById(R.id.space_num);
			numText.setText(String.valueOf(ycNum));

			TextView add = (TextView) dialog.findViewById(R.id.space_add);
			TextView sub = (TextView) dialog.findViewById(R.id.space_sub);
			if (!Util.isEmpty(addTxt)) {
				add.setText(addTxt);
			}
			if (!Util.isEmpty(subTxt)) {
				sub.setText(subTxt);
			}
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// maxLimit is 0 unless it has been set, and at 0 the plus button never raises
					// the count.
					if (ycNum < maxLimit) {
						ycNum++;
						numText.setText(String.valueOf(ycNum));
					}
				}
			});
			sub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count never goes below 0 through the minus button.
					if (ycNum > 0) {
						ycNum--;
						numText.setText(String.valueOf(ycNum));
					}
				}
			});
			return dialog;
		}
	}
}
