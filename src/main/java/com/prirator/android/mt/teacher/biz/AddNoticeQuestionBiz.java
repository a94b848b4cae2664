/*
 * Presenter logic for one screen that creates or edits a choice or question-and-answer notice
 * question, held in NoticeQuestionCache by question number. initData must run first: it either
 * builds a fresh question or deep-clones the cached one into the working copy, and snapshots that
 * question's option attachments. Option edits, picture adds and removals then change the copy and
 * the cache's per-position attachments, redrawing the attached view through refreshOptions and
 * posting UploadEvents on the EventBus. commitQuestion validates the copy and writes it back into
 * the cache, while cancelAllAttachments rolls the cached attachments back to the snapshot.
 */
package com.prirator.android.mt.teacher.biz;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.interfaces.IAddNoticeQuestionView;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.Option;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.UploadEvent;
import com.prirator.android.mt.teacher.util.ImageCompressUtil;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.PhotoHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Every call into mvpView is null-checked, so methods still update the copy and the cache while no
 * view is attached.
 */
public class AddNoticeQuestionBiz {
    /**
     * Shared log tag, also used by the helper methods below.
     */
    public static final String TAG = "AddNoticeQuestion";
    /**
     * Upper limit on normal options; a trailing custom option is counted on top of it.
     */
    private static final int MAX_OPTION_COUNT = 20;
    /**
     * Set by attachView and cleared by detachView; null between those calls.
     */
    private IAddNoticeQuestionView mvpView;

    /**
     * Numerals loaded from resources in the constructor, indexed by option position to build input
     * hints.
     */
    private String[] chineseNums;

    /**
     * Zero-based position of the question in NoticeQuestionCache; a value at or beyond the cache
     * size means a new question.
     */
    private int questionNo;
    /**
     * Working copy that all edits go to; the cache only sees it in commitQuestion. It is assigned
     * only in initData, so every other method assumes initData ran first.
     */
    private NoticeQuestion copy;
    /**
     * Per-position snapshot of the attachments the edited question had on entry, used by
     * cancelAllAttachments to restore them.
     */
    private SparseArray<ReplyFile> copyAttachments;

    public AddNoticeQuestionBiz() {
        // Needs the application context at construction time because the hint numerals are read
        // once here.
        chineseNums = MTApplication.getContext().getResources().getStringArray(R.array.index_chinese);
    }

    public void attachView(IAddNoticeQuestionView mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        this.mvpView = null;
    }

    public void initData(Bundle args) {
        // The type decides the title text; only the question-and-answer type hides the add-option
        // control, since it has no options.
        String questionType = args.getString("noticeQuestionType");
        if (mvpView != null) {
            if (NoticeQuestion.QUESTION_TYPE_RADIO.equals(questionType)) { // 单选
                mvpView.initTitle(R.string.type_single_choice, true);
            } else if (NoticeQuestion.QUESTION_TYPE_MULTIPLE.equals(questionType)) { // 多选
                mvpView.initTitle(R.string.type_multi_choice, true);
            } else if (NoticeQuestion.QUESTION_TYPE_ANSWER.equals(questionType)) { // 问答
                mvpView.initTitle(R.string.type_ask_and_answer, false);
                mvpView.hideAddOption();
            }
        }
        // 根据题号判断
        this.questionNo = args.getInt("noticeQuestionNo");

        // Reset on every initData so a snapshot from an earlier question never leaks into this
        // one.
        this.copyAttachments = new SparseArray<>();
        // 根据题号判断是新建还是修改
        if (questionNo >= NoticeQuestionCache.count()) {
            // 创建新题目
            this.copy = new NoticeQuestion();
            // Stored question index is one-based text, e.g. questionNo 2 gives "3".
            copy.setQuestionType(questionType);
            copy.setQuestionIndex(String.valueOf(questionNo + 1));
            if (NoticeQuestion.QUESTION_TYPE_RADIO.equals(questionType) ||
                NoticeQuestion.QUESTION_TYPE_MULTIPLE.equals(questionType)) {
                // 选择题，初始化2个空选项
                copy.setOptions(initTwoOptions());
                // Draws the two empty options right away; the edit branch below redraws the cloned
                // options the same way.
                refreshOptions();
            } else {
                copy.setOptions(new ArrayList<Option>());
            }
        } else {
            // 修改旧题目
            this.copy = (NoticeQuestion) NoticeQuestionCache.get().get(questionNo).deepClone();
            // 新建缓存的图片列表
            copyAttachments();
            // 填充选项
            refreshOptions();
            if (mvpView != null) {
                // 填充题目
                mvpView.initQuestionTitle(copy.getTitle());
            }
        }
        // 右上角按钮状态
        initRightTv();

        if (mvpView != null) {
            // 初始化添加选项按钮状态
            mvpView.initAddOptionBtnStyle(lessThanNormalOptionMaxCount(), lastOneIsCustomOption());
        }
    }

