package com.evtetec.carstransporter.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Activity基类：应用对象、阻塞式进度框、网络检查
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected App app;
    protected ProgressDialog blockedPrograss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getApp();
        blockedPrograss = new ProgressDialog(this);
        blockedPrograss.setMessage("请稍候...");
        blockedPrograss.setCancelable(false);
    }

    /**
     * 检查网络，无网络时提示
     */
    protected boolean checkNet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(this, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        return false;
    }
}
