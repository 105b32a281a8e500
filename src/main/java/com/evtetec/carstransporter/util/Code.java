/*
 * Turns a code string into a 120x48 bitmap. Each character gets its own random dark colour and a
 * small vertical jitter, and three random lines are drawn over the text. The one shared instance
 * draws whatever setmCode last stored, so setmCode must come before getBitmap for any text to
 * appear.
 */
package com.evtetec.carstransporter.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evtetec.carstransporter.entity.GetCode;

import java.util.Random;

/**
 * 把服务端返回的图片验证码绘制成图片
 */
public class Code {
	private static final int WIDTH = 120;
	private static final int HEIGHT = 48;
	private static Code instance;
	private GetCode mCode;
	private final Random random = new Random();

	public static synchronized Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public void setmCode(GetCode code) {
		mCode = code;
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32);
		paint.setFakeBoldText(true);
		// A missing code object or a null code string becomes an empty string, which draws only
		// the white background and the lines.
		String code = mCode == null || mCode.getCode() == null ? "" : mCode.getCode();
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Characters sit 26 px apart starting at x=10, and the baseline falls between 33 and
			// 38 px; for example, the fourth character (i=3) starts at x=88.
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 26, 36 + random.nextInt(6) - 3, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}
}
