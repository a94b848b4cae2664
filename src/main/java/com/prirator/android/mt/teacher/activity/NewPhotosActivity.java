/*
 * Lets the user browse device images grouped by folder, and either pick one image as an avatar or
 * select several, up to a limit, to hand back to the screen that opened it. On start, if no folder
 * data is held yet, a background task queries the media store newest first. It builds a map from
 * parent folder path to that folder's images, plus a synthetic entry holding every image, then
 * flattens the map into a sorted folder list and posts a completion event. The main-thread event
 * handler then fills a four-column grid with the images of the folder chosen by the launch intent.
 * Selections live in the adapter and in an ordered map of reply files keyed by grid position;
 * commit stores that map in a shared singleton, while back puts the folder list into the intent.
 */
package com.prirator.android.mt.teacher.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.activity.electronbrand.EBManageActivity;
import com.prirator.android.mt.teacher.activity.moralevaluation.EvaluateDetailActivity;
import com.prirator.android.mt.teacher.adapter.NewPhotosAdapter;
import com.prirator.android.mt.teacher.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.teacher.animation.PicturesItemAnimator;
import com.prirator.android.mt.teacher.conf.PictureFolderPinyinComparator;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.FocusTeachData;
import com.prirator.android.mt.teacher.model.PhotoFolder;
import com.prirator.android.mt.teacher.model.PhotoImage;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.album.AlbumFolder;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityManager;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.Device;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.NativeImageLoader;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.AutoLoadRecyclerView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own clicks for the title back area, the cancel text and the two bottom toolbar
 * buttons.
 */
public class NewPhotosActivity extends AbstractBaseActivity implements View.OnClickListener {

    private static final String TAG = "NewPhotosActivity";

    /**
     * Keys are absolute parent folder paths, plus mRecentImagePath for the entry holding all
     * images. Filled on a worker thread in loadImages and read on the main thread only after the
     * completion event is posted.
     */
    private HashMap<String, AlbumFolder> mFolderMap;
    /**
     * Key into mFolderMap whose images fill the grid: the recent key when folder_type is -1,
     * otherwise the folder path extra.
     */
    private String mFolderPath;
    private String mFolderTitle;

    /**
     * One PhotoFolder per mFolderMap entry, sorted after loading; put into the intent by
     * conveyFolderData when leaving with back.
     */
    private ArrayList<PhotoFolder> mFolders;
    private NewPhotosAdapter mAdapter;
    private AutoLoadRecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;

    /**
     * Added to newSelectedCount to get the total checked against maxCount. Back returns it
     * unchanged, while commit returns the new total.
     */
    private int selectedCount; // 历史已选择图片数

    /**
     * -1 means the recent-pictures view and 0 a single folder; back starts or sets a result only
     * for these two values.
     */
    private int folder_type;
    /**
     * "from_avatar" switches to single-pick mode with no toolbar; the other from_ values choose
     * which screen commit returns to.
     */
    private String from;

    /**
     * Keys are boxed grid positions and values are ReplyFile objects. LinkedHashMap keeps
     * selection order, which the preview list follows.
     */
    private Map<Object, Object> mReplyFiles;
    private int maxCount; // 最大照片数

    private Button opShow;
    private Button opCommit;

    /**
     * Images selected in this screen only, raised and lowered in onMultiChoice.
     */
    private int newSelectedCount = 0;

    /**
     * Has no leading slash, so it can never equal an absolute path from File.getAbsolutePath and
     * cannot clash with a real folder key.
     */
    private String mRecentImagePath = "NewPhotosActivity/imagePath/recent";

