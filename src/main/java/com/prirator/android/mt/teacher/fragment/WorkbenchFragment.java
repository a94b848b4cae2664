/*
 * Builds the teacher workbench screen: groups of function tiles rendered by a presenter, under a
 * title bar whose background fades in as the content scrolls. WorkbenchPresenter is attached in
 * onViewCreated. It renders first from cache, then calls back into the IWorkbenchView methods here
 * to rebuild the page, toggle the scan button or open a destination. FTWorkbenchManager is a
 * shared Observable whose change messages, like returns from several opened activities, trigger a
 * cache reload and an unread-count push to the host activity. After each rebuild, a one-shot
 * layout pass sizes a placeholder so the header image can scroll up under the title bar.
 */
package com.prirator.android.mt.teacher.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AnnouncementManagerActivity;
import com.prirator.android.mt.teacher.activity.CustomScanActivity;
import com.prirator.android.mt.teacher.activity.ElectronMsgManagerActivity;
import com.prirator.android.mt.teacher.activity.ExpressManageActivity;
import com.prirator.android.mt.teacher.activity.HtmlAppActivity;
import com.prirator.android.mt.teacher.activity.LeaveManagerActivity;
import com.prirator.android.mt.teacher.activity.MeetingInfoActivity;
import com.prirator.android.mt.teacher.activity.SubMsgActivity;
import com.prirator.android.mt.teacher.activity.TeacherAttendanceActivity;
import com.prirator.android.mt.teacher.activity.VisitManagerActivity;
import com.prirator.android.mt.teacher.activity.assignment.NewAssignmentActivity;
import com.prirator.android.mt.teacher.activity.electronbrand.EBManageActivity;
import com.prirator.android.mt.teacher.activity.moralevaluation.EvaluateDetailActivity;
import com.prirator.android.mt.teacher.activity.notice.NewNoticeActivity;
import com.prirator.android.mt.teacher.activity.teacherleave.LeaveApproveActivity;
import com.prirator.android.mt.teacher.activity.teacherleave.TeacherLeaveManagerActivity;
import com.prirator.android.mt.teacher.adapter.WorkBenchAdapter;
import com.prirator.android.mt.teacher.biz.WorkbenchPresenter;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.interfaces.IWorkbenchView;
import com.prirator.android.mt.teacher.biz.interfaces.UnReadCountCallBack;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.db.gen.Workbench;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.LocalSecurityDataUpdateMsg;
import com.prirator.android.mt.teacher.model.ScanType;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.WorkbenchModule;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.view.CustomScrollView;
import com.prirator.android.mt.teacher.view.GridViewInListView;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the presenter's view, the tile adapter's click callback, the data manager's observer,
 * the scroll listener and a global layout listener.
 */
