/*
 * Two bitmap and file helpers: one draws a drawable as a circular bitmap, and the other reads a
 * whole file into a byte array. Both return null instead of throwing when the drawable is null,
 * the path is not a regular file, or reading fails.
 */
package com.evtetec.carstransporter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageReaderUtil {

	/**
	 * 把图片绘制成圆形头像
	 */
	public static Bitmap getRoundedCornerBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// The square's side is the smaller intrinsic dimension, never less than 1, because
		// drawables with no intrinsic size report -1; a 200x150 drawable is scaled into a 150x150
		// square.
		int size = Math.max(1, Math.min(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
		Bitmap source = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(new Canvas(source));
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The clamped bitmap shader paints the source only inside this circle of radius size/2, so
		// the corners stay transparent.
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * 读取图片文件的字节
	 */
	public static byte[] getImgByte(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed whether reading succeeded or failed, and a failure to close is
			// only logged.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
