/*
 * Crops a new avatar and uploads it. The image at the "path" extra is loaded through
 * UploadImgUtil.getCompressedRotatedBitmap into a CropImageView held to a square ratio, and the
 * confirm button hands the resized crop to PersonalPhotoBiz.uploadPic. When the UPDATE_HEAD event
 * arrives, the same bitmap is cached on disk as a string under a key built from the account's head
 * id, and the screen closes with result 500. Leaving by back or the title button closes with 400.
 * The aspect-ratio fields are saved and restored with the instance state.
 */
package com.prirator.android.mt.teacher.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.PersonalPhotoBiz;
import com.prirator.android.mt.teacher.biz.SettingsMySelfBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.util.UploadImgUtil;
import com.prirator.android.mt.teacher.view.cutimage.CropImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 修改头像
 */

public class PersonalPhotoActivity extends AbstractBaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvTitleRight;
    private LinearLayout llBack;
    private PersonalPhotoBiz biz;
    private Button btnSure;
    private CropImageView cropImageView;// 图片截取
    private Bitmap bmCut;
    private Logger logger;

    /**
     * Both start at 10 and are the values saved and restored, while createInit applies
     * DEFAULT_ASPECT_RATIO_VALUES directly.
     */
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;


    /**
     * 保存Activity的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
        bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    /**
     * 并且恢复Activity的当前状态
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // getInt yields 0 if a key is missing from the bundle.
        mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
        mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);

    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_photo);
        logger = LoggerFactory.getLogger(PersonalPhotoActivity.class);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.personal_photo);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitleRight = (TextView) findViewById(R.id.tv_right);
        tvTitleRight.setText(R.string.login_tv_dialog_left);
        btnSure = (Button) findViewById(R.id.btn_sure);
        llBack.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        biz = new PersonalPhotoBiz(this);

        // A failure while loading the font or the image is only logged; the screen still opens,
        // and with no image the confirm button just shows a toast.
        try {
            Typeface mFont = Typeface.createFromAsset(this.getAssets(), "Roboto-Thin.ttf");
            ViewGroup mContainer = (ViewGroup) findViewById(R.id.mylayout);
            setFont(mContainer, mFont);

            // 拍照结束之后的后续处理
            cropImageView = (CropImageView) findViewById(R.id.CropImageView);
            String path = getIntent().getStringExtra("path");
            logger.info("----------------拍照之后的图片地址：" + path);
            Bitmap bitmap = UploadImgUtil.getCompressedRotatedBitmap(this, path);
            // A null bitmap, for example from a missing or unreadable path, leaves the crop view
            // empty, which btn_sure checks before uploading.
            if (bitmap != null) {
                cropImageView.setImageBitmap(bitmap);
            }
            logger.info("--------------将拍照后的图片放入剪裁控件");
            cropImageView.setFixedAspectRatio(true);
            // Equal values of 10 and 10 give a 1:1 crop frame.
            cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);

        } catch (Throwable e) {
            Log.i("personal", "-----------photo------------" + e.getMessage());
        }

    }

    /**
     * 递归地为容器内所有文本控件设置字体
     */
    public void setFont(ViewGroup container, Typeface font) {
        int mCount = container.getChildCount();
        for (int i = 0; i < mCount; i++) {
            final View mChild = container.getChildAt(i);
            if (mChild instanceof TextView || mChild instanceof EditText || mChild instanceof Button) {
                ((TextView) mChild).setTypeface(font);
            } else if (mChild instanceof ViewGroup) {
                setFont((ViewGroup) mChild, font);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                back();
                break;
            case R.id.btn_sure:
                // The progress message stays up until UPDATE_HEAD hides it; bmCut is kept in a
                // field because the event handler caches that same bitmap.
                if (cropImageView.getImageBitmap() != null) {
                    TurnMessageUtil.showTurnMessage("数据加载中...", PersonalPhotoActivity.this);
                    // 将剪裁出来的照片压缩到81*81大小
                    bmCut = UploadImgUtil.get81x81Bitmap(PersonalPhotoActivity.this, cropImageView.getCroppedImage());
                    biz.uploadPic(bmCut);
                } else {
                    DialogMessage.showToast(PersonalPhotoActivity.this, "当前照片为空，请重新选择照片");
                }
                break;
            case R.id.tv_right:
                back();
                break;
        }
    }

    private void back() {
        setResult(400);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded bitmap when the screen goes away; the crop view must not draw it after
        // this.
        if (cropImageView != null && cropImageView.getImageBitmap() != null) {
            cropImageView.getImageBitmap().recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case UPDATE_HEAD:
                Log.d("personalPhoto", "UPDATE_HEAD");
                System.gc();

                try {
                    // The key is the hashCode, as a string, of the account's head id combined with
                    // SettingsMySelfBiz.cacheUserHead. A caching failure is ignored, so success is
                    // still reported.
                    KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO,
                            String.valueOf((MTApplication.getModel().getAccount().getUserHeadId() + SettingsMySelfBiz.cacheUserHead).hashCode()),
                            ImgLoaderUtil.bitmapToString(bmCut));
                } catch (Throwable e) {

                }

                DialogMessage.showToastOK(PersonalPhotoActivity.this, R.string.update_head_success);
                TurnMessageUtil.hideTurnMessage();
                // 500 has no case in PersonalDataActivity.onActivityResult; that screen redraws
                // the avatar in onRestart.
                setResult(500);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back() sets result 400 and finishes before the default key handling runs.
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return "修改头像";
    }
}