public class WorkbenchFragment extends AbstractBaseFragment implements WorkBenchAdapter.AdapterCallBack, IWorkbenchView, Observer,
    View.OnClickListener, CustomScrollView.CustomScrollViewListener, ViewTreeObserver.OnGlobalLayoutListener {
    private final Logger logger = LoggerFactory.getLogger(WorkbenchFragment.class);
    private LinearLayout mWorkBenchContainer;
    private LayoutInflater mInflater;
    private CustomScrollView mScrollView;
    private RelativeLayout mTitleRl;
    private WorkbenchPresenter presenter;
    private ImageView mWorkBenchIv;
    private TextView mEmptyTv;
    private RelativeLayout mRootRl;

    /**
     * The host activity cast to the callback interface; unread totals are forwarded to it so it
     * can update its own badge.
     */
    private UnReadCountCallBack mCallback;
    /**
     * Shared manager instance; this fragment registers as its observer in initData and unregisters
     * in onDestroyView.
     */
    private FTWorkbenchManager mFTData;
    private LinearLayout mScanLl;
    private ImageView mScanIv;

    /**
     * The arguments bundle is empty; nothing is read back from it.
     */
    public static WorkbenchFragment newInstance() {
        Bundle args = new Bundle();
        WorkbenchFragment fragment = new WorkbenchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workbench, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
        initData();
    }

    /**
     * All lookups assume the fragment_workbench layout; a missing id leaves a field null and fails
     * later when it is used.
     */
    private void initView(View view) {
        mScanLl = (LinearLayout) view.findViewById(R.id.scan_ll);
        mScanIv = (ImageView) view.findViewById(R.id.scan_iv);
        mWorkBenchContainer = (LinearLayout) view.findViewById(R.id.container_workbench_ll);
        // One inflater kept for inflating each group view during page rebuilds.
        mInflater = LayoutInflater.from(getContext());
        mTitleRl = (RelativeLayout) view.findViewById(R.id.title_rl);
        mScrollView = (CustomScrollView) view.findViewById(R.id.scrollView);
        mWorkBenchIv = (ImageView) view.findViewById(R.id.workbench_iv);
        mEmptyTv = (TextView) view.findViewById(R.id.empty_tv);
        mRootRl = (RelativeLayout) view.findViewById(R.id.root_rl);
    }

    private void initListener() {
        mScanLl.setOnClickListener(this);
        mScanIv.setOnClickListener(this);
        // The scroll view reports top, body and alpha events back to onScrollTop and
        // onScrolledWithAlpha.
        mScrollView.setListener(this);
    }

    private void initData() {
        // The presenter must be attached before loadPageFromCache so that its render callbacks
        // reach this fragment.
        presenter = new WorkbenchPresenter(true);
        presenter.attachView(this);
        // The scan entry starts hidden; the presenter may show it later through showRightTopScan.
        showRightTopScan(false);
        // 先从缓存渲染
        presenter.loadPageFromCache(true);
        // 挂载观察者
        mCallback = (UnReadCountCallBack) getActivity();
        mFTData = FTWorkbenchManager.getInstance();
        // Registered after the first cache render, so a change pushed before this point would not
        // reach the fragment.
        mFTData.addObserver(this);
    }

    @Override
    public void onStart() {
        // Runs on every start, including returns from other activities, so the presenter can
        // reload the page beyond the cached copy.
        super.onStart();
        if (presenter != null) {
            presenter.startPage();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any SecurityTypeMsg refreshes the page; a LocalSecurityDataUpdateMsg refreshes it only
        // for the three notice types below, and other payloads are ignored.
        if (data instanceof SecurityTypeMsg) {
            refreshOpeUi();
        } else if (data instanceof LocalSecurityDataUpdateMsg) {
            LocalSecurityDataUpdateMsg msg = (LocalSecurityDataUpdateMsg) data;
            SystemNoticeType type = msg.getType();
            if (type.equals(SystemNoticeType.NOTICE) // 公告
                || type.equals(SystemNoticeType.ATTENDANCEERROR) // 考勤
                || type.equals(SystemNoticeType.LEAVE_TEACHER)) { // 教职请假
                refreshOpeUi();
            }
        }
    }

    // 刷新ope页面
    @Override
    public void refreshOpeUi() {
        // Rebuilds the tiles from cached data, passing false where initData passes true.
        presenter.loadPageFromCache(false);
        // 同步刷新ope红点
        int[] count = mFTData.getUnreadSum();
        // The manager returns a two-element array: the first value is passed as the numbered
        // count, the second as the dot count.
        updateMenuUnreadCount(count[0], count[1]);
    }

    @Override
    public void openUnsupportedFunction(String title) {
        // 跳转敬请期待
        DialogMessage.showToast(getContext(), getString(R.string.unsupported_function));
    }

    @Override
    public void showRightTopScan(boolean show) {
        if (show) {
            mScanLl.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden entry takes no room in the title bar.
            mScanLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void createOrRefreshOpePage(List<String> sortKeyList, Map<String, List<Workbench>> workBenchMap) {
        // A null map or a fragment no longer attached to an activity skips the rebuild and leaves
        // the current tiles in place.
        if (workBenchMap != null && getActivity() != null) {
            // 移除页面
            mWorkBenchContainer.removeAllViews();
            // Re-armed on each rebuild; onGlobalLayout removes it after one pass, so the
            // placeholder is measured once per rebuild.
            mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            // 水平居中
            float _15dp = ActivityUtil.dip2px(getContext(), 15);
            // Spacing is the screen width minus 15dp on each side minus 240dp, split three ways.
            // For example, 1080px at density 3 gives (1080 - 90 - 720) / 3 = 90px.
            float horizonSpacing = ((ActivityUtil.getScreenWidth(getContext()) - 2 * _15dp) - ActivityUtil.dip2px(getContext(), 240)) / 3;
            // Groups are added in sortKeyList order, and each key is looked up in the map for its
            // tiles.
            for (String groupName : sortKeyList) {
                List<Workbench> tempList = workBenchMap.get(groupName);
                // 显示列表
                View view = mInflater.inflate(R.layout.view_workbench_layout, null);
                TextView workbenchName = (TextView) view.findViewById(R.id.workbench_name_tv);
                GridViewInListView gridView = (GridViewInListView) view.findViewById(R.id.table_grid_workbench);

                workbenchName.setText(groupName);
                // Each group gets its own adapter, which reports tile taps back through
                // onItemClick.
                WorkBenchAdapter mAdapter = new WorkBenchAdapter(getActivity(), tempList, this);
                gridView.setAdapter(mAdapter);
                gridView.setHorizontalSpacing((int) horizonSpacing);
                mWorkBenchContainer.addView(view);
                // An 11dp-high, 1px-wide TextView is added after every group, the last one
                // included, as a vertical gap.
                TextView textView = new TextView(getActivity());
                textView.setHeight((int) ActivityUtil.dip2px(getActivity(), 11));
                textView.setWidth(1);
                mWorkBenchContainer.addView(textView);
            }
        }
    }

    @Override
    public void openHtmlAppPage(String url, String title) {
        // A null or empty URL opens nothing and is only logged.
        if (url != null && !url.isEmpty()) {
            Intent it = new Intent(getContext(), HtmlAppActivity.class);
            // The tile URL is treated as a path and appended to the configured base URL.
            it.putExtra("htmlappUrl", APPConfiguration.getFocusteachURL() + url);
            it.putExtra("htmlappTitle", title);
            // This request code is one of those that onActivityResult answers with a page refresh.
            startActivityForResult(it, Constants.REQUEST_CODE_OPEN_HTML);
        } else {
            logger.info(getName() + "unable to open openHtmlAppPage, url is empty");
        }
    }

    @Override
    public void openNativeActivity(WorkbenchModule module, String title) {
        // Destinations opened for a result with the visit, leave, internal message or SMS request
        // codes refresh the page on return. Announcement, attendance, express and scanner results
        // reach onActivityResult but fall to its default case.
        switch (module) {
            case HOMEWORK: // 作业管理
                openActivity(NewAssignmentActivity.class, new Bundle());
                break;
            case NOTICE_SEND: // 发公告
                openActivity(NewNoticeActivity.class, new Bundle());
                break;
            case NOTICE: // 公告通知
                openActivityForResult(AnnouncementManagerActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_ANNOUNCEMENT_MANAGER);
                break;
            case INVITED: // 我的来访
                openActivityForResult(VisitManagerActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_VISIT_MANAGER);
                break;
            case LEAVE: // 请假单
                openActivityForResult(LeaveManagerActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_LEAVE_MANAGER);
                break;
            case ATTENDANCEERROR: // 补签卡
                openActivityForResult(TeacherAttendanceActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_ATTENDANCE);
                break;
            case ELECTRONMESSAGE: // 短信
                openActivityForResult(ElectronMsgManagerActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_ELECTRON_MSG);
                break;
            case INTERNAL: // 内部消息
                openActivityForResult(SubMsgActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_SUBMSG);
                break;
            case BRANDSCAN:
                // scan
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
                integrator.setCaptureActivity(CustomScanActivity.class);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.setOrientationLocked(true);
                // Tells the capture activity which kind of scan this is, by the enum constant's
                // name.
                integrator.addExtra("scanType", ScanType.BRAND.name());
                // The title bundle is attached after the integrator has built the intent, so it
                // travels as a plain extra alongside the integrator's own settings.
                Intent it = integrator.createScanIntent();
                Bundle bundle = new Bundle();
                bundle.putString("scanTitle", title);
                it.putExtras(bundle);
                startActivityForResult(it, Constants.REQUEST_CODE_OPEN_QRCODE_SCANNER);
                break;
            case EXPRESS: // 快件签收
                openActivityForResult(ExpressManageActivity.class, new Bundle(), Constants.REQUEST_CODE_OPEN_EXPRESS_MANAGEMENT);
                break;
            case MORALITY: // 道德评估
                // 跳转道德评估
                openActivity(EvaluateDetailActivity.class, new Bundle());
                break;
            case MEETINGCOMFIRM: // 会议确认
                // These destinations receive a null bundle, while the earlier ones get an empty
                // one.
                openActivity(MeetingInfoActivity.class, null);
                break;
            case LEAVE_TEACHER_MY: // 我的请假
                openActivity(TeacherLeaveManagerActivity.class, null);
                break;
            case LEAVE_TEACHER: // 请假审批
                Bundle bundleApproval = new Bundle();
                // The approval page is told through this parameter to act in approval mode.
                bundleApproval.putString("key_user_param", "approval");
                openActivity(LeaveApproveActivity.class, bundleApproval);
                break;
            case ELECTRON:
                openActivity(EBManageActivity.class, null);
                break;
            default:
                // Modules with no mapping are only logged; nothing is opened.
                Log.e(getClass().getSimpleName(), "not found Activity that matches " + module.name());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从这些页面返回时重新生成页面
        switch (requestCode) {
            case Constants.REQUEST_CODE_OPEN_VISIT_MANAGER:
            case Constants.REQUEST_CODE_OPEN_LEAVE_MANAGER:
            case Constants.REQUEST_CODE_OPEN_SUBMSG:
            case Constants.REQUEST_CODE_OPEN_ELECTRON_MSG:
            case Constants.REQUEST_CODE_OPEN_HTML:
                // Refreshes on any result code, so it also runs when the opened page was
                // cancelled.
                refreshOpeUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void showNullPage() {
        // Removes all groups and spacers; the placeholder and header image live outside this
        // container and remain.
        mWorkBenchContainer.removeAllViews();
    }

    @Override
    public void updateMenuUnreadCount(int sumNumber, int sumSpot) {
        // Stays silent when no host callback has been set.
        if (mCallback != null) {
            mCallback.updateOpeFlagStatus(sumNumber, sumSpot);
        }
    }

    @Override
    public void onDestroyView() {
        if (mScrollView != null) {
            // Removed here as well, because the view may be destroyed before a pending layout pass
            // runs onGlobalLayout.
            mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        super.onDestroyView();
        if (presenter != null) {
            // Detaching stops presenter callbacks from touching views that no longer exist.
            presenter.detachView();
        }
        if (mFTData != null) {
            // Without this, the shared manager would keep calling update on a fragment whose views
            // are gone.
            mFTData.deleteObserver(this);
        }
    }

    @Override
    public String getName() {
        // Also used as the log prefix in openHtmlAppPage.
        return getString(R.string.task_operation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_ll:
                // Forwards a tap on the wider row to the icon, so both open the scanner with the
                // same title.
                mScanIv.performClick(); // 扩大响应区域
                break;
            case R.id.scan_iv:
                openNativeActivity(WorkbenchModule.BRANDSCAN, getString(R.string.scan_title));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(Workbench item) {
        // The presenter picks the destination from the tile's notice type, URL and title.
        presenter.skipTo(item.getNoticeType(), item.getUrl(), item.getTitle());
    }

    @Override
    public void onScrollTop() {
        // At the very top, the title bar is fully cleared so the header image shows through.
        mTitleRl.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_clear));
    }

    @Override
    public void onScrollToBody() {
    }

    @Override
    public void onScrolledWithAlpha(int alpha) {
        // The alpha comes from the scroll view's scroll position, and the RGB components stay
        // fixed.
        mTitleRl.setBackgroundColor(Color.argb(alpha, 0x4C, 0xBD, 0x71));
    }

    @Override
    public void onGlobalLayout() {
        // 状态栏高度
        int statusBarHeight = ActivityUtil.getStatusBarHeight(getContext());
        int _48dp = (int) ActivityUtil.dip2px(getContext(), 48);
        int _44dp = (int) ActivityUtil.dip2px(getContext(), 44);
        // 容器高度
        int emptyTvHeight = mEmptyTv.getHeight();
        // The placeholder's own current height is subtracted, so a height set by an earlier pass
        // does not count as content.
        int scrollViewHeight = mScrollView.getChildAt(0).getHeight() - emptyTvHeight;
        // 主页图片高度
        int imageViewHeight = mWorkBenchIv.getHeight();
        // 获取当前界面可视部分
        int visibleHeight = mRootRl.getHeight();
        // 占位控件的布局参数
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEmptyTv.getLayoutParams();
        logger.info("scrollViewHeight:" + scrollViewHeight + ", imageViewHeight:" + imageViewHeight + ", visibleHeight:" + visibleHeight);
        // 若容器高度（滑动部分内容）未超过可见高度，则不进行占位布局height：0
        if (scrollViewHeight > visibleHeight) {
            // 用占位高度补齐，使图片能上拉至标题下
            logger.info("height:" + params.height + ", _44dp:" + _44dp + ", _48dp:" + _48dp + ", statusBarHeight:" + statusBarHeight);
            // Leaves enough scroll range for the image to move up until its bottom sits 44dp below
            // the top, under the title bar.
            params.height = imageViewHeight - _44dp - (scrollViewHeight - visibleHeight);
        } else {
            // When everything already fits, the placeholder collapses to zero height.
            params.height = 0;
        }
        mEmptyTv.setLayoutParams(params);
        // Removed right after one pass, because setting the layout params triggers another layout
        // that would run this again.
        mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
