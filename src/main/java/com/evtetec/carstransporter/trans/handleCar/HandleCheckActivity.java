/*
 * Collects a vehicle's photos and remark and posts them to checkUrl together with the vehicle id
 * and bill number taken from the launching intent. Each photo comes from the camera or the gallery
 * through a chooser dialog. onActivityResult turns the chosen image into bytes, postFile uploads
 * them, and modifyPhoto stores the returned path. uploadCheckImg and currentPos, set before the
 * dialog opens, decide whether that path becomes the single report image or fills a grid slot.
 * Saving requires the report image and keeps the save button disabled until the submit request
 * answers.
 */
package com.evtetec.carstransporter.trans.handleCar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsActivity;
import com.evtetec.carstransporter.entity.VIN;
import com.evtetec.carstransporter.trans.adapter.GridViewAdapter;
import com.evtetec.carstransporter.trans.getCar.CustomGridView;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Constant;
import com.evtetec.carstransporter.util.ImageReaderUtil;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.widget.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交车验车页面 
 */
public class HandleCheckActivity extends AbsActivity implements View.OnClickListener {
	
	private TextView vinText;
	
	private EditText remark;  //车辆备注
	private TextView save ;
	private VIN vin;
	private String billNo = "";
	private CustomGridView customGridView;
	private GridViewAdapter gridViewAdapter;
	
	private ArrayList<String> urlList=new ArrayList<String>();
	
	private SmartImageView checkCarImg;
	private Dialog dialog;
	private String imgPath; //照片路径
	
	/**
	 * Grid index the next uploaded picture goes to; only read when uploadCheckImg is false.
	 */
	private  int currentPos;
	
	private String remarkStr ;
	/**
	 * True sends the next upload to the report image, false to the grid slot at currentPos; set on
	 * every click before the chooser dialog opens.
	 */
	private boolean uploadCheckImg = true;
	private String handleCarImgUrl = "";
	private String CarImgUrl = "";
	
	/**
	 * Bytes of the picture waiting to be uploaded, filled by onActivityResult or getImgByte and
	 * read by postFile.
	 */
	private byte[] myByteArray;
	
