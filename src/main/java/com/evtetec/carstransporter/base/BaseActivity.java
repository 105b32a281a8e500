/*
 * Adds a View-taking onBack method that finishes the current activity.
 */
package com.evtetec.carstransporter.base;

import android.view.View;

public class BaseActivity extends BaseFragmentActivity {
    /**
     * 单击返回上一页
     */
    public void onBack(View view) {
        finish();
    }
}