    /**
     * 复制当前题目的所有选项上的附件，不修改内容
     */
    private void copyAttachments() {
        // Reads the cached original, not the clone, so the snapshot reflects what the question had
        // before any edit on this screen.
        NoticeQuestion origin = null;
        if (questionNo < NoticeQuestionCache.count()) {
            origin = NoticeQuestionCache.get().get(questionNo);
        }
        if (origin != null) {
            if (copyAttachments == null) {
                copyAttachments = new SparseArray<>();
            } else if (copyAttachments.size() > 0) {
                copyAttachments.clear();
            }
            // Only normal options are checked, because custom options never carry a picture; the
            // snapshot key is the option's position.
            for (int i = 0; i < origin.getOptions().size(); i++) {
                Option temp = origin.getOptions().get(i);
                if (Option.NORMAL_OPTION.equals(temp.getOptionType())) {
                    ReplyFile attachment = NoticeQuestionCache.getAttachment(questionNo, i);
                    if (attachment != null) {
                        // Deep clone so later changes to the cached attachment cannot alter the
                        // snapshot.
                        ReplyFile clone = attachment.deepClone();
                        copyAttachments.append(i, clone);
                    }
                }
            }
        }
    }

    private List<Option> initTwoOptions() {
        List<Option> options = new ArrayList<>();
        // Builds options with one-based indexes "1" and "2", both normal and empty.
        for (int i = 0; i < 2; i++) {
            Option option = new Option();
            option.setOptionType(Option.NORMAL_OPTION);
            option.setOptionIndex(String.valueOf(i + 1));
            options.add(option);
        }
        return options;
    }

    public String getQuestionType() {
        // Throws if initData has not yet set the working copy.
        return copy.getQuestionType();
    }

    /**
     * 仅支持单选多选之间切换
     */
    public void switchQuestionType(String questionType) {
        // Any other type, including question-and-answer, leaves the copy unchanged.
        if (NoticeQuestion.QUESTION_TYPE_RADIO.equals(questionType) ||
            NoticeQuestion.QUESTION_TYPE_MULTIPLE.contentEquals(questionType)) {
            copy.setQuestionType(questionType);
        }
    }

    /**
     * 添加普通选项
     */
    public void clickAddNormalOption() {
        // The limit is checked again after adding so the control is disabled as soon as the cap is
        // reached.
        if (lessThanNormalOptionMaxCount()) {
            doAddNormalOption();
            if (mvpView != null) {
                mvpView.initAddOptionBtnStyle(lessThanNormalOptionMaxCount(), lastOneIsCustomOption());
            }
        } else {
            if (mvpView != null) {
                mvpView.showError(R.string.alert_beyond_option_max_count);
            }
        }
    }

