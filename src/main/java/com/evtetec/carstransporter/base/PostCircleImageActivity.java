/*
 * Lets a screen pick a photo from the camera or the gallery, upload it, and show it with rounded
 * corners in the image view that was tapped. onAddPic records the tapped SmartImageView and opens
 * a chooser dialog. getPicFromCamera or getPicForCert closes the dialog and starts a capture or
 * pick activity. onActivityResult resolves a file path into imgPath, getImgByte reads it into
 * bytes, and postFile sends them. A successful reply's path is loaded into the recorded view and
 * handed to the subclass through onImageUpload.
 */
package com.evtetec.carstransporter.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.ImageReaderUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCircleImageActivity extends BaseActivity {

	/**
	 * Callback through which the image path returned by the server reaches the activity after an
	 * upload succeeds.
	 */
	public interface OnImageUploadLiatener{
		public void onImageUpload(String photo);
	}
	public interface OnResultListener {
		void onResult(String key, String string);
	}
	protected String img_id;
	protected String img_url;
	private OnImageUploadLiatener uploadLiatener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity casts itself here, so any subclass must implement OnImageUploadLiatener or
		// onCreate throws ClassCastException.
		uploadLiatener = (OnImageUploadLiatener) this;
	}
	private String imgPath;
	private Dialog dialog;
	/**
	 * Must run before getPicFromCamera or getPicForCert, because they dismiss the dialog created
	 * here. The tapped view must be a SmartImageView, since it becomes the target for the uploaded
	 * picture.
	 */
	public void onAddPic(View v) {
		siv = (SmartImageView) v;
		
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.add_pic_dialog, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		
	}
	public void getPicFromCamera(View v) {
		dialog.dismiss();
		String status = Environment.getExternalStorageState();
		// The camera can write its file only when external storage is mounted. Otherwise a toast
		// is shown and nothing starts.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String path = Environment.getExternalStorageDirectory().toString()+"/"+"板车通";
			File dir= new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The millisecond clock names the file, e.g. 12345.jpg. The full path is kept in
			// imgPath because the camera writes to EXTRA_OUTPUT and the result Intent is not used
			// to find the file.
			String time = System.currentTimeMillis()+".jpg";
			imgPath = path+File.separator+time;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, time)));
			startActivityForResult(intent, REQUEST_FROM_CAMERA);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.check_sd_card), Toast.LENGTH_LONG).show();
		}
	}
	
	public void getPicForCert(View v) {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_FROM_PIC);
	}
	private static final int REQUEST_FROM_PIC = 2;
	private static final int REQUEST_FROM_CAMERA = 1;
	private byte[] myByteArray;
	private SmartImageView siv;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FROM_CAMERA && resultCode == RESULT_OK) {
			getImgByte();
		}
		if (requestCode == REQUEST_FROM_PIC && resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_FROM_PIC) {
				String[] proj = {MediaStore.Images.Media.DATA};
				// The gallery returns a content Uri, so the DATA column is queried to turn it into
				// a file path that ImageReaderUtil can read.
				Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
				int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				imgPath = cursor.getString(idx);
			}
			getImgByte();
		}
	}
	private void getImgByte() {		
		// With no path yet, nothing is read or sent. Any exception from reading or posting
		// dismisses blockedPrograss so it is not left showing.
		if (imgPath !=null) {
			myByteArray = ImageReaderUtil.getImgByte(imgPath);
			try {
				if (checkNet()) {
					blockedPrograss.show();
					postFile();
				}
			} catch (Exception e) {
				blockedPrograss.dismiss();
				e.printStackTrace();
			}
		}
	}
	
	private void postFile() throws Exception {
		if (myByteArray != null) {

			AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getApplicationContext());

			RequestParams p = new RequestParams();
			// Multipart upload: the bytes go as the file part, together with fixed type and
			// imgBelong fields.
			p.put("file", new ByteArrayInputStream(myByteArray));
			p.put("type", "jpg");
			p.put("imgBelong", "photo");
			
			client.post("https://app.transport-service.example/common/uploadimg", p, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					blockedPrograss.dismiss();
					try {
						JSONObject json = new JSONObject(content);
						// The server signals success with the string "true" in ok. In that case
						// res holds a path relative to the picture host; otherwise message holds
						// text to show.
						if ("true".equals(json.getString("ok"))){
							String img_url = json.getString("res");
							
							modifyPhoto(img_url);
							
						}else{
							Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					blockedPrograss.dismiss();
					Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			blockedPrograss.dismiss();
		}
	}
	private void modifyPhoto(final String photo) {
		blockedPrograss.dismiss();
		// The relative path is appended to the picture host. Once loading completes, the drawable
		// is replaced by a rounded-corner bitmap, and the subclass receives the relative path
		// rather than the full URL.
		siv.setImageUrl("https://picture.transport-service.example"+photo);
		siv.setImageUrl("https://picture.transport-service.example"+photo, new SmartImageTask.OnCompleteListener() {
			
			@Override
			public void onComplete() {
				siv.setImageBitmap(ImageReaderUtil
						.getRoundedCornerBitmap(siv.getDrawable()));
				
			}
		});
		uploadLiatener.onImageUpload(photo);
	}
}
