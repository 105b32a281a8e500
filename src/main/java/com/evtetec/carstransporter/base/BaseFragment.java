package com.evtetec.carstransporter.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Fragment基类：应用对象、阻塞式进度框
 */
public class BaseFragment extends Fragment {
    protected App app;
    protected ProgressDialog blockedPrograss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getApp();
        blockedPrograss = new ProgressDialog(getActivity());
        blockedPrograss.setMessage("请稍候...");
        blockedPrograss.setCancelable(false);
    }
}
