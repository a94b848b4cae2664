/*
 * Confirmation screen for clearing the app cache. Cancel sets the static cancel flag on
 * CleanCacheManagerBiz and closes with a fade-out. OK hides the confirm button, divider and detail
 * text, shows the progress area, then starts a CleanCacheManagerBiz that is given the progress bar
 * and its text view to update.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.CleanCacheManagerBiz;

public class SettingClearCacheActivity extends AbstractBaseActivity implements View.OnClickListener {

    private TextView settingClearCacheDetail;
    private RelativeLayout settingClearCacheRl;
    private TextView settingClearCacheCacle;
    private TextView settingClearCacheOk;
    private TextView settingClearCacheDivider;
    private ProgressBar settingClearCachePbar;
    private TextView settingClearCachePtxt;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_clear_cache);
        initViews();
    }

    /**
     * Only the cancel and OK views get click listeners; the other views are kept so their
     * visibility can be changed when OK is pressed.
     */
    private void initViews() {
        settingClearCacheDetail = (TextView)findViewById(R.id.setting_clear_cache_detail);
        settingClearCacheRl = (RelativeLayout)findViewById(R.id.setting_clear_cache_rl);
        settingClearCacheCacle = (TextView)findViewById(R.id.setting_clear_cache_cacle);
        settingClearCacheOk = (TextView)findViewById(R.id.setting_clear_cache_ok);
        settingClearCacheDivider = (TextView)findViewById(R.id.setting_clear_cache_divider);
        settingClearCachePbar = (ProgressBar)findViewById(R.id.setting_clear_cache_pbar);
        settingClearCachePtxt = (TextView)findViewById(R.id.setting_clear_cache_ptxt);
        settingClearCacheOk.setOnClickListener(this);
        settingClearCacheCacle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clear_cache_cacle:
                // The flag is a static field on CleanCacheManagerBiz, so its value remains after
                // this activity finishes.
                CleanCacheManagerBiz.cacleClearCache = true;
                finish();
                // A zero enter animation with a fade-out exit makes this screen fade away over the
                // one below.
                overridePendingTransition(0, R.anim.activity_fade_out);
                break;
            case R.id.setting_clear_cache_ok:
                // With the OK button and divider gone, cancel is the only button left; its
                // background is changed to a shape with both lower corners rounded.
                settingClearCacheOk.setVisibility(View.GONE);
                settingClearCacheDivider.setVisibility(View.GONE);
                settingClearCacheDetail.setVisibility(View.GONE);
                settingClearCacheRl.setVisibility(View.VISIBLE);
                settingClearCacheCacle.setBackgroundResource(R.drawable.selector_lrbradius_click);
				// A new biz is created on each OK click; because the OK button is hidden first, it
				// cannot be clicked again from this screen.
				CleanCacheManagerBiz biz = new CleanCacheManagerBiz(this, settingClearCachePbar,
                        settingClearCachePtxt);
                biz.startBiz();
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "清理缓存";
    }
}
