package com.evtetec.carstransporter.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	private TextView titleText;
	private TextView appName;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("关于我们");
		appName = (TextView) findViewById(R.id.about_app_name);
		version = (TextView) findViewById(R.id.about_version);
		appName.setText(getString(R.string.app_name));
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