    public String getFolderTitle() {
        return mFolderTitle == null ? getString(R.string.recent_pictures) : mFolderTitle;
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_photos);
        initEmptyData();
        getIntentData();
        initTitle();
        initBottomToolbar();
        initRecyclerView();
    }

    private void initEmptyData() {
        mReplyFiles = new LinkedHashMap<>();
        mFolderMap = new HashMap<>();
        mFolders = new ArrayList<>();
    }

    private void getIntentData() {
        from = getIntent().getStringExtra("pic_selector_start_from");
        folder_type = getIntent().getIntExtra("pic_selector_type", 0);

        // For the recent view the title and map key are fixed here, and the folder path and name
        // extras are ignored.
        if (folder_type == -1) {
            mFolderTitle = getString(R.string.recent_pictures);
            mFolderPath = mRecentImagePath;
        } else {
            mFolderPath = getIntent().getStringExtra("pic_selector_folder_path"); // 文件夹路径
            mFolderTitle = getIntent().getStringExtra("pic_selector_folder_name"); // 文件夹名字
        }

        // Falls back to 4 images when the caller gives no maximum.
        maxCount = getIntent().getIntExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, 4); // 最大图片数
        selectedCount = getIntent().getIntExtra("pic_selector_current_count", 0); // 当前已选图片数
    }

    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getFolderTitle());
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        TextView tv_right = (TextView) findViewById(R.id.tv_right); // 取消按钮
        tv_right.setOnClickListener(this);
        tv_right.setText(getString(R.string.login_tv_dialog_left)); // 取消
    }

    private void initBottomToolbar() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.activity_new_photos_rl_tools);
        // 从头像的需求来说，返回是不需要选择底部工具条
        if ("from_avatar".equals(from)) {
            toolbar.setVisibility(View.GONE);
        } else {
            // 重新设置rl_recycle_container的底部marigin，留出底部bottomToolbar位置，因父容器为relativelayout，只能通过参数设置
            LinearLayout container = (LinearLayout) findViewById(R.id.activity_new_photos_ll_recycle_container);
            // Fresh params carry no RelativeLayout rules, so the container fills the parent, with
            // only the bottom margin keeping the toolbar clear.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            int _48dp = (int) ActivityUtil.dip2px(this, 48);
            params.setMargins(0, 0, 0, _48dp);
            container.setLayoutParams(params);

            toolbar.setVisibility(View.VISIBLE);
            opShow = (Button) findViewById(R.id.activity_new_photos_btn_show);
            opShow.setOnClickListener(this);
            opCommit = (Button) findViewById(R.id.activity_new_photos_btn_commit);
            opCommit.setOnClickListener(this);

            // Shows the running total against maxCount from the start, e.g. 2 carried over with a
            // maximum of 4 formats 2 and 4 into sure_format.
            changeBottomSureButtonText();
        }
    }

    private void initRecyclerView() {
        mAdapter = new NewPhotosAdapter();

        if ("from_avatar".equals(from)) {
            mAdapter.hideSelector();
        }

        // Pixel size of 1dp, handed to the adapter for item sizing.
        mAdapter.set_1dp((int) ActivityUtil.dip2px(this, 1));
        // Thumbnail side in pixels for the four-column grid; see calculateIvItemSpec.
        mAdapter.setImageTargetSize(calculateIvItemSpec());
        // The same listener serves both modes: avatar mode opens the avatar screen, every other
        // mode toggles selection.
        mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.i("photo_position", String.valueOf(position));
                if ("from_avatar".equals(from)) {
                    onSelectAvatar(v, position);
                } else {
                    onMultiChoice(v, position);
                }
            }
        });

        mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.activity_new_photos_recycle_photos);
        mRecyclerView.setHasFixedSize(true); // 每个Item的长宽固定不变
        // Four columns; calculateIvItemSpec assumes the same count.
        mLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new PicturesItemAnimator());
        mRecyclerView.setOnPauseListenerParams(NativeImageLoader.getInstance(), true, true);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again whenever the screen returns to view, e.g. after the preview.
        // Appending to the already filled map would duplicate images, so the query only runs while
        // no data is held.
        if (!hasAlbumData()) {
            loadImages();
        }
    }

    /**
     * True only when both the map and the flattened list are non-empty.
     */
    private boolean hasAlbumData() {
        return mFolderMap != null && mFolders != null && mFolderMap.size() > 0 && mFolders.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 3 comes back from the avatar screen started in onSelectAvatar (logged as
        // avatar update success). It is passed up to this screen's caller and the screen closes.
        if (resultCode == 3) {
            LogUtils.LOGD(TAG, "onActivityResult RESULT_CODE_UPDATE_AVATAR_SUCCESS");
            setResult(3);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadImages() {
        Log.d(TAG, "loadImages()");

        // The progress message is hidden by the completion event handler; the catch block posts
        // that event too.
        TurnMessageUtil.showTurnMessage(R.string.photo_preparing, this);

        // Runs on a worker thread, writing mFolderMap and mFolders; the main thread reads them
        // only after COMPLETE_LOADING_PHOTO_FOLDERS arrives.
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = NewPhotosActivity.this.getContentResolver();
                Cursor mCursor = null;

                try {
                    // The five placeholders in the selection are bound, in order, to these five
                    // MIME strings. Sorting by DATE_MODIFIED descending makes each folder list
                    // newest first, since images are appended in cursor order.
                    mCursor = mContentResolver.query(mImageUri, null, getSelections(getIncludeDirs()),
                            new String[]{"image/jpeg", "image/png", "image/jpg", "image/bmp", "image/gif"},
                            MediaStore.Images.Media.DATE_MODIFIED + " desc");
                    if (mCursor == null) {
                        return;
                    }

                    while (mCursor.moveToNext()) {

                        String mImagePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));// 路径
                        String mImageId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media._ID));// 图片id int

                        // DATE_MODIFIED is in seconds. The cast to long before multiplying by 1000
                        // avoids int overflow, e.g. 2,000,000,000 s times 1000 would overflow int
                        // but gives 2,000,000,000,000 ms as a long.
                        Integer mImageUpdateDateSec = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));// 修改时间戳int，单位S

                        // Both come from the parent directory, e.g. /a/b/c.jpg is grouped under
                        // key /a/b with name b. A path with no parent makes getParentFile return
                        // null, and the resulting exception is caught below.
                        String mFolderName = getFolderName(mImagePath);
                        String mCurrentFolderPath = getFolderPath(mImagePath);

                        PhotoImage mImageBean = new PhotoImage();
                        mImageBean.setImagePath(mImagePath);
                        mImageBean.setImageId(mImageId);
                        mImageBean.setLastModified((long) mImageUpdateDateSec * 1000);

                        // 对mFolderMap保存分组图片信息AlbumFolder
                        if (mFolderMap.containsKey(mCurrentFolderPath)) {
                            mFolderMap.get(mCurrentFolderPath).getPhotoList().add(mImageBean);
                        } else {
                            List<PhotoImage> child = new ArrayList<>();
                            child.add(mImageBean);

                            AlbumFolder mAlbumFolder = new AlbumFolder();
                            mAlbumFolder.setFolderName(mFolderName);
                            mAlbumFolder.setFolderPath(mCurrentFolderPath);
                            mAlbumFolder.setPhotoList(child);
                            mFolderMap.put(mCurrentFolderPath, mAlbumFolder);
                        }

                        // 为@"最近照片"添加数据
                        String strRecentPictures = getString(R.string.recent_pictures);
                        if (mFolderMap.containsKey(mRecentImagePath)) {
                            mFolderMap.get(mRecentImagePath).getPhotoList().add(mImageBean);
                        } else {
                            List<PhotoImage> child = new ArrayList<>();
                            child.add(mImageBean);

                            AlbumFolder mAlbumFolder = new AlbumFolder();
                            mAlbumFolder.setFolderPath(mRecentImagePath);
                            mAlbumFolder.setFolderName(strRecentPictures);
                            mAlbumFolder.setPhotoList(child);
                            mFolderMap.put(mRecentImagePath, mAlbumFolder);
                        }
                    }

                    // setupFolders and sort must follow the loop, since the folder list is built
                    // from the finished map. The finally block closes the cursor again on failure
                    // paths.
                    mCursor.close();
                    // 给Folder数组赋值
                    setupFolders(mFolderMap);
                    // 对Folder数组排序
                    sort(mFolders);
                    // 通知文件夹数据加载完成
                    EventBus.getDefault().post(Event.COMPLETE_LOADING_PHOTO_FOLDERS);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(Event.COMPLETE_LOADING_PHOTO_FOLDERS);
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }
        });
    }

    /**
     * Builds the public DCIM, Pictures and Downloads paths with a trailing slash, two constant
     * paths and a folder under the external storage root.
     */
    private String[] getIncludeDirs() {
        File sdCardDir = Environment.getExternalStorageDirectory();

        List<String> array = new ArrayList<>();


        // 图库中的图片以及从各下载站下载的图片均放在以下几个文件夹中
        array.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/");
        array.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/");
        array.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/");

        //以下是我要显示的指定目录
        array.add(Constants.Path.weiboPhoto);
        array.add(Constants.Path.weixinPhoto);
        array.add(sdCardDir.getAbsolutePath() + "/Focus Teach/");

        return array.toArray(new String[array.size()]);
    }

    /**
     * Produces "(mime_type=? or ... or mime_type=?) " with five placeholders. Adding a MIME type
     * needs both a placeholder here and a string in the selection args of loadImages.
     */
    private String getSelections(String[] includeDirs) {
        StringBuilder selections = new StringBuilder();

        selections.append("(");
        // 图片形式，父类为image
        selections.append(MediaStore.Images.Media.MIME_TYPE); // image/gif,image/jpeg...
        selections.append("=? or ");
        selections.append(MediaStore.Images.Media.MIME_TYPE);
        selections.append("=? or ");
        selections.append(MediaStore.Images.Media.MIME_TYPE);
        selections.append("=? or ");
        selections.append(MediaStore.Images.Media.MIME_TYPE);
        selections.append("=? or ");
        selections.append(MediaStore.Images.Media.MIME_TYPE);
        selections.append("=?");
        selections.append(") ");

        return selections.toString();
    }

    private boolean shouldHaveOwnFolder(String mFolderName) {
        return mFolderName != null && !mFolderName.equals("");
    }

    private String getFolderPath(String path) {
        return new File(path).getParentFile().getAbsolutePath();
    }

    private String getFolderName(String path) {
        // 以文件夹本身命名的
        String folderName = new File(path).getParentFile().getName();
        return folderName;
    }

    /**
     * Case-insensitive match against six common image directory names.
     */
    private boolean isImageFolder(String folderName) {
        return folderName.equalsIgnoreCase("img") || folderName.equalsIgnoreCase("pic")
                || folderName.equalsIgnoreCase("image") || folderName.equalsIgnoreCase("picture")
                || folderName.equalsIgnoreCase("images") || folderName.equalsIgnoreCase("pictures");
    }

    /**
     * Returns early for an empty map. Each list holds at least one image, because an entry is only
     * created together with its first image, so get(0) always has an element. That first element
     * is the newest, given the descending cursor order. HashMap iteration order is unspecified,
     * which is why sort runs afterwards.
     */
    private void setupFolders(HashMap<String, AlbumFolder> mFolderMap) {
        if (mFolderMap.size() == 0) {
            return;
        }
        // 设置文件夹数
        for (Map.Entry<String, AlbumFolder> entry : mFolderMap.entrySet()) {
            PhotoFolder mPhotoFolder = new PhotoFolder();

            String folderPath = entry.getKey();
            AlbumFolder folderValue = entry.getValue();

            mPhotoFolder.setBucketName(folderValue.getFolderName());
            List<PhotoImage> photoList = folderValue.getPhotoList();
            mPhotoFolder.setCount(photoList.size());
            mPhotoFolder.setFirstImagePath(photoList.get(0).getImagePath());
            mPhotoFolder.setFolderPath(folderValue.getFolderPath());
            mFolders.add(mPhotoFolder);
        }
    }

    /**
     * Scans a Screenshots folder under the SD path and adds jpg, jpeg and png files
     * (case-sensitive suffixes) to lists keyed by localized display names rather than paths. Both
     * lists are then sorted newest first and written to mFolders as refreshed entries.
     */
    private void addSpecialFolderPhoto(HashMap<String, List<PhotoImage>> mFolderMap) {
        String root = Device.getSDPath();
        if (root == null) {
            return;
        }

        File pictures = new File(root + "/Photo/Screenshots/");
        if (!pictures.exists() || !pictures.isDirectory()) {
            return;
        }

        File[] files = pictures.listFiles();
        for (File image : files) {
            if (image.isFile()) {
                String path = image.getName();
                if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
                    PhotoImage mImageBean = new PhotoImage();
                    mImageBean.setImagePath(image.getAbsolutePath());
                    mImageBean.setLastModified(image.lastModified());

                    // Each accepted file goes into both the screenshots list and the recent list,
                    // creating a list on first use.
                    if (mFolderMap.get(getString(R.string.folder_name_screenshots)) != null) {
                        mFolderMap.get(getString(R.string.folder_name_screenshots)).add(mImageBean);
                    } else {
                        List<PhotoImage> childList = new ArrayList<>();
                        childList.add(mImageBean);
                        mFolderMap.put(getString(R.string.folder_name_screenshots), childList);
                    }

                    if (mFolderMap.get(getString(R.string.recent_pictures)) != null) {
                        mFolderMap.get(getString(R.string.recent_pictures)).add(mImageBean);
                    } else {
                        List<PhotoImage> childList = new ArrayList<>();
                        childList.add(mImageBean);
                        mFolderMap.put(getString(R.string.recent_pictures), childList);
                    }
                }
            }
        }

        // 对截图和最近照片进行排序，防止出现乱序
        List<PhotoImage> screenShots = mFolderMap.get(getString(R.string.folder_name_screenshots));
        if (screenShots != null && screenShots.size() > 0) {
            // Newest first; files with the same time compare as equal.
            Collections.sort(screenShots, new Comparator<PhotoImage>() {
                @Override
                public int compare(PhotoImage lhs, PhotoImage rhs) {
                    return Long.compare(rhs.getLastModified(), lhs.getLastModified());
                }
            });

            PhotoFolder mPhotoFolder = new PhotoFolder();
            mPhotoFolder.setBucketName(getString(R.string.folder_name_screenshots));
            mPhotoFolder.setCount(screenShots.size());
            mPhotoFolder.setFirstImagePath(screenShots.get(0).getImagePath());

            // Matching relies on PhotoFolder equality. Removing then adding moves the entry to the
            // end with its new count.
            if (mFolders.contains(mPhotoFolder)) {
                mFolders.remove(mPhotoFolder);
            }

            mFolders.add(mPhotoFolder);
        }

        List<PhotoImage> recentPictures = mFolderMap.get(getString(R.string.recent_pictures));
        if (recentPictures != null && recentPictures.size() > 0) {
            Collections.sort(recentPictures, new Comparator<PhotoImage>() {
                @Override
                public int compare(PhotoImage lhs, PhotoImage rhs) {
                    return Long.compare(rhs.getLastModified(), lhs.getLastModified());
                }
            });

            PhotoFolder mPhotoFolder = new PhotoFolder();
            mPhotoFolder.setBucketName(getString(R.string.recent_pictures));
            mPhotoFolder.setCount(recentPictures.size());
            mPhotoFolder.setFirstImagePath(recentPictures.get(0).getImagePath());

            if (mFolders.contains(mPhotoFolder)) {
                mFolders.remove(mPhotoFolder);
            }

            mFolders.add(mPhotoFolder);
        }
    }

    /**
     * Orders folders with PictureFolderPinyinComparator, which receives this context.
     */
    private void sort(List<PhotoFolder> mFolders) {
        Collections.sort(mFolders, new PictureFolderPinyinComparator(this));
    }

    /**
     * Does nothing for a null or empty list. Otherwise the whole range from 0 is reported as
     * inserted to both the adapter and the layout manager.
     */
    private void firstInsertAdapterData(ArrayList<PhotoImage> images) {
        if (images != null && images.size() > 0) {
            mAdapter.setData(images);
            mAdapter.notifyItemRangeInserted(0, images.size());
            mLayoutManager.onItemsAdded(mRecyclerView, 0, images.size());
        }
    }

    /**
     * Opens the avatar screen for the tapped image with request code 0; its result code 3 is
     * handled in onActivityResult.
     */
    private void onSelectAvatar(View v, int position) {
        Intent intent = new Intent();
        intent.setClass(this, PersonalPhotoActivity.class);
        intent.putExtra("pos", "album");
        intent.putExtra("path", mAdapter.getItem(position).getImagePath());
        startActivityForResult(intent, 0);
    }

    /**
     * Taps on disabled thumbnails are ignored. The count is raised before checking so
     * beyondMaxCount sees the total as it would be. E.g. 1 carried over, 3 new, maximum 4: the tap
     * makes 1+4=5, which is over 4, so the count drops back to 3 and a toast shows.
     */
    private void onMultiChoice(View v, int position) {
        ImageView iv_pic = (ImageView) v.findViewById(R.id.iv_photo);
        ImageView iv_selected = (ImageView) v.findViewById(R.id.iv_selector);

        if (iv_pic.isEnabled()) {
            if (!mAdapter.isItemSelected(position)) { // 只有一种场景下能被选择:未被选择.
                newSelectedCount++;
                if (beyondMaxCount()) { // 检测是否超出最大值
                    newSelectedCount--;
                    DialogMessage.showToast(this,
                            String.format(Locale.getDefault(), getString(R.string.photo_max_count), maxCount));
                } else if (imageFileBeyond10MB(mAdapter.getItem(position).getImagePath())) { // 检测图片大小
                    newSelectedCount--;
                    DialogMessage.showToast(this, R.string.photo_max_length);
                } else { // 图片未超出大小及个数，保存转换数据
                    mAdapter.setItemSelected(position);
                    // Dims the picked thumbnail with black at alpha 0x77.
                    iv_pic.setColorFilter(Color.parseColor("#77000000"));
                    iv_selected.setImageResource(R.drawable.album_radiobt_selected);
                    addAnimation(iv_selected);
                    // The key is the position boxed to Integer; the remove below boxes the same
                    // int, so Integer.equals matches it.
                    mReplyFiles.put(position, setReplyImg(mAdapter.getItem(position)));
                }

            } else { // 取消选择照片
                mAdapter.setItemUnSelected(position);
                iv_pic.setColorFilter(null);
                iv_selected.setImageResource(R.drawable.album_radiobt_unselected);
                mReplyFiles.remove(position);
                newSelectedCount--;
            }
            // Text and enabled state are refreshed after every toggle, rejected or not.
            changeBottomSureButtonText();
            changeBottomToolButtonsColor();
        }
    }

    /**
     * Both axes scale together from 0.5 up to 1.3 and back to 1.0 in 150 ms. Ending on 1.0 leaves
     * the tick icon at normal size.
     */
    private void addAnimation(View view) {
        float[] vaules = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f,
                1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),
                ObjectAnimator.ofFloat(view, "scaleY", vaules));
        set.setDuration(150);
        set.start();
    }

    /**
     * Reached only when from is not "from_avatar", the only case in which the toolbar buttons are
     * assigned.
     */
    private void changeBottomSureButtonText() {
        opCommit
                .setText(String.format(getString(R.string.sure_format), getPhotoCount(), maxCount));
    }

    /**
     * Both buttons are greyed out and disabled until this screen adds at least one image, even
     * when earlier selections were carried in.
     */
    private void changeBottomToolButtonsColor() {
        if (noNewImageSelected()) {
            opShow.setTextColor(getResources().getColor(R.color.task_transparent_black_xxl));
            opCommit.setTextColor(getResources().getColor(R.color.task_transparent_black_xxl));
            opShow.setEnabled(false);
            opCommit.setEnabled(false);
        } else {
            opShow.setTextColor(getResources().getColor(R.color.task_black));
            opCommit.setTextColor(getResources().getColor(R.color.task_white));
            opShow.setEnabled(true);
            opCommit.setEnabled(true);
        }
    }

    /**
     * Strictly greater, so reaching exactly maxCount is allowed.
     */
    private boolean beyondMaxCount() {
        return getPhotoCount() > maxCount;
    }

    /**
     * 解析判断图片是否超过10M
     */
    private boolean imageFileBeyond10MB(String imgPath) {
        File f = new File(imgPath);
        long fileS = f.length(); // 文件大小（b）

        long fileSM = fileS / (1024 * 1024); // 文件大小（m）
        long fileSK = fileS % (1024 * 1024); // 文件大小（b）

        if ((fileSM == 10 && fileSK > 0) || fileSM > 10) { // 只要超过10M，都不可发送
            return true;
        }

        return false;
    }

    private boolean noNewImageSelected() {
        return newSelectedCount == 0;
    }

    /**
     * Carried-over count plus this screen's selections; used by the button text, the limit check
     * and the commit extra.
     */
    private int getPhotoCount() {
        return newSelectedCount + selectedCount;
    }

    /**
     * Screen width minus three 4dp gaps, split over four columns. E.g. if 4dp converts to 12px, a
     * 1080px screen gives (1080 - 36) / 4 = 261.
     */
    private int calculateIvItemSpec() {
        int screenWidth = ActivityUtil.getScreenWidth(this);
        int numColumns = 4;
        int horizontalSpacing = (int) ActivityUtil.dip2px(this, 4);
        return (screenWidth - (numColumns - 1) * horizontalSpacing) / numColumns;
    }

    @Override
    public void onBackPressed() {
        back(1);
    }

    /**
     * pos 1 is back and pos 2 is cancel. The intent carries the original selectedCount, so
     * selections from this screen are not counted. getIntent returns the launch intent object, so
     * extras added by conveyFolderData also end up on backIntent.
     */
    private void back(int pos) {
        Intent backIntent = getIntent();
        backIntent.putExtra("pic_selector_current_count", selectedCount);
        clearViews();

        switch (pos) {
            case 1: // 返回，保存数据至PhotoFolderActivity的文件夹列表中
                // The recent view opens the folder list screen with this intent. A single folder
                // returns result 1 instead.
                if (folder_type == -1) { // 最近照片文件夹
                    conveyFolderData();
                    backIntent.setClass(this, PhotoFolderActivity.class);
                    startActivity(backIntent);
                } else if (folder_type == 0) {
                    conveyFolderData();
                    setResult(1, backIntent);
                }

                break;
            // Cancel returns result 2 without the folder list.
            case 2: // 关闭
                setResult(2, backIntent);
                break;

        }
        finish();
    }

    /**
     * The count is read before clear so the removal notice covers every item that was shown.
     */
    private void clearViews() {
        int count = mAdapter.getItemCount();
        mAdapter.clear();
        mAdapter.notifyItemRangeRemoved(0, count);
        mLayoutManager.onItemsRemoved(mRecyclerView, 0, count);
    }

    /**
     * Adds the folder list only when both collections are non-empty; otherwise the intent is left
     * unchanged.
     */
    private void conveyFolderData() {
        if (hasAlbumData()) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("pic_folder_list", mFolders);

            Intent mIntent = getIntent();
            mIntent.putExtras(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                back(1);
                break;
            case R.id.activity_new_photos_btn_show:

                // Builds the preview list in selection order from the LinkedHashMap and opens it
                // starting at index 0.
                ArrayList<ReplyFile> files = new ArrayList<>();
                Iterator<Object> iter = mReplyFiles.keySet().iterator();
                while (iter.hasNext()) {
                    ReplyFile file = (ReplyFile) mReplyFiles.get(iter.next());
                    files.add(file);
                }
                Bundle sBundle = new Bundle();
                Intent sIntent = new Intent();
                sBundle.putParcelableArrayList("replyfile", files);
                sBundle.putString("picId", String.valueOf(0));
                sIntent.setClass(this, ShowPhotoActivity.class);
                sIntent.putExtras(sBundle);
                startActivity(sIntent);

                break;
            case R.id.activity_new_photos_btn_commit:

                // The selected files go to the shared singleton rather than into the intent, and
                // the intent gets the new total count.
                FocusTeachData data = FocusTeachData.getInstance();
                data.set_Obj(mReplyFiles);

                getIntent().putExtra("pic_selector_current_count", getPhotoCount());

                // 在相册文件夹列表点击"最近照片"，组件返回活动
                if (folder_type == -1) {
                    setResult(RESULT_OK, getIntent());

                    // 在照片文件夹中点击，组件来源 发表作业页
                } else if ("from_add_work".equals(from)) {

                    // Unwinds the activity stack to the caller, then calls onActivityResult
                    // directly on that instance with request code 260 and this intent. The chat
                    // branch below uses request code 1 instead.
                    ActivityManager.getInstance().popToActivity(AddNewWorkActivity.class.getName());
                    Activity mLastActivty = ActivityManager.getInstance().getLastActivity();
                    if (mLastActivty != null && mLastActivty instanceof AddNewWorkActivity) {
                        ((AddNewWorkActivity) mLastActivty).onActivityResult(260,
                                RESULT_OK, getIntent());
                    }
                    // 在照片文件夹中点击，组件来源 咨询回复
                } else if ("from_chat".equals(from)) {
                    ActivityManager.getInstance().popToActivity(ChatActivity.class.getName());
                    Activity mLastActivty = ActivityManager.getInstance().getLastActivity();
                    if (mLastActivty != null && mLastActivty instanceof ChatActivity) {
                        ((ChatActivity) mLastActivty).onActivityResult(1,
                                RESULT_OK, getIntent());
                    }
                    /*
                     * 照片组件来源 发表通知公告
					 */
                } else if ("from_add_notice".equals(from)) {
                    ActivityManager.getInstance().popToActivity(AddNewNoticeActivity.class.getName());
                    Activity mLastActivty = ActivityManager.getInstance().getLastActivity();
                    if (mLastActivty != null && mLastActivty instanceof AddNewNoticeActivity) {
                        ((AddNewNoticeActivity) mLastActivty).onActivityResult(260,
                                RESULT_OK, getIntent());
                    }
                    /*
                     * 照片组件来源 自定义问题
					 */
                } else if ("from_add_option".equals(from)) {
                    ActivityManager.getInstance().popToActivity(AddNoticeQuestionActivity.class.getName());
                    Activity mLastActivty = ActivityManager.getInstance().getLastActivity();
                    if (mLastActivty != null && mLastActivty instanceof AddNoticeQuestionActivity) {
                        ((AddNoticeQuestionActivity) mLastActivty).onActivityResult(260,
                                RESULT_OK, getIntent());
                    }
                    /*
                     * 照片组件来源 评价详情
					 */
                } else if ("from_add_evaluation".equals(from)) {
                    ActivityManager.getInstance().popToActivity(EvaluateDetailActivity.class.getName());
                    Activity mLastActivty = ActivityManager.getInstance().getLastActivity();
                    if (mLastActivty != null && mLastActivty instanceof EvaluateDetailActivity) {
                        ((EvaluateDetailActivity) mLastActivty).onActivityResult(260,
                                RESULT_OK, getIntent());
                    }
                } else if ("from_add_eb_msg".equals(from)) {
                    ActivityManager.getInstance().popToActivity(EBManageActivity.class.getName());
                    Activity mLastActivty = ActivityManager.getInstance().getLastActivity();
                    if (mLastActivty != null && mLastActivty instanceof EBManageActivity) {
                        ((EBManageActivity) mLastActivty).onActivityResult(260,
                                RESULT_OK, getIntent());
                    }
                }
                // Runs for every source, including an unmatched from value, which gets no result.
                finish();
                break;

            case R.id.tv_right: // 关闭当前页面
                back(2);
                break;
        }
    }

    @Override
    public String getName() {
        return getString(com.prirator.android.mt.teacher.R.string.personal_photo);
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case COMPLETE_LOADING_PHOTO_FOLDERS:
                TurnMessageUtil.hideTurnMessage();
                if (mFolders != null && mFolderMap != null && mFolders.size() > 0 && mFolderMap.size() > 0) {
                    LogUtils.LOGD(TAG, "handler async firstInsertData folders.size=" + mFolders.size()
                            + ",mFolderMap.size" + mFolderMap.size());
                    firstInsertAdapterData((ArrayList<PhotoImage>) mFolderMap.get(mFolderPath).getPhotoList());
                }
                break;
            // Closes this screen when the avatar update event arrives.
            case UPDATE_HEAD:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        recycle();
    }

    private void recycle() {
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                NativeImageLoader.getInstance().release();
                System.gc();
            }
        });
    }

    /**
     * The task id is the current time in milliseconds, so two images picked in the same
     * millisecond get the same id.
     */
    private static ReplyFile setReplyImg(PhotoImage photo) {
        String path = photo.getImagePath();
        ReplyFile replayFile = new ReplyFile();
        replayFile.setTaskId(new Date().getTime());
        replayFile.setFileType(ReplyFile.TYPE_IMG);
        replayFile.setFilePath(path);
        return replayFile;
    }
}
