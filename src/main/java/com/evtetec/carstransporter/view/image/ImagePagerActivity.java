/*
 * Full-screen image browser. It reads URLs from the image_urls extra and the start page from
 * image_index, then pages through them with a ViewPager whose adapter creates an ImageView for
 * each page and asks the injected ImageLoader to fill it. A text indicator shows the one-based
 * page number over the total and updates on every page change.
 */
package com.evtetec.carstransporter.view.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.application.AbsApplication;
import com.evtetec.carstransporter.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片浏览：左右翻看，从点击的那张开始
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urlList = new ArrayList<String>();
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		// The loader comes from the application's injector, so the running Application must be an
		// AbsApplication.
		imageLoader = ((AbsApplication) getApplication()).getInjector().getInstance(ImageLoader.class);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		if (urls != null) {
			urlList.addAll(urls);
		}

		pager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The indicator is also set directly, because selecting the page that is already current,
		// such as index 0, does not fire onPageSelected.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// With five URLs on the third page it reads 3/5; an empty list shows nothing.
		indicator.setText(urlList.size() == 0 ? "" : (position + 1) + "/" + urlList.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new view that fills the container; destroyItem removes it again, so
			// only the pages the ViewPager keeps alive stay attached.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageLoader.displayImage(urlList.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
