package com.evtetec.carstransporter.base;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtetec.carstransporter.R;

/**
 * 首页：当前运程 + 侧边栏
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private TextView menuButton;
	private FrameLayout menuContainer;
	private View menuShade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		menuButton = (TextView) findViewById(R.id.menu_button);
		menuContainer = (FrameLayout) findViewById(R.id.menu_container);
		menuShade = findViewById(R.id.menu_shade);
		menuButton.setOnClickListener(this);
		menuShade.setOnClickListener(this);

		if (savedInstanceState == null) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.home_container, new CurrentCourseFragment());
			transaction.add(R.id.menu_container, new MenuLeftFragment());
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_button:
			if (isMenuShown()) {
				closeMenu();
			} else {
				openMenu();
			}
			break;
		case R.id.menu_shade:
			closeMenu();
			break;
		}
	}

	private boolean isMenuShown() {
		return menuContainer.getVisibility() == View.VISIBLE;
	}

	private void openMenu() {
		menuShade.setVisibility(View.VISIBLE);
		menuContainer.setVisibility(View.VISIBLE);
	}

	private void closeMenu() {
		menuShade.setVisibility(View.GONE);
		menuContainer.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (isMenuShown()) {
			closeMenu();
		} else {
			super.onBackPressed();
		}
	}
}
