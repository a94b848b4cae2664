/*
 * Displays the license agreement page; all content comes from the layout, so the view, data and
 * click hooks required by the base activity are left empty.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;

/**
 * 软件许可协议（关于页面的“许可协议”一栏、身份验证页的协议链接）
 */
public class ProtocolActivity extends AbstractBaseSimpleActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(int viewId) {
    }

    @Override
    public String getName() {
        // Title is read from string resources, so it follows the device locale.
        return getString(R.string.act_protocol_title);
    }
}
