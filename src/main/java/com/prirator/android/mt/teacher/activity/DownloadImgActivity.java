/*
 * A full-screen, swipeable viewer for the images named by the "fileIds" extra. Each page builds
 * its URL from show_img_type and loads it with ImgLoaderUtil. It picks a scale type by comparing
 * the image's height-to-width ratio with the screen's, and records in imgDownloads whether that
 * page loaded. The download button is drawn at 0.3 alpha while the current page has not loaded,
 * and at full alpha once it has. A click saves the current page's image through
 * ImgLoaderUtil.downLoadImage, and onEventMainThread turns the save outcome into a toast. Tapping
 * the photo or the view around it closes the screen.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.view.ViewPagerFixed;
import com.prirator.android.mt.teacher.view.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DownloadImgActivity extends AbstractBaseActivity {
    /**
     * Must be non-null: its size is read unconditionally when imgDownloads is sized and the
     * counter is filled.
     */
    private List<String> fileIds;
    private int currentPage = 0;
    private TextView currentPageText;
    private TextView totalPage;
    private ViewPagerFixed viewPager;
    private ImageButton activity_notice_images_download;
    /**
     * One flag per page, set only when that page's image finishes loading and never cleared.
     * onPageSelected reads it to set the button's alpha.
     */
    private boolean[] imgDownloads;
    private String firstFileId;
    /**
     * Screen height divided by width, for example 1920 / 1080 ≈ 1.78. It is compared with each
     * image's own height-to-width ratio.
     */
    private float mScreenPro;
    /**
     * When true, the width threshold for the fit-or-crop choice is the screen width instead of the
     * fixed 350 px.
     */
    private boolean mShowOriginal = false;
    private int mShowImgType = 0;   //1: 访客照片地址    2: 文件下载地址    其他: 图片下载地址
    private LinearLayout mTipsLl;
    @Override
    public void createInit(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notice_images);
        viewPager     = (ViewPagerFixed)findViewById(R.id.viewpager1);
        currentPageText = (TextView)findViewById(R.id.currentPage);
        activity_notice_images_download = (ImageButton)findViewById(R.id.activity_notice_images_download);
        activity_notice_images_download.setOnClickListener(listener);
        totalPage = (TextView)findViewById(R.id.totalPage);
        mTipsLl = (LinearLayout)findViewById(R.id.tipsBox);
        Bundle bundle = getIntent().getExtras();
        fileIds = bundle.getStringArrayList("fileIds");
        mShowOriginal = bundle.getBoolean("showOriginal",false);
        mShowImgType = bundle.getInt("show_img_type",0);
        // A single image has nothing to swipe to, so the tips box is hidden.
        if(null != fileIds && fileIds.size() == 1) {
            mTipsLl.setVisibility(View.GONE);
        }
        imgDownloads = new boolean[fileIds.size()];
        firstFileId = bundle.getString("firstFileId");
        // getInitialization returns a 0-based index, or 0 if nothing matches, so a missing id
        // opens on the first page and the counter reads "1".
        currentPage = getInitialization();
        // The counter is 1-based: index 0 shows "1".
        currentPageText.setText(currentPage+1+"");
        totalPage.setText(fileIds.size()+"");
        getScreenAtr();
        // The pager creates and destroys pages on demand, and each page's root view is the key
        // object, hence the identity check in isViewFromObject.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return fileIds.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View)o);
            }
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View photoItem = LayoutInflater.from(DownloadImgActivity.this).inflate(
                        R.layout.item_pre_photo_view, container, false);
                final ProgressBar progressBar = (ProgressBar)photoItem.findViewById(R.id.progressbar);
                final PhotoView photoView = (PhotoView)photoItem.findViewById(R.id.photoview);
                // 设置点击监听,点击后关闭当前Activity
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                    }
                });
                // The click listener repeats this same three-way URL mapping, so a change to one
                // must be made in both.
                String imgUrl;
                if(mShowImgType == 1) {
                    imgUrl = APPConfiguration.getVisitorPhoto(fileIds.get(position)); //连接下载地址
                } else if (mShowImgType == 2) {
                    imgUrl = APPConfiguration.getDownloadFilesURL(fileIds.get(position)); //连接下载地址
                } else {
                    imgUrl = APPConfiguration.getDownloadImgURL() + "/" + fileIds.get(position); //连接下载地址
                }
                // 设置图片加载监听
                ImgLoaderUtil.loadNetImg(imgUrl,-1,R.drawable.common_pic_error,photoView, Bitmap.Config.ARGB_8888, ImageScaleType.NONE_SAFE,new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // 图片加载完需要做的设置
                        float bitmapPro = loadedImage.getHeight() * 1.0f / loadedImage.getWidth();  // 图片长宽比
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        view.setLayoutParams(params);
                        progressBar.setVisibility(View.GONE);
                        int ScreenWidth = 350;
                        if (mShowOriginal) {
                            ScreenWidth = ActivityUtil.getScreenWidth(DownloadImgActivity.this);
                        }
                        if (loadedImage.getWidth() >= ScreenWidth) {
                            if (mScreenPro > bitmapPro) {
                                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        } else {
                            // 宽度小于阈值宽度时，居中显示
                            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                        // Neighbouring pages load ahead of view, so the button is touched only if
                        // this page is the one shown; otherwise onPageSelected applies the flag
                        // later.
                        if (viewPager.getCurrentItem() == position) {
                            activity_notice_images_download.setAlpha(1f);
                        }
                        imgDownloads[position] = true;
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failure leaves imgDownloads[position] false, so the button stays
                        // dimmed whenever this page is selected.
                        progressBar.setVisibility(View.GONE);
                        if (viewPager.getCurrentItem() == position) {
                            activity_notice_images_download.setAlpha(0.3f);
                        }
                        super.onLoadingFailed(imageUri, view, failReason);
                    };
                });
                container.addView(photoItem);
                return photoItem;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
        OverScrollDecoratorHelper.setUpOverScroll(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                Log.d("viewpager","position:" +position+" positionOffset:" +positionOffset+" positionOffsetPixels:"+positionOffsetPixels);
                // False while dragging forward from the first page or from the second-to-last
                // page. For example, with 5 images that is position 3 and an offset above 0;
                // otherwise true. With one image, size-2 is -1 and never matches.
                if((position == 0 || fileIds.size()-2 == position) && positionOffsetPixels > 0  ){
                    viewPager.IS_CAN_OVER_SCROLL = false;
                }else{
                    viewPager.IS_CAN_OVER_SCROLL = true;
                }
            }
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                currentPageText.setText(""+(currentPage + 1));
                // Button alpha follows the loaded flag of the page just selected.
                if(imgDownloads[position]){
                    activity_notice_images_download.setAlpha(1f);
                }else{
                    activity_notice_images_download.setAlpha(0.3f);
                }
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_notice_images_download:
                    // currentPage is updated only by onPageSelected. The initial setCurrentItem
                    // runs before the listener is attached, so until the first swipe it keeps the
                    // value from getInitialization, the same page the pager opened on.
                    String fileId = fileIds.get(currentPage);
                    String imageUrl;
                    if(mShowImgType == 1) {
                        imageUrl = APPConfiguration.getVisitorPhoto(fileId); //连接下载地址
                    } else if (mShowImgType == 2) {
                        imageUrl = APPConfiguration.getDownloadFilesURL(fileId); //连接下载地址
                    } else {
                        imageUrl = APPConfiguration.getDownloadImgURL() + "/" + fileId; //连接下载地址
                    }
                    // The save outcome is not returned here; onEventMainThread handles the success
                    // and failure events.
                    ImgLoaderUtil imgLoaderUtil = new ImgLoaderUtil();
                    imgLoaderUtil.downLoadImage(DownloadImgActivity.this, imageUrl , false, fileId);
                    break;
            }
        }
    };

    private void getScreenAtr(){
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // Below API 13 the point stays 0,0, so the ratio is 0f/0f, which is NaN. "mScreenPro >
        // bitmapPro" is then false, and wide images get CENTER_CROP.
        if(android.os.Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(point);
        }
        mScreenPro = point.y * 1.0f / point.x;
    }

    /**
     * Yields a 0-based index into fileIds for the page to open on.
     */
    private int  getInitialization(){
        int  position = 0;
        for(int j = 0 ; j< fileIds.size() ; j++){
            // Matching goes both ways by substring, so firstFileId may be a full URL holding the
            // id, or the other way round. The first match wins, 0 when nothing matches. A null
            // firstFileId throws here.
            if(firstFileId.contains(fileIds.get(j)) || fileIds.get(j).contains(firstFileId)){
                position = j;
                break;
            }
        }
        return position;
    }
    @Override
    public void onEventMainThread(Event event) {
        // Only the two save events are handled; any other event is ignored here.
        switch (event) {
            case NOTICE_IMAGES_DOWNLOAG_SUCCESS:
                DialogMessage.showToastOK(this , "成功保存到相册");
                break;
            case NOTICE_IMAGES_DOWNLOAG_FAIL:
                DialogMessage.showToast(this , "保存失败");
                break;
        }
    }

    @Override
    public String getName() {
        return "图片下载";
    }
}