    private void doAddNormalOption() {
        Option normalOp = new Option();
        normalOp.setOptionType(Option.NORMAL_OPTION);
        int opIndex;
        if (copy.getOptions().size() > 0) {
            // Keeps the custom option last. For example with [1, 2, custom 3], opIndex is 2, the
            // new option is inserted at 2 and the custom one moves to position 3 with index "4".
            if (lastOneIsCustomOption()) {
                // 倒数第一个是自定义选项，新增普通选项时应该添加到倒数第二的位置
                opIndex = copy.getOptions().size() - 1;
                copy.getOptions().add(opIndex, normalOp);
                copy.getOptions().get(opIndex + 1).setOptionIndex(String.valueOf(opIndex + 2));
            } else {
                // 直接添加到最后
                opIndex = copy.getOptions().size();
                copy.getOptions().add(normalOp);
            }
        } else {
            // 直接添加到最后
            opIndex = copy.getOptions().size();
            copy.getOptions().add(normalOp);
        }
        // The new option's index is its one-based position, matching the scheme removeOption
        // relies on.
        normalOp.setOptionIndex(String.valueOf(opIndex + 1));

        refreshOptions();

        // 自动获取焦点
        int[] selection = new int[2];
        if (mvpView != null) {
            mvpView.focusOnOption(opIndex, selection);
        }
    }

    /**
     * 重绘所有选项
     */
    private void refreshOptions() {
        if (mvpView != null) {
            // All option views are cleared first and redrawn from the copy, so view positions
            // always match list positions.
            mvpView.removeAllOptions();
        }
        for (int i = 0; i < copy.getOptions().size(); i++) {
            Option option = copy.getOptions().get(i);
            if (Option.NORMAL_OPTION.equals(option.getOptionType())) {
                // 普通选项
                ReplyFile attachment = NoticeQuestionCache.getAttachment(questionNo, i);
                if (mvpView != null) {
                    // An option without a cached attachment is drawn with an empty picture path.
                    mvpView.drawNormalOptionAtLast(i, option.getOptionContent(), initOptionHint(i), (attachment != null) ? attachment.getFilePath() : "");
                }
            } else if (Option.OTHER_INPUT_OPTION.equals(option.getOptionType())) {
                // 自定义选项
                if (mvpView != null) {
                    mvpView.drawCustomOptionAtLast(i, option.getOptionContent());
                }
            }
        }
    }

    private String initOptionHint(int optionNo) {
        String s = MTApplication.getContext().getString(R.string.please_input_option_x);
        String x = "";
        // Positions past the numeral array get an empty numeral instead of an index error.
        if (optionNo < chineseNums.length) {
            x = chineseNums[optionNo];
        }
        // The resource string is a format pattern with one placeholder for the numeral.
        return String.format(Locale.getDefault(), s, x);
    }

