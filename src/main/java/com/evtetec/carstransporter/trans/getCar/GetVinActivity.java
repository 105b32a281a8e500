package com.evtetec.carstransporter.trans.getCar;

import com.evtetec.carstransporter.trans.handleCar.HandleCheckActivity;
import com.evtetec.carstransporter.widget.TitleBar;

/**
 * 提车验车页面
 */
public class GetVinActivity extends HandleCheckActivity {

	{
		checkUrl = "https://app.transport-service.example/v2_0/autono/putauto";
		fieldPrefix = "g";
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		super.initTitleBar(titleBar);
		titleBar.setTitleName("提车验车");
	}
}
