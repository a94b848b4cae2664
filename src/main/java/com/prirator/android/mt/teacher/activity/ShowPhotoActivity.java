/*
 * Shows a full-screen, swipeable pager of images taken from the intent's "replyfile" list,
 * starting at the zero-based index passed as the string "picId". initData builds an inline
 * PagerAdapter whose pages inflate a PhotoView and load either a local file or a server download
 * URL, chosen by each file's local flag, with a progress bar driven by the loader callbacks. A
 * page-change listener keeps the current/total counter in step and switches the pager's
 * IS_CAN_OVER_SCROLL field near the ends of the list. A tap on a page closes the screen.
 */
package com.prirator.android.mt.teacher.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.view.ViewPagerFixed;
import com.prirator.android.mt.teacher.view.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPhotoActivity extends AbstractBaseActivity {

    private TextView currentPage;
    private TextView totalPage;
    private ViewPagerFixed vp_show;
    private List<ReplyFile> replyFiles;

    private LinearLayout mPageLl;
    /**
     * Zero-based start page; falls back to 0 when "picId" is missing or not a number.
     */
    int picId = 0;

    @Override
    public void createInit(Bundle savedInstanceState) {
        // 全屏
        Window window = getWindow();
        // Set before setContentView so the first layout is already drawn without the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_showphoto);
        currentPage = (TextView) this.findViewById(R.id.currentPage);
        totalPage = (TextView) this.findViewById(R.id.totalPage);
        vp_show = (ViewPagerFixed) this.findViewById(R.id.vp_show);
        mPageLl = (LinearLayout) this.findViewById(R.id.page_ll);
        // Runs after the views are found because it writes currentPage, totalPage and mPageLl and
        // sets the adapter.
        initData();

        vp_show.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 is shown as "1".
                currentPage.setText((position + 1) + "");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("viewpager", "position:" + position + " positionOffset:" + positionOffset
                        + " positionOffsetPixels:" + positionOffsetPixels);
                // Over-scroll is turned off while dragging away from the first page or the
                // second-to-last page; for example, with 5 files, position 3 and a positive pixel
                // offset set it false, while any page at rest (offset 0) sets it true.
                if ((position == 0 || (replyFiles.size() - 2) == position) && positionOffsetPixels > 0) {
                    vp_show.IS_CAN_OVER_SCROLL = false;
                } else {
                    vp_show.IS_CAN_OVER_SCROLL = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Starts as an empty list so the scroll listener can call size() even when the intent has
        // no extras; in that case no adapter is set at all.
        replyFiles = new ArrayList<ReplyFile>();
        if (bundle != null) {
            replyFiles = bundle.getParcelableArrayList("replyfile");
            // Hides the page counter when there are zero or one images.
            if (replyFiles.size() <= 1) {
                mPageLl.setVisibility(View.GONE);
            }
            try {
                // A missing or non-numeric value throws and falls back to page 0 without touching
                // currentPage; for example "3" gives picId 3 and shows "4".
                picId = Integer.parseInt(bundle.getString("picId"));
                currentPage.setText((picId + 1) + "");
            } catch (Exception e) {
                picId = 0;
            }
            totalPage.setText(replyFiles.size() + "");
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page object is the view returned by instantiateItem, so identity
                    // comparison is enough.
                    return view == object;
                }

                @Override
                public int getCount() {
                    return replyFiles.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removes the page view that instantiateItem added when the pager discards
                    // that page.
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = LayoutInflater.from(ShowPhotoActivity.this)
                            .inflate(R.layout.item_pre_photo_view, container, false);
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
                    // Both tap listeners finish the activity, so a single tap closes the viewer.
                    photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float v, float v2) {
                            finish();
                        }
                    });
                    photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            finish();
                        }
                    });

                    ReplyFile replyFile = replyFiles.get(position);
                    // Flag 0 loads a local path as ARGB_8888 with EXACTLY scaling; flag 1 loads a
                    // download URL as ARGB_4444 with IN_SAMPLE_INT, which uses half the bytes per
                    // pixel and subsamples by whole-number factors. Any other flag adds the page
                    // without loading an image.
                    switch (replyFile.getLocalFlag()) {
                    case 0:
                        // 本地图片
                        ImgLoaderUtil.loadLocalImg(replyFile.getFilePath(),
                                R.drawable.common_icon_pic_loading,
                                R.drawable.common_pic_error,
                                photoView,
                                Bitmap.Config.ARGB_8888,
                                ImageScaleType.EXACTLY,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        super.onLoadingStarted(imageUri, view);
                                        // The progress bar shows from the moment loading starts
                                        // until it completes or fails.
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // On success the view is stretched to MATCH_PARENT in both
                                        // directions before the progress bar is hidden.
                                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        view.setLayoutParams(lp);
                                        progressBar.setVisibility(View.GONE);
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        // On failure the progress bar is only hidden and the base
                                        // listener is called.
                                        progressBar.setVisibility(View.GONE);
                                        super.onLoadingFailed(imageUri, view, failReason);
                                    }
                                });
                        break;
                    case 1:
                        // 网络图片
                        String imageUrl = APPConfiguration.getDownloadFilesURL(replyFile.getFilePath());
                        ImgLoaderUtil.loadNetImg(imageUrl,
                                R.drawable.common_icon_pic_loading,
                                R.drawable.common_pic_error,
                                photoView,
                                Bitmap.Config.ARGB_4444,
                                ImageScaleType.IN_SAMPLE_INT,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        super.onLoadingStarted(imageUri, view);
                                        // Same callbacks as the local branch.
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        view.setLayoutParams(lp);
                                        progressBar.setVisibility(View.GONE);
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        progressBar.setVisibility(View.GONE);
                                        super.onLoadingFailed(imageUri, view, failReason);
                                    }
                                });
                    }

                    container.addView(view);
                    return view;
                }
            };

            vp_show.setAdapter(pagerAdapter);
            // The page-change listener is added only after initData returns, so this jump does not
            // call onPageSelected; the counter was already set from picId above.
            vp_show.setCurrentItem(picId);
            // Attached only once the adapter is in place on the pager.
            OverScrollDecoratorHelper.setUpOverScroll(vp_show);
        }
    }

    @Override
    public String getName() {
        return "其他";
    }
}
