/*
 * Binds a list of TeacherDynamicBean feed entries to the rows of a list view. The constructor
 * converts fixed dp sizes to pixels once. setData, addToHead and addToLast fill the adapter's own
 * list, and getView inflates or reuses a row before initData fills its header, title, content and
 * detail link. initContent picks, by the entry's type, how the content string is parsed and shown:
 * text goes to showTextContent, and picture ids go to showCustomPicsContent or an attendance panel
 * to showAttendancePanel. Expand state and measured line counts are written back into each bean,
 * so a reused row shows the same state, and clicks leave through the listeners and ActionCallBack
 * given to the constructor.
 */
package com.prirator.android.mt.teacher.adapter.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.dynamic.DynamicAttendanceBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicBrandPicBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicClazzInfoBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicClazzLeadBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicEditorBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicHonorBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicMasterHomeWork;
import com.prirator.android.mt.teacher.model.dynamic.DynamicMasterNotice;
import com.prirator.android.mt.teacher.model.dynamic.DynamicMoralBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicSchoolBrandBean;
import com.prirator.android.mt.teacher.model.dynamic.DynamicTeacherHomeWork;
import com.prirator.android.mt.teacher.model.dynamic.DynamicTeacherNotice;
import com.prirator.android.mt.teacher.model.dynamic.DynamicType;
import com.prirator.android.mt.teacher.model.dynamic.TeacherDynamicBean;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.ImageTextUtil;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.DynamicImageView;
import com.prirator.android.mt.teacher.view.DynamicShowTextView;
import com.prirator.android.mt.teacher.view.dynamicphotogridview.DynamicPhotoGridView;
import com.prirator.android.mt.teacher.view.paneldountchart.WisdomAttendanceView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The adapter's own list: incoming lists are copied into it with addAll, so later changes to
     * the caller's list are not seen here; getCount and getItem read only this list.
     */
    private List<TeacherDynamicBean> mList;
    private View.OnClickListener mListener; // 查看详情回调监听接口
    private DynamicPhotoGridView.OnPhotoItemClickListener mItemClickListener; // 图片点击回调监听接口
    /**
     * Receives detail taps from the attendance panel and from a type 2 single image, and scroll
     * requests when a text block collapses.
     */
    private ActionCallBack mCallBack;

    private int mSingleImageMaxWidth; // 单张图片最大宽度
    private int mSingleImageMaxHeight; // 单张图片最大高度

    private int mSpace = 0; // 图片间距
    private int mGridWidth = 0; // 图片容器的宽度, 此参数主要用于自定义图片个数的宽度
    private int mMoralWidth = 0; // 德育点评图片的宽度
    private int mMoralHeight = 0; // 德育点评图片的高度
    /**
     * Size in pixels of 188 x 127 dp, used only for the pictures of SCHOOLBRAND entries.
     */
    private int mSchoolBrandWidth = 0;
    private int mSchoolBrandHeight = 0;

    /**
     * 动态适配器
     *
     * @param context
     * @param listener 查看详情回调监听
     */
    public DynamicAdapter(Context context, View.OnClickListener listener, DynamicPhotoGridView.OnPhotoItemClickListener itemClickListener, ActionCallBack callBack) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
        mListener = listener;
        mItemClickListener = itemClickListener;
        mCallBack = callBack;

        // 计算GV宽度
        mSpace = (int) ActivityUtil.dip2px(mContext, 8);
        // The grid width is the screen width less 93 dp; it is passed to every photo grid and also
        // caps the width of a single image.
        mGridWidth = ActivityUtil.getScreenWidth(mContext) - (int) ActivityUtil.dip2px(mContext, 93);

        int _490px = (int) ActivityUtil.dip2px(mContext, 245);
        int _360px = (int) ActivityUtil.dip2px(mContext, 180);

        // Single images are capped at _490px x _360px when the grid is wider than that. For
        // example, on a 720px screen where 93 dp gives 186px and 245 dp gives 490px, the grid is
        // 534px and the cap becomes 490 x 360.
        if (mGridWidth > _490px) {
            mSingleImageMaxWidth = _490px;
            mSingleImageMaxHeight = _360px;
        } else {
            mSingleImageMaxWidth = mGridWidth;
            // A narrower grid keeps the same aspect ratio with integer division: a 400px grid with
            // caps of 490 and 360 gives a height of 400 * 360 / 490 = 293.
            mSingleImageMaxHeight = mGridWidth * _360px / _490px;
        }

        mMoralWidth = (int) ActivityUtil.dip2px(mContext, 165);
        mMoralHeight = (int) ActivityUtil.dip2px(mContext, 104);

        mSchoolBrandWidth = (int) ActivityUtil.dip2px(mContext, 188);
        mSchoolBrandHeight = (int) ActivityUtil.dip2px(mContext, 127);
    }

    /**
     * Replaces all entries and refreshes; a null list is ignored and leaves the current rows
     * shown.
     */
    public void setData(List<TeacherDynamicBean> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts the new entries before the current first entry, keeping their own order; positions
     * of existing rows shift by the size of the list.
     */
    public void addToHead(List<TeacherDynamicBean> list) {
        if (list != null) {
            mList.addAll(0, list);
            notifyDataSetChanged();
        }

    }

    /**
     * Appends after the current last entry; null is ignored and no refresh is sent.
     */
    public void addToLast(List<TeacherDynamicBean> list) {
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TeacherDynamicBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across addToHead, which moves every
        // existing entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once and kept in a ViewHolder
        // tag; a reused row gets its holder back from that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_dynamic_view, parent, false);
            viewHolder.headIv = (RoundedImageView) convertView.findViewById(R.id.riv_dynamic_head);
            viewHolder.publishNameTv = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
            viewHolder.publishTimeTv = (TextView) convertView.findViewById(R.id.tv_dynamic_time);

            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_dynamic_title);  // 动态标题
            viewHolder.detailTv = (TextView) convertView.findViewById(R.id.tv_more_detail);  // 查看更多
            viewHolder.moralityTv = (TextView) convertView.findViewById(R.id.tv_morality_content);  // 道德点评
            viewHolder.contentTv = (DynamicShowTextView) convertView.findViewById(R.id.dstv_content_action);  // 文本内容
            viewHolder.containerLl = (LinearLayout) convertView.findViewById(R.id.ll_custom_view);  // 灵活调配布局

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The holder may still show a different entry, so every part of the row is set again
        // below.
        TeacherDynamicBean bean = getItem(position);

        initData(viewHolder, bean, position);

        return convertView;
    }


    /**
     * Each init step sets both the content and the visibility of the views it owns, so nothing
     * from the row's previous entry stays visible.
     */
    private void initData(ViewHolder vh, TeacherDynamicBean bean, int position) {
        initHead(vh.headIv, bean);


        initName(vh.publishNameTv, bean);


        initPublishTime(vh.publishTimeTv, bean);


        initTitle(vh.titleTv, bean);


        initContent(vh.moralityTv, vh.contentTv, vh.containerLl, bean, position);


        initDetailMore(vh.detailTv, bean);
    }

    /**
     * 加载詳情頭像
     *
     * @param imageView
     * @param bean
     */
    private void initHead(RoundedImageView imageView, TeacherDynamicBean bean) {
        String headId = bean.getHeadId();
        // The head id from the bean is turned into a URL by APPConfiguration; the loader shows the
        // default head drawable in place of the image.
        String url = APPConfiguration.getHeadImgUrl(headId);
        ImgLoaderUtil.loadNetImgWithDefaultId(url, R.drawable.dynamic_default_head, imageView, true);
    }

    /**
     * 加载詳情發佈者名稱
     *
     * @param textView
     * @param bean
     */
    private void initName(TextView textView, TeacherDynamicBean bean) {
        String name = bean.getPublishName();
        textView.setText(name);
    }

    /**
     * 加载詳情發佈時間
     *
     * @param textView
     * @param bean
     */
    private void initPublishTime(TextView textView, TeacherDynamicBean bean) {
        long time = bean.getPublishTime();
        String showText = TimeHelper.getTeacherDynamicTimeShowText(time);
        textView.setText(showText);
    }


    /**
     * 加载詳情标题
     *
     * @param textView
     * @param bean
     */
    private void initTitle(TextView textView, TeacherDynamicBean bean) {
        String title = bean.getTitle();
        // The title view is hidden when the title is null or empty; otherwise the text is wrapped
        // with the left and right title icons by ImageTextUtil.
        if (GeneralUtils.isNotNullOrEmpty(title)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(ImageTextUtil.getDynamicTitleText(mContext, title, R.drawable.dynamic_icon_title_left, R.drawable.dynamic_icon_title_right));
        } else {
            textView.setVisibility(View.GONE);
        }
    }


    /**
     * 显示查看详情
     *
     * @param textView
     * @param bean
     */
    private void initDetailMore(TextView textView, TeacherDynamicBean bean) {
        boolean isDetail = bean.isDetail();
        if (isDetail) {
            // The bean is stored as the tag, so the one shared mListener can tell from the clicked
            // view which entry's details to open.
            textView.setTag(bean);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(mListener);
        } else {
            textView.setVisibility(View.GONE);
            // The listener is cleared as well as hidden, so a reused row does not keep the click
            // of an earlier entry.
            textView.setOnClickListener(null);
        }
    }


    private void initContent(final TextView moralityTv, final DynamicShowTextView contentTv, final LinearLayout containerLl, final TeacherDynamicBean bean, final int position) {
        // The row position is stored on the text view on every bind, so it always matches the
        // entry now shown, even after the view is reused.
        contentTv.setTag(position);
        final String content = bean.getContent();

        //显示内容
        if (bean.getType() == 2) {
            contentTv.setVisibility(View.GONE);
        } else {
            if (bean.getType() == 13) {
                moralityTv.setVisibility(View.GONE);
                contentTv.setVisibility(View.GONE);
            } else {
                moralityTv.setVisibility(View.GONE);
                contentTv.setVisibility(View.VISIBLE);
            }
        }

        // Each case decides what text to pass to showTextContent and which picture ids, at which
        // size, to pass to showCustomPicsContent; the content string is parsed as JSON for the
        // typed cases.
        switch (bean.getType()) {
            case 1: {
                showTextContent(contentTv, bean, content);
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);

                break;
            }

            case DynamicType.MORALITY: { // 德育点评
                // The morality text is shown in up to three lines, ending in an ellipsis, only
                // when parsing succeeds and its content is not empty.
                DynamicMoralBean moral = JSONHelper.parseObject(content, DynamicMoralBean.class);
                if (GeneralUtils.isNotNull(moral) && GeneralUtils.isNotNullOrEmpty(moral.getContent())) {
                    moralityTv.setVisibility(View.VISIBLE);
                    moralityTv.setMaxLines(3);
                    moralityTv.setEllipsize(TextUtils.TruncateAt.END);
                    moralityTv.setText(moral.getContent());
                } else {
                    moralityTv.setVisibility(View.GONE);
                }

                // Morality pictures use the fixed 165 x 104 dp size instead of the single-image
                // caps.
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mMoralWidth, mMoralHeight);

                break;
            }

            case DynamicType.ELECTRONANNOUNCEMENT: {
                showTextContent(contentTv, bean, content);
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);

                break;
            }

            case DynamicType.ELECTRONPIC: { // 动态图片 + 内容中的图片
                // Empty text hides the content view for this type; only pictures are shown.
                showTextContent(contentTv, bean, "");

                // A copy of the bean's pictures, empty for none, so that appending the ids from the
                // content JSON leaves the bean's own list as it is.
                List<String> rulePicsList = new ArrayList<>();
                if (bean.getPicIds() != null) {
                    rulePicsList.addAll(bean.getPicIds());
                }

                // A null parse result or a null id list adds nothing, so the bean's own pictures
                // still show.
                DynamicBrandPicBean brand = JSONHelper.parseObject(content, DynamicBrandPicBean.class);
                if (brand != null && brand.getPicIds() != null) {
                    rulePicsList.addAll(brand.getPicIds());
                }

                showCustomPicsContent(bean, containerLl, rulePicsList, mSingleImageMaxWidth, mSingleImageMaxHeight);

                break;
            }


            case DynamicType.ELECTRONCOUNTDOWN: {
                showTextContent(contentTv, bean, content);
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);

                break;
            }


            case DynamicType.CLAZZINFO: { // 班级信息
                DynamicClazzInfoBean info = JSONHelper.parseObject(content, DynamicClazzInfoBean.class);
                // A failed parse falls through to empty text, which hides the content view while
                // pictures are still shown.
                if (info != null) {

                    String introduce = info.getIntroduce();
                    String showText = "";

                    if (GeneralUtils.isNotNullOrEmpty(introduce)) {
                        // The text is built as the introduction line, then a class leaders
                        // heading, then one name:value line per leader. For example, with two
                        // leaders A and B the text reads intro, newline, heading, newline, A:x,
                        // newline, B:y.
                        showText += introduce + "\n";
                    }


                    List<DynamicClazzLeadBean> leaderList = info.getBgb();
                    if (leaderList != null && !leaderList.isEmpty()) {
                        // The heading is placed between ImageTextUtil.holder_left and
                        // holder_right; with neither an introduction nor leaders the text stays
                        // empty and the content view is hidden.
                        showText += ImageTextUtil.holder_left + mContext.getString(R.string.class_leaders) + ImageTextUtil.holder_right + "\n";
                        for (int index = 0; index < leaderList.size(); index++) {
                            DynamicClazzLeadBean leadBean = leaderList.get(index);
                            showText += leadBean.getName() + ":";
                            showText += leadBean.getValue();

                            // No newline follows the last leader, so the text does not end with an
                            // empty line.
                            if (index != leaderList.size() - 1) {
                                showText += "\n";
                            }

                        }
                    }

                    showTextContent(contentTv, bean, showText);
                } else {
                    showTextContent(contentTv, bean, "");
                }

                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);

                break;
            }


            case DynamicType.CLAZZHONOR: { // 荣誉
                DynamicHonorBean honor = JSONHelper.parseObject(content, DynamicHonorBean.class);
                if (honor != null) {
                    showTextContent(contentTv, bean, honor.getHonors());
                } else {
                    showTextContent(contentTv, bean, "");
                }

                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);

                break;
            }


            case DynamicType.ATTENDANCE: { // 智慧出勤统计
                DynamicAttendanceBean attendanceBean = JSONHelper.parseObject(content, DynamicAttendanceBean.class);
                // When parsing fails, neither the text view nor the container is set here.
                if (attendanceBean != null) {
                    showAttendancePanel(contentTv, containerLl, bean, attendanceBean);
                }
                break;
            }

            case DynamicType.EDITOR: { // 本月编辑数据统计
                DynamicEditorBean editor = JSONHelper.parseObject(content, DynamicEditorBean.class);
                if (editor != null) {
                    int createTeachDesign = editor.getCreateTeachDesign();
                    int createClassWork = editor.getCreateClassWork();
                    int useClassWork = editor.getUseClassWork();
                    int uploadCourseware = editor.getUploadCourseware();
                    int useCourseware = editor.getUseCourseware();
                    int rank = editor.getRank();

                    String showText;
                    // A positive rank selects the teacher template and adds the rank line; zero or
                    // a negative rank selects the master template with no rank.
                    if (rank > 0) {
                        showText = mContext.getString(R.string.current_month_editor_data_teacher, createTeachDesign, createClassWork, useClassWork, uploadCourseware, useCourseware);
                        showText += mContext.getString(R.string.editor_data_rank, rank + "");
                    } else {
                        showText = mContext.getString(R.string.current_month_editor_data_master, createTeachDesign, createClassWork, useClassWork, uploadCourseware, useCourseware);
                    }

                    showTextContent(contentTv, bean, showText);
                } else {
                    showTextContent(contentTv, bean, "");
                }

                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);

                break;
            }

            case DynamicType.NOTICE: { // 通知统计

                // Whether the JSON holds the key perNoticeCnt chooses the master or the teacher
                // model; if parsing fails, the raw content string is shown instead.
                if (content.contains("perNoticeCnt")) { // 班主任
                    DynamicMasterNotice master = JSONHelper.parseObject(content, DynamicMasterNotice.class);
                    if (master != null) {
                        showTextContent(contentTv, bean, mContext.getString(R.string.master_send_notice, master.getPerNoticeCnt()));
                    } else {
                        showTextContent(contentTv, bean, content);
                    }
                } else {
                    DynamicTeacherNotice teacher = JSONHelper.parseObject(content, DynamicTeacherNotice.class);
                    if (teacher != null) {
                        // A percent sign is appended after the formatted string, so the average
                        // view rate reads as a percentage.
                        showTextContent(contentTv, bean, mContext.getString(R.string.teacher_send_notice, teacher.getTotalSendCnt(), teacher.getAverViewRate()) + "%");
                    } else {
                        showTextContent(contentTv, bean, content);
                    }
                }

                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);

                break;
            }

            case DynamicType.HOMEWORK: { // 作业统计
                // Same split as the notice case, keyed on perHomeworkCnt, with the raw content as
                // the fallback.
                if (content.contains("perHomeworkCnt")) { // 班主任
                    DynamicMasterHomeWork master = JSONHelper.parseObject(content, DynamicMasterHomeWork.class);
                    if (master != null) {
                        showTextContent(contentTv, bean, mContext.getString(R.string.master_send_homework, master.getPerHomeworkCnt()));
                    } else {
                        showTextContent(contentTv, bean, content);
                    }
                } else {
                    DynamicTeacherHomeWork teacher = JSONHelper.parseObject(content, DynamicTeacherHomeWork.class);
                    if (teacher != null) {
                        showTextContent(contentTv, bean, mContext.getString(R.string.teacher_send_homework, teacher.getTotalHomeworkCnt(), teacher.getAverHomeworkRate()) + "%");
                    } else {
                        showTextContent(contentTv, bean, content);
                    }
                }

                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);
                break;
            }

            case DynamicType.SCHOOLBRAND: { // 校园品牌
                // Pictures are the bean's own ids followed by those from the content JSON, copied
                // into a new list; when parsing fails, neither the text view nor the container is
                // set here.
                DynamicSchoolBrandBean school = JSONHelper.parseObject(content, DynamicSchoolBrandBean.class);
                if (school != null) {
                    List<String> schoolBrandPicList = new ArrayList<>();
                    if (bean.getPicIds() != null) {
                        schoolBrandPicList.addAll(bean.getPicIds());
                    }

                    showTextContent(contentTv, bean, school.getContent());

                    if (school.getPicIds() != null) {
                        schoolBrandPicList.addAll(school.getPicIds());
                    }

                    // School brand pictures use the 188 x 127 dp size.
                    showCustomPicsContent(bean, containerLl, schoolBrandPicList, mSchoolBrandWidth, mSchoolBrandHeight);
                }

                break;
            }


            // Type 13 shows no content at all, so the container is emptied as well as hidden.
            case 13: { // 不显示内容
                containerLl.removeAllViews();
                containerLl.setVisibility(View.GONE);
                break;
            }


            // Any other type shows its raw content as text and the bean's pictures at the
            // single-image caps.
            default: { // 其他: 动态内容 + 图片
                showTextContent(contentTv, bean, content);
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mSingleImageMaxWidth, mSingleImageMaxHeight);
                break;
            }
        }
    }


    /**
     * 显示动态内容
     *
     * @param contentTv
     * @param bean
     * @param subContent
     */
    private void showTextContent(DynamicShowTextView contentTv, final TeacherDynamicBean bean, String subContent) {
        // Null or empty text hides the view, and the listener is left as it was.
        if (GeneralUtils.isNotNullOrEmpty(subContent)) {
            contentTv.setVisibility(View.VISIBLE);
            // Spread state 2 means expanded; any other value is shown collapsed.
            boolean isExpand = bean.getSpreadState() == 2;
            contentTv.setData(bean.getType(), subContent, bean.getContentLines(), isExpand);
            // The listener writes the measured line count and the new expand state back into the
            // bean, so the row looks the same when it is bound again.
            contentTv.setOnStateChangeListener(new DynamicShowTextView.OnStateChangeListener() {
                @Override
                public void onGetTextLines(int lines) {
                    bean.setContentLines(lines);
                }

                @Override
                public void onStateChange(boolean isExpand) {
                    // Expanded is stored as 2 and collapsed as 1, matching the check above.
                    bean.setSpreadState(isExpand ? 2 : 1);
                }

                @Override
                public void onShrinkUp(int position) {
                    // Passes the collapsed row's position to the callback, for example so the list
                    // can scroll back to it.
                    mCallBack.onSmoothPosition(position);
                }
            });
        } else {
            contentTv.setVisibility(View.GONE);
        }
    }


    /**
     * 显示智慧出勤统计布局
     *
     * @param contentTv
     * @param containerLl
     * @param teacherDynamicBean
     * @param bean
     */
    private void showAttendancePanel(DynamicShowTextView contentTv, LinearLayout containerLl, final TeacherDynamicBean teacherDynamicBean, DynamicAttendanceBean bean) {
        // Attendance entries have no text block, so empty text hides the content view.
        showTextContent(contentTv, teacherDynamicBean, "");

        // The container is shared with the picture layouts and may hold views from a previous
        // entry, so it is cleared before the panel is added.
        containerLl.removeAllViews();

        containerLl.setVisibility(View.VISIBLE);
        WisdomAttendanceView wisdomView = new WisdomAttendanceView(mContext);
        wisdomView.setData(bean.getRate(), bean.getAttendance(), bean.getLeave(), bean.getLast());

        // Tapping the panel opens the entry's details through the callback, if one was given.
        wisdomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onClickDetail(teacherDynamicBean);
                }
            }
        });
        containerLl.addView(wisdomView);
    }


    /**
     * 显示自定义图片布局
     *
     * @param containerLl
     * @param fileIds
     * @param width
     * @param height
     */
    private void showCustomPicsContent(final TeacherDynamicBean bean, LinearLayout containerLl, List<String> fileIds, int width, int height) {
        // The container is emptied on every call because the row may be reused from another entry.
        containerLl.removeAllViews();

        containerLl.setVisibility(View.VISIBLE);
        if (fileIds != null && !fileIds.isEmpty()) {
            // Exactly one id gives a single DynamicImageView limited to the given size; two or
            // more give a photo grid.
            if (fileIds.size() == 1) {
                final DynamicImageView imageView = new DynamicImageView(mContext);
                // The height is passed before the width.
                imageView.setMaxHeightWidth(height, width);
                containerLl.addView(imageView);

                final String id = fileIds.get(0);
                String url = APPConfiguration.getDynamicPicUrl(id);
                // The image is decoded as ARGB_4444, at 2 bytes per pixel, and subsampled by an
                // integer factor, with loading and failure drawables.
                ImgLoaderUtil.loadNetDynamicImg(url, R.drawable.common_pic_loading_big, R.drawable.common_pic_loading_failure_big, imageView, Bitmap.Config.ARGB_4444, ImageScaleType.IN_SAMPLE_INT, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        imageView.setImageBitmap(loadedImage);

                        // Click handling is attached only after loading succeeds: a type 2 entry
                        // opens its details, and any other type opens the photo preview.
                        if (bean.getType() == 2) {
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mCallBack != null) {
                                        mCallBack.onClickDetail(bean);
                                    }
                                }
                            });
                        } else {
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The preview gets a one-item list and index 0, matching the
                                    // grid listener's form.
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(id);
                                    mItemClickListener.onPhotoItemClick(0, id, list);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);

                        // On failure the failure drawable is shown and any click is removed.
                        imageView.setImageResource(R.drawable.common_pic_loading_failure_big);
                        imageView.setOnClickListener(null);
                    }
                });
            } else {
                // The grid gets the ids, the value 3, the 8 dp spacing and the grid width, and
                // reports taps to the shared photo listener.
                DynamicPhotoGridView gridView = new DynamicPhotoGridView(mContext);
                gridView.setData(fileIds, 3, mSpace, mGridWidth);
                gridView.setListener(mItemClickListener);
                containerLl.addView(gridView);
            }
        } else {
            // A null or empty id list hides the container, which has already been cleared.
            containerLl.setVisibility(View.GONE);
        }
    }


    /**
     * Row views looked up once on inflation and kept as the row's tag.
     */
    class ViewHolder {

        RoundedImageView headIv;   // 发布者头像
        TextView publishNameTv;    // 发布者名称
        TextView publishTimeTv;    // 发布日期

        TextView titleTv;          // 标题
        TextView detailTv;          // 查看详情
        TextView moralityTv;      // 道德点评
        DynamicShowTextView contentTv;          // 动态内容
        LinearLayout containerLl;   // 宫格图片与单张图片容器
    }

    /**
     * Callbacks the adapter sends to its owner.
     */
    public interface ActionCallBack {

        /**
         * Called with the entry whose details should open: from the attendance panel, or from a
         * loaded type 2 single image.
         */
        void onClickDetail(TeacherDynamicBean bean);

        /**
         * Called with the row's position when its text collapses.
         */
        void onSmoothPosition(int position);
    }
}