    /**
     * 是否可以继续添加普通选项
     */
    private boolean lessThanNormalOptionMaxCount() {
        boolean valid = true;
        // With a trailing custom option one extra slot is allowed. For example 20 normal options
        // plus a custom one gives size 21, which is at the limit, so no more normal options can be
        // added.
        if (lastOneIsCustomOption()) {
            if (copy.getOptions().size() >= MAX_OPTION_COUNT + 1) {
                valid = false;
            }
        } else {
            if (copy.getOptions().size() >= MAX_OPTION_COUNT) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * 最后一个选项是否是自定义选项
     */
    private boolean lastOneIsCustomOption() {
        boolean lastOneIsCustom = false;
        int optionCount = copy.getOptions().size();
        if (optionCount > 0) {
            // Only the last option is inspected; the add methods keep any custom option at the
            // end.
            Option lastOne = copy.getOptions().get(copy.getOptions().size() - 1);
            if (Option.OTHER_INPUT_OPTION.equals(lastOne.getOptionType())) {
                lastOneIsCustom = true;
            }
        }
        return lastOneIsCustom;
    }

    /**
     * 添加自定义选项
     */
    public void clickAddCustomOption() {
        // At most one custom option is allowed, and when present it is always the last one.
        if (!lastOneIsCustomOption()) {
            doAddCustomOption();
            if (mvpView != null) {
                // Passes true directly because a custom option has just been appended.
                mvpView.initAddOptionBtnStyle(lessThanNormalOptionMaxCount(), true);
            }
            initRightTv();
        } else {
            if (mvpView != null) {
                mvpView.showError(R.string.alert_only_one_custom_option);
            }
        }
    }

    private void doAddCustomOption() {
        // 添加自定义选项到最后
        Option normalOp = new Option();
        normalOp.setOptionType(Option.OTHER_INPUT_OPTION);
        // The new custom option's index is its one-based position at the end of the list.
        int opIndex = copy.getOptions().size();
        normalOp.setOptionIndex(String.valueOf(opIndex + 1));
        copy.getOptions().add(normalOp);

        int lastFocusPosition = 0;
        if (mvpView != null) {
            // Focus and selection are read before refreshOptions, because the redraw removes every
            // option view and would lose them.
            lastFocusPosition = mvpView.getCurrentFocusPosition();
        }
        int[] lastSelection = new int[2];
        if (mvpView != null) {
            int[] temp = mvpView.getCurrentSelection();
            lastSelection[0] = temp[0];
            lastSelection[1] = temp[1];
        }
        refreshOptions();
        // A negative focus position means nothing is to be refocused.
        if (lastFocusPosition >= 0 && mvpView != null) {
            mvpView.focusOnOption(lastFocusPosition, lastSelection);
        }
    }

    /**
     * 删除选项
     */
    public void removeOption(int position) {
        {
            // Matches by stored index rather than by list position, so it depends on indexes being
            // the contiguous one-based positions. For example with indexes 1, 2, 3 and position 1,
            // the option "2" is removed and option "3" is renumbered "2".
            Iterator<Option> iterator = copy.getOptions().iterator();
            int newIndex = 1;
            while (iterator.hasNext()) {
                Option next = iterator.next();
                if (String.valueOf(position + 1).equals(next.getOptionIndex())) {
                    iterator.remove();
                } else {
                    next.setOptionIndex(String.valueOf(newIndex));
                    newIndex++;
                }
            }
            // reIndex true asks the cache to shift the later attachments down so they stay aligned
            // with the shortened option list.
            removeOptionPicture(position, true);
        }

        refreshOptions();
        initRightTv();
        if (mvpView != null) {
            mvpView.initAddOptionBtnStyle(lessThanNormalOptionMaxCount(), lastOneIsCustomOption());
        }
    }

    public void removeOptionPicture(int position, boolean reIndex) {
        // 发送取消预上传消息
        EventBus.getDefault().post(new UploadEvent(101, questionNo, position));
        // 从缓存中移除附件
        NoticeQuestionCache.removeAttachment(questionNo, position, reIndex);
    }

    /**
     * 结束问答或选择题，返回到主界面，复制给缓存
     */
    public void commitQuestion() {
        // Nothing reaches the cache unless one of the checks below passes; an early return leaves
        // the screen open.
        Log.i(AddNoticeQuestionBiz.TAG, "[" + questionNo + "] commit question:" + copy.toString());
        // 1.如果当前是问答题，则判断是否有问题标题
        if (NoticeQuestion.QUESTION_TYPE_ANSWER.equals(getQuestionType())) {
            // 1.1如果没有问题标题，则不处理
            if (isQuestionTitleEmpty()) {
                // A question-and-answer item only needs a title; its options are ignored.
                return;
            }
        } else { // 2.如果当前是单选或者多选题
            // 2.1.检查本题是否有效
            if (!checkQuestion()) {
                // 不处理
                return;
            }
            // 移除多余空行
            removeRedundantOption();
        }
        // 3.保存到缓存里面
        if (questionNo >= NoticeQuestionCache.count()) {
            // 现在是新建题目的时候
            NoticeQuestionCache.get().add(copy);
        } else {
            // 现在是修改
            NoticeQuestionCache.get().set(questionNo, copy);
        }
        if (mvpView != null) {
            // The view is told to close only after a successful save.
            mvpView.callFinish();
        }
        Log.i(TAG, "change question success questionNo[" + questionNo + "]");
    }

    /**
     * 题目标题是否为空
     */
    private boolean isQuestionTitleEmpty() {
        // Treats both null and an empty title as empty.
        return TextUtils.isEmpty(copy.getTitle());
    }

    /**
     * 检查本题的有效性
     */
    private boolean checkQuestion() {
        // Checks in order title, option presence and option content, and logs the first one that
        // fails. It also runs on every initRightTv call, so failures are logged during normal
        // editing.
        boolean isQuestionValid = false;
        if (isQuestionTitleEmpty()) {
            // 1.判断是否空白题目标题
            Log.e(AddNoticeQuestionBiz.TAG, "[" + questionNo + "] commit fail result from no question title");
        } else {
            // 2.不存在选项
            if (isOptionListEmpty()) {
                Log.e(AddNoticeQuestionBiz.TAG, "[" + questionNo + "] commit fail result from no options.");
            } else {
                // 3.判断是否有效的选项
                if (!findValidOption()) {
                    Log.e(AddNoticeQuestionBiz.TAG, "[" + questionNo + "] commit fail result from no valid option.");
                } else {
                    isQuestionValid = true;
                }
            }
        }
        return isQuestionValid;
    }

    /**
     * 检查选项的有效性
     */
    private boolean findValidOption() {
        // A question is invalid only when it has no custom option and every normal option has
        // neither text nor picture. For example with 3 options, 2 empty and 1 filled, 3 <= 2 is
        // false, so the question is valid.
        boolean isValidOptionExist = true;
        int emptyNopCount = 0;
        int customCount = 0;
        int total = copy.getOptions().size();
        for (int i = 0; i < total; i++) {
            Option option = copy.getOptions().get(i);
            if (option.getOptionType().equals(Option.NORMAL_OPTION)) {
                // noAttachment also checks the stored file id, so an option with an uploaded
                // picture but no text counts as filled.
                if (noAttachment(i) && TextUtils.isEmpty(option.getOptionContent())) {
                    emptyNopCount++;
                }
            } else if (option.getOptionType().equals(Option.OTHER_INPUT_OPTION)) {
                customCount++;
            }
        }
        // Any custom option alone makes the question valid.
        if (customCount < 1 && total <= emptyNopCount + customCount) {
            isValidOptionExist = false;
        }
        return isValidOptionExist;
    }

    /**
     * 提交时，移除多余的空白普通选项及其图片，并重新编号；
     * 没有剩余选项时返回 false
     */
    private boolean removeRedundantOption() {
        boolean isOptionsNotEmpty = true;
        Iterator<Option> iterator = copy.getOptions().iterator();
        int newIndex = 1;
        while (iterator.hasNext()) {
            Option temp = iterator.next();
            // The position is newIndex - 1 because removed items shrink the list. For example
            // [empty A, text B]: A is removed at position 0, B moves to position 0 and is checked
            // there, and newIndex stays 1.
            if (Option.NORMAL_OPTION.equals(temp.getOptionType()) &&
                noAttachment(newIndex - 1) &&
                TextUtils.isEmpty(temp.getOptionContent())) {
                // 是空的普通选项，无需保存
                iterator.remove();
                Log.i(TAG, "remove empty normal option[" + temp.getOptionIndex() + "]");
                // reIndex true shifts later attachments down, so the cache stays aligned with the
                // list as items are removed.
                NoticeQuestionCache.removeAttachment(questionNo, newIndex - 1, true);
            } else {
                if (!String.valueOf(newIndex).equals(temp.getOptionIndex())) {
                    Log.e(TAG, "index changed from[" + temp.getOptionIndex() + "] to [" + newIndex + "]");
                    // Renumbering keeps stored indexes equal to one-based positions after gaps are
                    // removed.
                    temp.setOptionIndex(String.valueOf(newIndex));
                }
                newIndex++;
            }
        }
        // newIndex only grows for options that are kept, so a value of 1 means none survived.
        if (newIndex <= 1) {
            // 没有选项
            isOptionsNotEmpty = false;
        }
        return isOptionsNotEmpty;
    }

    /**
     * 缓存输入的题目标题
     */
    public void onInputContent(String content) {
        // Only the copy is changed; the cache gets the title in commitQuestion.
        copy.setTitle(content);
    }

    /**
     * 修改选项内容
     */
    public boolean setOptionContent(int optionPosition, String optionContent) {
        boolean isValidPosition = false;
        // Returns false, leaving the list as it is, when the position is beyond the end of the
        // list.
        if (copy.getOptions() != null && copy.getOptions().size() > optionPosition) {
            copy.getOptions().get(optionPosition).setOptionContent(optionContent);
            isValidPosition = true;
        }

        return isValidPosition;
    }

    /**
     * 选项列表是否为空
     */
    private boolean isOptionListEmpty() {
        return copy.getOptions() == null || copy.getOptions().size() == 0;
    }

    /**
     * 绘制右上角按钮状态
     */
    public void initRightTv() {
        // Question-and-answer items enable the button on a non-empty title; choice items need the
        // full checkQuestion rules. Other types leave the button as it is.
        if (NoticeQuestion.QUESTION_TYPE_ANSWER.equals(copy.getQuestionType())) { // 问答
            if (mvpView != null) {
                mvpView.initRightTvStyle(!isQuestionTitleEmpty());
            }
        } else if (NoticeQuestion.QUESTION_TYPE_RADIO.equals(copy.getQuestionType()) ||
            NoticeQuestion.QUESTION_TYPE_MULTIPLE.equals(copy.getQuestionType())) { // 选择
            if (mvpView != null) {
                mvpView.initRightTvStyle(checkQuestion());
            }
        }
    }

    /**
     * 是否允许添加图片
     */
    public boolean allowOptionAddPicture(int optionPosition) {
        boolean isSuc = false;
        // Positions outside the list return false without showing an error.
        if (optionPosition >= 0 && optionPosition < copy.getOptions().size()) {
            // Each option may hold one picture. noAttachment is also false for custom options, so
            // they get the same error.
            if (noAttachment(optionPosition)) {
                isSuc = true;
            } else {
                if (mvpView != null) {
                    mvpView.showError(R.string.photo_max_count_one);
                }
            }
        }
        return isSuc;
    }

    private boolean noAttachment(int optionPosition) {
        String type = copy.getOptions().get(optionPosition).getOptionType();
        String file = copy.getOptions().get(optionPosition).getOptionFileId();
        // True only for a normal option that has neither an uploaded file id nor a cached
        // attachment at that position.
        return (Option.NORMAL_OPTION.equals(type)) &&
            TextUtils.isEmpty(file) &&
            NoticeQuestionCache.getAttachment(questionNo, optionPosition) == null;
    }

    /**
     * 创建拍照图片路径
     */
    public void createCameraPhotoPath() {
        // Only makes sure the capture directory exists; no file path is returned.
        File path = new File(ImgLoaderUtil.downFocusTeach);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    public void doAddPicture(int optionPosition, ReplyFile file) {
        if (optionPosition >= 0 && optionPosition < copy.getOptions().size()) {
            // 1.立即缓存到本地
            NoticeQuestionCache.addAttachment(questionNo, optionPosition, file);
            // 2.执行上传
            EventBus.getDefault().post(new UploadEvent(100, questionNo, optionPosition));
            // 3.选项或者选项后展示图片
            if (mvpView != null) {
                mvpView.showPicture(questionNo, optionPosition, file.getFilePath());
            }
            // A picture can make an otherwise empty option count as filled, so the button state is
            // rechecked.
            initRightTv();
        } else {
            Log.e(AddNoticeQuestionBiz.TAG, "未知错误，添加图片失败");
        }
    }

    public ReplyFile getCameraPhoto(String photoPath) {
        // A null path means no photo was taken, and null is passed back.
        if (photoPath == null) {
            return null;
        } else {
            // The photo is passed to PhotoHelper.insertNewPic and rotated in place before it is
            // wrapped as an image ReplyFile with the same path.
            PhotoHelper.insertNewPic(MTApplication.getContext(), new File(photoPath));
            ImageCompressUtil.rotatePicture(photoPath);
            ReplyFile file = new ReplyFile();
            file.setFileType(ReplyFile.TYPE_IMG);
            file.setFilePath(photoPath);
            return file;
        }
    }

    /**
     * 焦点是否在普通选项上
     */
    public boolean isFocusOnNormalOption(int focusOptionPosition) {
        // Always false for question-and-answer items and for positions outside the list.
        if (NoticeQuestion.QUESTION_TYPE_MULTIPLE.equals(copy.getQuestionType()) ||
            NoticeQuestion.QUESTION_TYPE_RADIO.equals(copy.getQuestionType())
            ) {
            if (focusOptionPosition >= 0 && focusOptionPosition < copy.getOptions().size()) {
                return Option.NORMAL_OPTION.equals(copy.getOptions().get(focusOptionPosition).getOptionType());
            }
        }
        return false;
    }

    public Bundle createBundle(int optionPosition) {
        Bundle data = new Bundle();
        List<ReplyFile> attachmentList = NoticeQuestionCache.getAttachments(questionNo);
        // Packs every attachment of the question together with the position of this option's
        // attachment within that list.
        data.putParcelableArrayList("replyfile", (ArrayList) attachmentList);
        ReplyFile replyFile = NoticeQuestionCache.getAttachment(questionNo, optionPosition);
        // 对于在附件列表中的位置
        int indexOfFile = attachmentList.indexOf(replyFile);
        data.putString("picId", String.valueOf(indexOfFile));
        return data;
    }

    /**
     * 返回到主页面时，撤销当前题目的所有附件操作，并保留其他题目的附件操作
     * <p/>
     * 新建时可能新增图片，修改时可能修改或删除旧图片
     */
    public void cancelAllAttachments() {
        // 撤销所有操作
        int count = copy.getOptions().size();
        if (questionNo < NoticeQuestionCache.count()) {
            // Covers the larger of the edited and original option counts, so positions added or
            // removed during editing are both undone.
            count = Math.max(count, NoticeQuestionCache.get().get(questionNo).getOptions().size());
        }
        for (int i = 0; i < count; i++) {
            NoticeQuestion origin = null;
            if (questionNo < NoticeQuestionCache.count()) {
                origin = NoticeQuestionCache.get().get(questionNo);
            }
            // With no original question, every cached attachment of this question number is
            // dropped.
            if (origin == null) { // 新建
                // 1、不存在原题目，还未确认，就删除图片时，撤销就是删除
                // 2、存在编辑过的图片，成功后保留，取消时，就删除该图片
                NoticeQuestionCache.removeAttachment(questionNo, i, false);
                EventBus.getDefault().post(new UploadEvent(101, questionNo, i));
            } else { // 修改
                // Compares the entry snapshot with what the cache holds now, position by position.
                ReplyFile oldFile = copyAttachments.get(i);
                ReplyFile newFile = NoticeQuestionCache.getAttachment(questionNo, i);
                if (oldFile == null) {
                    if (newFile != null) {
                        // 从无到有，修改的操作
                        //   1、该选项原本没有图片，修改的过程中添加了图片，撤销就是删除图片
                        //   2、该选项原本有图片，但是在修改的过程中删除了，成功后保留，就是说，删除原来上传成功的图片，取消时，就删除该图片
                        NoticeQuestionCache.removeAttachment(questionNo, i, false);
                        EventBus.getDefault().post(new UploadEvent(101, questionNo, i));
                    }
                } else {
                    // Equality here follows ReplyFile.equals; equal entries mean the picture was
                    // not touched.
                    if (oldFile.equals(newFile)) {
                        // 两者相同则不处理
                    } else {
                        if (newFile != null) {
                            // 取消更新的时候，就移除新更新的图片，并改为使用原来旧的图片
                            NoticeQuestionCache.removeAttachment(questionNo, i, false);
                            EventBus.getDefault().post(new UploadEvent(101, questionNo, i));
                        }
                        // 使用原有的旧图片
                        NoticeQuestionCache.addAttachment(questionNo, i, oldFile);
                        EventBus.getDefault().post(new UploadEvent(100, questionNo, i));
                    }
                }
            }
        }
    }
}
