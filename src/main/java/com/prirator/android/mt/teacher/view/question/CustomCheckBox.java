/*
 * Builds one questionnaire answer row from an inflated layout: a check icon, option text, an
 * optional image and a divider line. The isRadio flag, fixed at construction, picks radio-style or
 * checkbox-style icons, and setChecked swaps between the selected and unselected icon of that
 * style. addDescribeImage shows a remote image, sized by setImageViewWidthAndHeight to fit the
 * space beside the icon. The row attaches no click handling of its own; callers decide when to
 * call setChecked.
 */
package com.prirator.android.mt.teacher.view.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CustomCheckBox extends LinearLayout {

    private TextView mOption;
    private ImageView mCheckBox;
    private ImageView mImageOption;
    /**
     * Defaults to true, so every constructor except the boolean one builds radio-style icons.
     */
    private boolean isRadio = true;
    /**
     * Holds only what setChecked last stored; the icon is updated at the same time.
     */
    private boolean mChecked;
    private final int selectedIcon = R.drawable.messages_radiobt_selected;
    private final int unselectedIcon = R.drawable.messages_radiobt_normal;
    private final int checkedIcon = R.drawable.messages_checkbox_selected;
    private final int uncheckedIcon = R.drawable.messages_checkbox_normal;
    private View dividerLine;

    public CustomCheckBox(Context context) {
        super(context);
        init(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CustomCheckBox(Context context, boolean isRadio) {
        super(context);
        // Must be assigned before init, because init reads isRadio to choose the initial
        // unselected icon.
        this.isRadio = isRadio;
        init(context);
    }

    private void init(Context context) {
        // Sizes come from ActivityUtil.dip2px called with the application context, not the context
        // passed in.
        int _8dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 8);
        int _44dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 44);
        int _18dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 18);
        int _24dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 24);
        int _12dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 12);

        View view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire_choices_container, null);
        LinearLayout textContainer = (LinearLayout) view.findViewById(R.id.choice_text_container);
        // The text container gets a fixed height of the 44 value, the 18 value on the left and the
        // 8 value on the right, replacing the params the layout gave it.
        LinearLayout.LayoutParams tCLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, _44dp);
        tCLp.leftMargin = _18dp;
        tCLp.rightMargin = _8dp;
        textContainer.setLayoutParams(tCLp);
        mCheckBox = (ImageView) textContainer.findViewById(R.id.choice_check_box);
        mCheckBox.setImageResource(isRadio?unselectedIcon:uncheckedIcon);

        mOption = (TextView) textContainer.findViewById(R.id.choice_content);

        mImageOption = (ImageView) view.findViewById(R.id.choice_image);
        LinearLayout.LayoutParams ImgLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImgLp.leftMargin = _24dp;
        ImgLp.topMargin = _8dp;
        ImgLp.bottomMargin = _12dp;
        mImageOption.setLayoutParams(ImgLp);

        dividerLine = view.findViewById(R.id.view_divider_line);

        // The row was inflated with a null parent, so it is attached here as this layout's child.
        addView(view);
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
        if (mChecked) {
            mCheckBox.setImageResource(isRadio?selectedIcon:checkedIcon);
        } else {
            mCheckBox.setImageResource(isRadio?unselectedIcon:uncheckedIcon);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setContent(String option) {
        mOption.setText(option);
    }

    public void addDescribeImage(Context context, String fileId, OnClickListener onImageClickListener, int width, int height) {
        // fileId must not be null; an empty id leaves the image view untouched. The URL is the
        // configured download base, a slash, then the id.
        if (!fileId.isEmpty()) {
            String imageUrl = APPConfiguration.getDownloadImgURL()+"/"+fileId;
            mImageOption.setVisibility(View.VISIBLE);
            // Sizing runs before the load starts, so the view already has its size when the image
            // loader fills it.
            setImageViewWidthAndHeight(context, width, height);

            // A null listener leaves any earlier click listener on the image in place.
            if (onImageClickListener != null) {
                mImageOption.setOnClickListener(onImageClickListener);
            }

            ImgLoaderUtil.display(imageUrl, mImageOption, false, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }
    }

    //根据组件宽度、图片宽度高度设置mImageOption宽度高度
    private void setImageViewWidthAndHeight(Context context, int imgWidth, int imgHeight) {
        int screenWidth = ActivityUtil.getScreenWidth(context);

        int _20dp = (int) ActivityUtil.dip2px(MTApplication.getContext(), 20);

        Drawable drawable = context.getResources().getDrawable(R.drawable.messages_radiobt_normal);
        float iconWidth;
        if(drawable != null){
            iconWidth = drawable.getIntrinsicWidth();
        }else{
            iconWidth = _20dp;
        }
        // Available width is the screen width minus the radio icon's intrinsic width (or the 20
        // value when the drawable is null) minus dip2px of 48.
        float viewWidth = screenWidth - iconWidth - ActivityUtil.dip2px(context, 48);

        // imgWidth and imgHeight pass through dip2px like the other sizes.
        int imageWidthDp = (int) ActivityUtil.dip2px(context, imgWidth);
        int imageHeightDp = (int) ActivityUtil.dip2px(context, imgHeight);

        // These are the params set in init, so the margins set there are kept.
        ViewGroup.LayoutParams layoutParams = mImageOption.getLayoutParams();
        // Images that fit keep their size; wider ones shrink to viewWidth with height in
        // proportion. With viewWidth 600 and an 800 by 400 image, height becomes 600 / 800 * 400 =
        // 300; viewWidth is a float, so the division keeps its fraction.
        if(imageWidthDp <= viewWidth){
            layoutParams.width = imageWidthDp;
            layoutParams.height = imageHeightDp;
        }else{
            layoutParams.width = (int)viewWidth;
            layoutParams.height = (int) (viewWidth/imageWidthDp*imageHeightDp);
            mImageOption.setScaleType(ImageView.ScaleType.FIT_CENTER);//默认居中
        }
        mImageOption.setLayoutParams(layoutParams);
    }

    public void addDividerLine(boolean isAddLine){
        // GONE removes the line's space from the layout, unlike INVISIBLE.
        dividerLine.setVisibility( isAddLine ? View.VISIBLE : View.GONE);
    }
}
