/*
 * Edits one questionnaire question as a passive view for AddNoticeQuestionBiz: the biz holds the
 * question and drives the screen through IAddNoticeQuestionView callbacks, while taps and text
 * edits are forwarded back to it. Option rows are built in code; mOptionRows stays index-aligned
 * with the children of mOptionsLl, and each row's listeners capture the index it was drawn at. An
 * option picture comes from the album, returned via FocusTeachData to onActivityResult, or the
 * camera, returned by broadcast to onReceive; mPicturePosition carries the target option between
 * request and result.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.activity.camera.BroadcastCallback;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.teacher.biz.AddNoticeQuestionBiz;
import com.prirator.android.mt.teacher.biz.interfaces.IAddNoticeQuestionView;
import com.prirator.android.mt.teacher.model.FocusTeachData;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.constants.IntentAction;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 编辑问卷中的一道题：额外参数 noticeQuestionType（1 单选、2 多选、3 问答）和 noticeQuestionNo（题号，
 * 等于已有题数时为新建）。题目和选项由 AddNoticeQuestionBiz 维护，普通选项可带一张图片（相册或拍照）；
 * 点“完成”由 biz 校验并写入 NoticeQuestionCache 后以 RESULT_OK 关闭，返回则撤销本次的图片改动。
 */
