/*
 * Side-menu fragment that shows the current user's name, phone and rounded avatar. Its entries
 * open profile editing, courses, messages, settings and about. onViewCreated fills the header from
 * App's user when SharePreferenceUtil reports a login. A "modify_user_info" broadcast redraws it.
 * The receiver is registered with the host activity in onCreateView and unregistered in onDestroy,
 * so those two calls have to stay paired.
 */
package com.evtetec.carstransporter.base;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.about.AboutUsActivity;
import com.evtetec.carstransporter.course.CourseListActivity;
import com.evtetec.carstransporter.entity.AppUser;
import com.evtetec.carstransporter.message.MessageActivity;
import com.evtetec.carstransporter.setting.SettingActivity;
import com.evtetec.carstransporter.userinfo.EditPersonInfoActivity;
import com.evtetec.carstransporter.util.ImageReaderUtil;
import com.evtetec.carstransporter.util.SharePreferenceUtil;
import com.evtetec.carstransporter.util.Util;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

/**
 * 侧边栏fragment
 */
public class MenuLeftFragment extends Fragment implements View.OnClickListener {
    private LinearLayout photoLayout;
    private TextView CourseMenu;
    private TextView messageMenu;
    private TextView settingMenu;
    private RelativeLayout left_bottom;

    private SmartImageView tab_me_user_icon;
    private ImageView mobile_img;
    private TextView tab_me_username;
    private TextView tab_me_mobile;
    private AppUser appUser;
    /**
     * Created in onCreateView; a non-null value means it was registered and must be unregistered.
     */
    private UpDateReceiver updateReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration goes through getActivity, so the fragment must already be attached to its
        // activity when its view is created.
        registerUpdateReceiver();
        View view = inflater.inflate(R.layout.fragment_menu_left, container,
                false);
        // 初始化页面UI
        photoLayout = (LinearLayout) view.findViewById(R.id.left_menu_me);
        CourseMenu = (TextView) view.findViewById(R.id.course_menu);
        messageMenu = (TextView) view.findViewById(R.id.message_menu);
        settingMenu = (TextView) view.findViewById(R.id.setting_menu);
        left_bottom = (RelativeLayout) view.findViewById(R.id.left_bottom);


        tab_me_user_icon = (SmartImageView) view.findViewById(R.id.tab_me_user_icon);
        mobile_img = (ImageView) view.findViewById(R.id.mobile_img);
        tab_me_username = (TextView) view.findViewById(R.id.tab_me_username);
        tab_me_mobile = (TextView) view.findViewById(R.id.tab_me_mobile);

        photoLayout.setOnClickListener(this);
        CourseMenu.setOnClickListener(this);
        messageMenu.setOnClickListener(this);
        settingMenu.setOnClickListener(this);
        left_bottom.setOnClickListener(this);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When logged out, the header shows the prompt to complete information and hides the phone
        // icon, and appUser stays null.
        if (SharePreferenceUtil.getIsLogin(getActivity())) {
            appUser = App.getApp().getAppUser();
            initData();
        } else {
            tab_me_username.setText("请完善信息");
            mobile_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case opens one screen on top of the host activity; a click on any view without a
        // case does nothing.
        switch (v.getId()) {
            case R.id.left_menu_me:
                Intent loginIntent = new Intent();
                loginIntent.setClass(getActivity(), EditPersonInfoActivity.class);
                getActivity().startActivity(loginIntent);
                break;
            case R.id.left_bottom:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(aboutIntent);
                break;
            //课程安排
            case R.id.course_menu:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CourseListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.message_menu:
                Intent msgIntent = new Intent();
                msgIntent.setClass(getActivity(), MessageActivity.class);
                getActivity().startActivity(msgIntent);
                break;
            case R.id.setting_menu:
                Intent setIntent = new Intent();
                setIntent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(setIntent);
                break;
        }
    }

    /**
     * Fills the header from appUser; a null user leaves the layout's defaults in place.
     */
    private void initData() {
        if (appUser != null) {
            // An empty display name falls back to the same prompt that logged-out users see.
            if (TextUtils.isEmpty(appUser.getDname())) {
                tab_me_username.setText("请完善信息");
            } else {
                tab_me_username.setText(appUser.getDname());
            }
            // An empty number only hides the phone icon; the text view is still set, to that empty
            // value.
            if (TextUtils.isEmpty(appUser.getMobile())) {
                mobile_img.setVisibility(View.GONE);
                tab_me_mobile.setText(appUser.getMobile());
            } else {
                mobile_img.setVisibility(View.VISIBLE);
                tab_me_mobile.setText(appUser.getMobile());
            }
            // The photo value is appended to the fixed picture host; for example, "/u/1.png"
            // becomes the host followed by "/u/1.png". An empty value keeps the current image.
            if (!Util.isEmpty(appUser.getPhoto())) {

                tab_me_user_icon.setImageUrl("https://picture.transport-service.example" +appUser.getPhoto(),new SmartImageTask.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        // Runs after the download finishes. The drawable is null when loading
                        // failed, and the image is then left unrounded.
                        if(tab_me_user_icon.getDrawable() != null){
                            tab_me_user_icon.setImageBitmap(ImageReaderUtil
                                    .getRoundedCornerBitmap(tab_me_user_icon.getDrawable()));
                        }
                    }
                });

            }
        }
    }

    /**
     * Listens only for the "modify_user_info" action on the host activity.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new UpDateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("modify_user_info");
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity it was registered with, so getActivity must still be
        // non-null at this point.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    /**
     * An inner class so it can update this fragment's views directly. It uses the appUser captured
     * in onViewCreated and does not re-read App's user.
     */
    class UpDateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("modify_user_info")) {

                // Reloads the avatar with the same rounding step as initData. The broadcast's
                // extras are not read, so appUser must already hold the new values.
                tab_me_user_icon.setImageUrl("https://picture.transport-service.example" + appUser.getPhoto(),new SmartImageTask.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    if(tab_me_user_icon.getDrawable() != null){
                                        tab_me_user_icon.setImageBitmap(ImageReaderUtil
                                                .getRoundedCornerBitmap(tab_me_user_icon.getDrawable()));
                                    }
                                }
                            });
                // Unlike initData, this shows the name and phone exactly as they are, with no
                // prompt and no change to the icon's visibility.
                tab_me_username.setText(appUser.getDname());
                tab_me_mobile.setText(appUser.getMobile());

            }
        }
    }
}