	protected String checkUrl = "https://app.transport.example/v2_0/autono/deliveryauto";
	/**
	 * Prepended to three request field names in checkCar, so "d" turns "carReport" into
	 * "dcarReport".
	 */
	protected String fieldPrefix = "d"; // 交车 d，提车 g
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle_check);
		initView();
		if(getIntent()!=null && getIntent().getSerializableExtra("vin")!=null){
			vin = (VIN)getIntent().getSerializableExtra("vin");
			vinText.setText(Util.isEmpty(vin.getAutono())?"":vin.getAutono());
		}
		
		if(getIntent()!=null && !Util.isEmpty(getIntent().getStringExtra("billNo"))){
			billNo = getIntent().getStringExtra("billNo");
		}
	}
	
	private void initView() {
		 vinText = (TextView) findViewById(R.id.vin);
		 checkCarImg = (SmartImageView) findViewById(R.id.check_car_img);
		 remark = (EditText) findViewById(R.id.remark);
		 save = (TextView) findViewById(R.id.save);
		 customGridView = (CustomGridView) findViewById(R.id.gridview);
		 save.setOnClickListener(this);
		 checkCarImg.setOnClickListener(this);
		 
		 gridViewAdapter = new GridViewAdapter(this, urlList);
		 customGridView.setAdapter(gridViewAdapter);
		 customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The target is recorded before the dialog opens because the upload answers
				// asynchronously, long after this click.
				uploadCheckImg = false;
				currentPos = position;
				onAddPic();
			}
		});
	}
	
	public void onAddPic() {
		// getPicFromCamera and getPicForCert both dismiss this dialog, so it has to be shown
		// before either of them runs.
		RelativeLayout layout=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.add_pic_dialog, null);
        dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        // The content is set after show(), so it replaces the layout the AlertDialog installs when
        // it is shown.
        dialog.getWindow().setContentView(layout);
	}
	
	/**
	 * 点击事件
	 * */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.check_car_img: //提车单图片
				uploadCheckImg = true;
				onAddPic();
				break;
			case R.id.save: //保存
				remarkStr = remark.getText().toString();
				// The grid paths are combined into one string; an empty grid is allowed, and only
				// the report image is mandatory.
				CarImgUrl = Util.spliceStr(urlList);
				if(Util.isEmpty(handleCarImgUrl)){
					Toast.makeText(this, "请上传提车单图片", Toast.LENGTH_SHORT).show();
					return;
				}
				checkCar();
				// Disabled after the request is queued; each success, error and parse-failure path
				// below enables it again.
				save.setEnabled(false);
				break;
		}
	}
	
	/**
	 * 提交交车验车信息
	 * */
	private void checkCar(){
		AsyncHttpClient asyncHttpClient = AsyncHttpCilentUtil.getInstance(getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("autonoId", vin.getAutonoId());
		params.put(fieldPrefix + "carReport", handleCarImgUrl);
		params.put(fieldPrefix + "carCondition", CarImgUrl);
		params.put(fieldPrefix + "remark", remarkStr);
		params.put("billNo", billNo);
		asyncHttpClient.post(checkUrl, params, new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					// getString turns a boolean true into "true"; a missing "ok" key throws and
					// ends in the catch branch.
					if("true".equals(json.getString("ok"))){
						// The result code tells the caller that the submission went through.
						setResult(Constant.HANDLE_CHECK_LIST);
						save.setEnabled(true);
						finish();
					}else{
						save.setEnabled(true);
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					save.setEnabled(true);
					Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
				}
			};
			
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				save.setEnabled(true);
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
			};
		});
	}
	
	/** 拍照上传*/
	public void getPicFromCamera(View v) {
		dialog.dismiss();
		String status=Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {//判断是否有SD卡存在
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//设置Intent的Action属性
			// The photo is written to a folder on external storage, and imgPath is remembered
			// before launch so the result handler can read the file.
			String path = Environment.getExternalStorageDirectory().toString()+"/板车通";
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			// A millisecond timestamp gives each shot a new file name.
			String fileName = System.currentTimeMillis()+".jpg";
			imgPath = path+File.separator+fileName;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(file, fileName)));//指定拍摄图像的保存位置
			startActivityForResult (intent, 1);
		} else {  
			Toast.makeText(getApplicationContext(), getString(R.string.check_sd_card), Toast.LENGTH_LONG).show();
		}
	}
	/** 从相册选择*/
	public void getPicForCert(View v) {
		dialog.dismiss();
		Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results are read from imgPath whatever the result code, since a capture with
		// EXTRA_OUTPUT writes to the file and may return no data.
		if (requestCode == 1) {
			getImgByte();
		}		
		if(resultCode == RESULT_OK && null != data){
			if(requestCode == 2){
				String[] proj= { MediaStore.Images.Media.DATA };
				// Resolves the gallery content URI to a file path through the DATA column.
				Cursor cursor = managedQuery(data.getData(), proj, null, null, null);  
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				imgPath = cursor.getString(column_index);
				// When no file path is available, the image is decoded from the content URI
				// instead; imgPath is then null, so the getImgByte call below skips, and this
				// branch does the only upload.
				if (cursor.getString(column_index) == null) {
					// 获取图片失败时,处理方式
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData();
					Bitmap bitmap = null;
					try {
						bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// For PNG the quality argument of 50 has no effect, because PNG is
						// lossless.
						bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
						myByteArray = baos.toByteArray();
						try {
							postFile();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// For gallery picks with a file path, this reads and uploads that file.
			getImgByte();
		}
	}
	
	/**
	 * 读取图片转化成字节数组并上传
	 * */
	private void getImgByte() {
		// A null path means nothing was picked, and no request is sent.
		if(imgPath!=null){
			myByteArray = ImageReaderUtil.getImgByte(imgPath);
			try {
				postFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 上传图片到服务端
	 * */
	private void postFile() throws Exception{
		if(myByteArray!=null){
			AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getApplicationContext());
			RequestParams params = new RequestParams();
			params.put("file", new ByteArrayInputStream(myByteArray));
			params.put("type", "jpg");
			params.put("imgBelong", "waybill");
			// A successful reply carries "ok" and, under "res", the stored image path that
			// modifyPhoto records.
			client.post("https://app.transport.example/common/uploadimg", params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject json = new JSONObject(content);
						if("true".equals(json.getString("ok"))){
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
					Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 更改图片控件中的图片
	 * */
	private void modifyPhoto(String photo){
		
		if(uploadCheckImg){
			handleCarImgUrl = photo;
			// The raw path is what checkCar submits; the host prefix is added only to display the
			// image.
			checkCarImg.setImageUrl("https://picture.transport.example" + photo);
		}else{
			// A position equal to the list size appends a new picture; a smaller position replaces
			// that slot. With two pictures, position 2 appends and position 1 overwrites the
			// second.
			if(urlList.size()==currentPos){
				urlList.add(currentPos, photo);
				gridViewAdapter.notifyDataSetChanged();
			}else{
				urlList.remove(currentPos);
				urlList.add(currentPos, photo);
				gridViewAdapter.notifyDataSetChanged();
			}
		}
	}
	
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
}