public class AddNoticeQuestionActivity extends AbstractBaseActivity implements View.OnClickListener,
        IAddNoticeQuestionView, BroadcastCallback {

    /**
     * Attached in createInit before initData and detached in onDestroy; between those it drives
     * the screen through the IAddNoticeQuestionView methods below.
     */
    private AddNoticeQuestionBiz mBiz;
    private CameraFileBroadcast mCameraBroadcast;

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private TextView mTypeSwitchTv;
    private EditText mQuestionTitleEt;
    private LinearLayout mOptionsLl;
    private LinearLayout mAddLl;
    private TextView mAddOptionTv;
    private TextView mAddCustomTv;

    /** 当前每个选项的视图，下标即选项位置 */
    private final List<OptionRow> mOptionRows = new ArrayList<OptionRow>();
    /** 正在添加图片的选项位置 */
    private int mPicturePosition = -1;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_notice_question);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mTypeSwitchTv = (TextView) findViewById(R.id.add_question_type_switch_tv);
        mQuestionTitleEt = (EditText) findViewById(R.id.add_question_title_et);
        mOptionsLl = (LinearLayout) findViewById(R.id.add_question_options_ll);
        mAddLl = (LinearLayout) findViewById(R.id.add_question_add_ll);
        mAddOptionTv = (TextView) findViewById(R.id.add_question_add_option_tv);
        mAddCustomTv = (TextView) findViewById(R.id.add_question_add_custom_tv);

        mRightTv.setText(R.string.act_finish);
        mRightTv.setVisibility(View.VISIBLE);
        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mTypeSwitchTv.setOnClickListener(this);
        mAddOptionTv.setOnClickListener(this);
        mAddCustomTv.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentAction.CAMERA_ACTION);
        mCameraBroadcast = new CameraFileBroadcast(this);
        // Camera results arrive through this receiver in onReceive; it is unregistered in
        // onDestroy.
        registerReceiver(mCameraBroadcast, filter);

        mBiz = new AddNoticeQuestionBiz();
        // Attached first so any view calls made during initData have a target.
        mBiz.attachView(this);
        // initData always gets a Bundle, an empty one when the intent carries no extras.
        mBiz.initData(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());

        // Added after initData, so a title set while the question loads does not echo back into
        // onInputContent.
        mQuestionTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mBiz.onInputContent(s.toString().trim());
                // The finish button is re-evaluated after every title edit.
                mBiz.initRightTv();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Skips the tap when ActivityUtil.isFastClick returns true, so a double tap
                // commits once.
                if (!ActivityUtil.isFastClick()) {
                    hideInputSoft(mQuestionTitleEt);
                    mBiz.commitQuestion();
                }
                break;
            case R.id.add_question_type_switch_tv:
                // Radio toggles to multiple; any other type, multiple included, switches to radio.
                // The header text is set here, not by the biz.
                if (NoticeQuestion.QUESTION_TYPE_RADIO.equals(mBiz.getQuestionType())) {
                    mBiz.switchQuestionType(NoticeQuestion.QUESTION_TYPE_MULTIPLE);
                    mTitleTv.setText(R.string.type_multi_choice);
                } else {
                    mBiz.switchQuestionType(NoticeQuestion.QUESTION_TYPE_RADIO);
                    mTitleTv.setText(R.string.type_single_choice);
                }
                break;
            case R.id.add_question_add_option_tv:
                mBiz.clickAddNormalOption();
                break;
            case R.id.add_question_add_custom_tv:
                mBiz.clickAddCustomOption();
                break;
            default:
                break;
        }
    }

    /**
     * 给选项加图：相册或拍照
     */
    private void choosePicture(final int position) {
        // When the biz refuses, no dialog opens and mPicturePosition keeps its old value.
        if (!mBiz.allowOptionAddPicture(position)) {
            return;
        }
        // Remembered because the picture arrives later in another callback: onActivityResult for
        // the album, onReceive for the camera.
        mPicturePosition = position;
        String[] items = {getString(R.string.act_album), getString(R.string.act_camera)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the album, item 1 the camera.
                if (which == 0) {
                    Intent intent = new Intent(AddNoticeQuestionActivity.this, NewPhotosActivity.class);
                    intent.putExtra(Constants.Extra.PIC_SELECTOR_FOLDER_TYPE, -1);
                    intent.putExtra(Constants.Extra.PIC_SELECTOR_START_FROM, Constants.FROM_ADD_OPTION);
                    // The selector is limited to one picture with none counted as already chosen,
                    // matching one image per option.
                    intent.putExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, 1);
                    intent.putExtra(Constants.Extra.PIC_SELECTOR_CURRENT_COUNT, 0);
                    startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO);
                } else {
                    // The biz prepares the photo path before the camera starts; the photo returns
                    // by broadcast, so startActivity is enough here.
                    mBiz.createCameraPhotoPath();
                    startActivity(new Intent(AddNoticeQuestionActivity.this, CameraActivity.class));
                }
            }
        }).show();
    }

    /**
     * 公开：照片选择页在文件夹中确认时直接回调本方法（请求码 260）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album results only; camera photos come through onReceive.
        if (requestCode == Constants.REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {
            Object obj = FocusTeachData.getInstance().get_Obj();
            ReplyFile file = null;
            if (obj instanceof Map) {
                Map<Object, Object> filesMap = (Map<Object, Object>) obj;
                Iterator<Object> it = filesMap.keySet().iterator();
                // Only the first entry is taken even when the map holds more.
                if (it.hasNext()) {
                    file = (ReplyFile) filesMap.get(it.next());
                }
            }
            // Cleared on every album result so a stale selection is not reused.
            FocusTeachData.getInstance().clearAllData();
            // Needs both a file and a remembered option position.
            if (file != null && mPicturePosition >= 0) {
                mBiz.doAddPicture(mPicturePosition, file);
            }
        }
    }

    /**
     * 拍照完成
     */
    @Override
    public void onReceive(Intent intent) {
        ReplyFile file = mBiz.getCameraPhoto(intent.getStringExtra(Constants.Extra.CAMERA_PATH));
        // A null file from the biz, or no remembered position, leaves the options unchanged.
        if (file != null && mPicturePosition >= 0) {
            mBiz.doAddPicture(mPicturePosition, file);
        }
    }

    @Override
    public void onBackPressed() {
        hideInputSoft(mQuestionTitleEt);
        // 撤销本次对图片的改动
        mBiz.cancelAllAttachments();
        // RESULT_CANCELED tells the caller nothing was committed.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        if (mCameraBroadcast != null) {
            unregisterReceiver(mCameraBroadcast);
        }
        // Ends the link set up by attachView in createInit.
        mBiz.detachView();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ IAddNoticeQuestionView

    @Override
    public void showError(int err_code) {
        DialogMessage.showToast(this, err_code);
    }

    @Override
    public void initTitle(int title_id, boolean is_edit) {
        // title_id is a string resource id.
        mTitleTv.setText(title_id);
        // 选择题可在单选和多选之间切换
        mTypeSwitchTv.setVisibility(is_edit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initQuestionTitle(String q_title) {
        if (q_title != null) {
            mQuestionTitleEt.setText(q_title);
            // Moves the cursor to the end of the loaded title.
            mQuestionTitleEt.setSelection(mQuestionTitleEt.getText().length());
        }
    }

    @Override
    public void initRightTvStyle(boolean is_enable) {
        // Only toggles enabled state; the text stays as laid out.
        mRightTv.setEnabled(is_enable);
    }

    /**
     * @param is_visible 还可以添加普通选项
     * @param is_enable  最后一个已是“其他”选项（只能有一个）
     */
    @Override
    public void initAddOptionBtnStyle(boolean is_visible, boolean is_enable) {
        mAddOptionTv.setVisibility(is_visible ? View.VISIBLE : View.GONE);
        // Inverted: is_enable true disables the custom-option button and greys its text with
        // act_text_sub; false enables it in act_tab_selected.
        mAddCustomTv.setEnabled(!is_enable);
        mAddCustomTv.setTextColor(getResources().getColor(is_enable ? R.color.act_text_sub : R.color.act_tab_selected));
    }

    @Override
    public int[] getCurrentSelection() {
        // Returns the focused option's selection start and end, or {0, 0} when no option field has
        // focus.
        int position = getCurrentFocusPosition();
        if (position >= 0) {
            EditText et = mOptionRows.get(position).contentEt;
            return new int[]{et.getSelectionStart(), et.getSelectionEnd()};
        }
        return new int[]{0, 0};
    }

    @Override
    public int getCurrentFocusPosition() {
        // Custom rows have no EditText, so they never count as focused; the first focused normal
        // row wins.
        for (int i = 0; i < mOptionRows.size(); i++) {
            EditText et = mOptionRows.get(i).contentEt;
            if (et != null && et.hasFocus()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void drawNormalOptionAtLast(int op_title_id, String op_content, String image_url, String local_image) {
        // The index this row will take in mOptionRows; every listener below captures it, so it
        // must match the row's slot.
        final int position = mOptionRows.size();
        final OptionRow row = new OptionRow();
        LinearLayout rowLl = newRowLayout();

        row.contentEt = new EditText(this);
        row.contentEt.setBackgroundColor(getResources().getColor(R.color.act_white));
        row.contentEt.setTextSize(15);
        row.contentEt.setTextColor(getResources().getColor(R.color.act_text_main));
        // biz 传入的是选项提示语，如“请输入选项一”
        row.contentEt.setHint(image_url);
        if (op_content != null) {
            row.contentEt.setText(op_content);
        }
        row.contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Option text is stored untrimmed, unlike the question title.
                mBiz.setOptionContent(position, s.toString());
                mBiz.initRightTv();
            }
        });
        rowLl.addView(row.contentEt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // A 44 dp square thumbnail, converted to pixels.
        int size = (int) ActivityUtil.dip2px(this, 44);
        row.pictureIv = new ImageView(this);
        row.pictureIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.pictureIv.setVisibility(View.GONE);
        row.pictureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer's bundle is built by the biz for this option.
                openActivity(ShowPhotoActivity.class, mBiz.createBundle(position));
            }
        });
        rowLl.addView(row.pictureIv, new LinearLayout.LayoutParams(size, size));

        row.pictureTv = newActionText(getString(R.string.act_option_add_picture));
        row.pictureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same text toggles: with a thumbnail shown it removes the picture, hides the
                // thumbnail and re-checks the finish button; otherwise it opens the album or
                // camera choice.
                if (row.pictureIv.getVisibility() == View.VISIBLE) {
                    mBiz.removeOptionPicture(position, false);
                    showOptionPicture(row, null);
                    mBiz.initRightTv();
                } else {
                    choosePicture(position);
                }
            }
        });
        rowLl.addView(row.pictureTv);

        TextView deleteTv = newActionText(getString(R.string.delete));
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tells the biz; this handler does not touch mOptionRows or the layout.
                mBiz.removeOption(position);
            }
        });
        rowLl.addView(deleteTv);

        // A null or empty local_image leaves the thumbnail hidden with the add-picture text.
        showOptionPicture(row, local_image);
        // Added to the list and the layout together, keeping list index and child order aligned.
        mOptionRows.add(row);
        mOptionsLl.addView(rowLl);
    }

    @Override
    public void drawCustomOptionAtLast(int op_title_id, String op_content) {
        final int position = mOptionRows.size();
        // Custom rows leave every OptionRow field null, so focus, selection and picture calls skip
        // them.
        OptionRow row = new OptionRow();
        LinearLayout rowLl = newRowLayout();
        TextView contentTv = new TextView(this);
        contentTv.setTextSize(15);
        contentTv.setTextColor(getResources().getColor(R.color.act_text_sub));
        // Falls back to the "other" string when the content is null or empty.
        contentTv.setText(op_content != null && !op_content.isEmpty() ? op_content : getString(R.string.notice_choice_other));
        rowLl.addView(contentTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView deleteTv = newActionText(getString(R.string.delete));
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBiz.removeOption(position);
            }
        });
        rowLl.addView(deleteTv);
        mOptionRows.add(row);
        mOptionsLl.addView(rowLl);
    }

    @Override
    public void showPicture(int op_title_id, int act_type, String image_path) {
        // act_type 为选项位置
        if (act_type >= 0 && act_type < mOptionRows.size()) {
            // Positions outside the row list are ignored.
            showOptionPicture(mOptionRows.get(act_type), image_path);
        }
    }

    private void showOptionPicture(OptionRow row, String path) {
        // Custom rows have no picture views.
        if (row.pictureIv == null) {
            return;
        }
        if (path == null || path.isEmpty()) {
            row.pictureIv.setVisibility(View.GONE);
            row.pictureIv.setImageDrawable(null);
            row.pictureTv.setText(R.string.act_option_add_picture);
        } else {
            row.pictureIv.setVisibility(View.VISIBLE);
            String uri = path.startsWith("http") || path.startsWith("file://") ? path : "file://" + path;
            // ImageLoader fills the view asynchronously.
            ImageLoader.getInstance().displayImage(uri, row.pictureIv);
            // With a picture shown, the action text switches to deleting it.
            row.pictureTv.setText(R.string.act_option_delete_picture);
        }
    }

    @Override
    public void removeAllOptions() {
        // Both are cleared together so the list stays aligned with the layout's children.
        mOptionRows.clear();
        mOptionsLl.removeAllViews();
    }

    @Override
    public void focusOnOption(int op_position, int[] selection) {
        // Out-of-range positions are ignored, and custom rows are caught by the null check below.
        if (op_position < 0 || op_position >= mOptionRows.size()) {
            return;
        }
        EditText et = mOptionRows.get(op_position).contentEt;
        if (et == null) {
            return;
        }
        et.requestFocus();
        int length = et.getText().length();
        // Selection values are clamped to the text length with end never before start; a null or
        // short array falls back to the end. Example: length 5 with {2, 9} selects 2 to 5; null
        // puts the cursor at 5.
        int start = selection != null && selection.length > 0 ? Math.min(Math.max(selection[0], 0), length) : length;
        int end = selection != null && selection.length > 1 ? Math.min(Math.max(selection[1], start), length) : start;
        et.setSelection(start, end);
    }

    @Override
    public void hideAddOption() {
        mAddLl.setVisibility(View.GONE);
        // Hides both the add buttons and the option list.
        mOptionsLl.setVisibility(View.GONE);
    }

    @Override
    public void callFinish() {
        // RESULT_OK tells the caller the question was committed.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // ------------------------------------------------------------------ views

    private LinearLayout newRowLayout() {
        LinearLayout rowLl = new LinearLayout(this);
        rowLl.setOrientation(LinearLayout.HORIZONTAL);
        rowLl.setGravity(Gravity.CENTER_VERTICAL);
        rowLl.setBackgroundColor(getResources().getColor(R.color.act_white));
        int padding = (int) ActivityUtil.dip2px(this, 10);
        // Vertical padding is half of the 10 dp horizontal padding.
        rowLl.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 1 px top margin, raw pixels rather than dp, separates consecutive rows.
        params.topMargin = 1;
        rowLl.setLayoutParams(params);
        return rowLl;
    }

    private TextView newActionText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.act_tab_selected));
        // 8 dp padding on every side enlarges the tap area of the action text.
        int padding = (int) ActivityUtil.dip2px(this, 8);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    /**
     * Normal rows fill all three fields; custom rows fill none.
     */
    private static class OptionRow {
        EditText contentEt;
        ImageView pictureIv;
        TextView pictureTv;
    }

    @Override
    public String getName() {
        return getString(R.string.send_quiz_notice);
    }
}
