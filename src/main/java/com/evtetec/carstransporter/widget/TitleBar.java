/*
 * A horizontal bar holding a left icon, a title and a right-hand word, inflated from title_bar and
 * hidden until setMode is called. setMode shows the bar and shows or hides each part from a bit
 * mask; hidden parts become INVISIBLE and keep their space, so the title does not shift.
 */
package com.evtetec.carstransporter.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.carstransporter.R;

/**
 * 标题栏：左侧动作图标、标题、右侧文字
 */
public class TitleBar extends LinearLayout {
    public static final int MODE_LEFT_ACTION = 1;
    public static final int MODE_TITLE = 2;
    public static final int MODE_RIGHT_WORD = 4;

    private ImageView leftAction;
    private TextView titleName;
    private TextView actionWord;

    public TitleBar(Context context) {
        super(context);
        // Inflated directly into this LinearLayout, so the three views looked up below are its
        // descendants.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        leftAction = (ImageView) findViewById(R.id.action_left);
        titleName = (TextView) findViewById(R.id.title_name);
        actionWord = (TextView) findViewById(R.id.action_word);
        setGravity(Gravity.CENTER_VERTICAL);
        // 页面未设置标题栏模式时不显示
        setVisibility(View.GONE);
    }

    /**
     * 按位组合：1 左侧动作，2 标题，4 右侧文字
     */
    public void setMode(int mode) {
        setVisibility(View.VISIBLE);
        // For example, mode 3 (1|2) shows the icon and the title and leaves the right-hand word
        // invisible.
        leftAction.setVisibility((mode & MODE_LEFT_ACTION) != 0 ? View.VISIBLE : View.INVISIBLE);
        titleName.setVisibility((mode & MODE_TITLE) != 0 ? View.VISIBLE : View.INVISIBLE);
        actionWord.setVisibility((mode & MODE_RIGHT_WORD) != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLeftActionImage(int resId) {
        leftAction.setImageResource(resId);
    }

    public void setTitleName(String name) {
        titleName.setText(name);
    }
}
