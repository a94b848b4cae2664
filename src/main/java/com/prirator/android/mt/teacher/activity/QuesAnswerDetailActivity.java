/*
 * Shows the detail page for one option of a question and lets the user switch between options.
 * initData reads the chosen answer, the full answer list, the option index and three JSON strings
 * from the launching intent. It then titles the page with the option's ordinal in Chinese
 * numerals, fills the header through setupHead, and adds a SelectAnswerDetailFragment to the
 * container with those values as arguments. Tapping the title opens a full-screen popup list of
 * all options. Picking one updates `position`, the title and the header, calls startLoad on the
 * fragment and asks QuesAnswerDetailBiz to request that option's detail.
 */
package com.prirator.android.mt.teacher.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.adapter.OptionChooseAdapter;
import com.prirator.android.mt.teacher.biz.QuesAnswerDetailBiz;
import com.prirator.android.mt.teacher.fragment.SelectAnswerDetailFragment;
import com.prirator.android.mt.teacher.model.QuestionAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     答案详情
 * </p>
 */
public class QuesAnswerDetailActivity extends AbstractBaseFragmentActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle;

    private TextView tvChoiceContent;
    private TextView tvChoiceImg;
    private ImageView ivChoose;
    private RelativeLayout rlAnswer;
    private LinearLayout titleContainer;

    /**
     * Created in initData and used by popup item clicks to request the detail of the picked
     * option.
     */
    private QuesAnswerDetailBiz mBiz;

    /**
     * Null until the title is first tapped; chooseChild builds a new popup on every opening, and
     * onClick checks this field to decide whether to close or open.
     */
    private PopupWindow mPopupWindow;
    private FrameLayout frameLayout;

    private String questionId;
    private String optionId;
    private int answerType;
    private String answerContent;
    private String answerImg;
    /**
     * Index into both `answers` and `choiceNos`; comes from the extras and is replaced on each
     * pick in the popup.
     */
    private int position;
    /**
     * When this is null or empty, tapping the title opens nothing.
     */
    private List<QuestionAnswer.Answer> answers;

    private String userjson;
    /**
     * These defaults are overwritten in initData, where Bundle.getString returns null for a
     * missing key.
     */
    private String xzClassJson = "";
    private String lcClassJson = "";
    /**
     * Holds the fragment in the container so item clicks can call startLoad on it.
     */
    private Fragment answerDetailFragment;

    @Override
    public void createInit(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which writes into those views.
        setContentView(R.layout.activity_ques_answer_detail);
        initView();
        initData();
    }

    @Override
    public String getName() {
        return null;
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivChoose = (ImageView)findViewById(R.id.choose_iv);
        tvChoiceContent = (TextView) findViewById(R.id.tv_answer_content);
        tvChoiceImg = (TextView) findViewById(R.id.tv_answer_content_img);
        frameLayout = (FrameLayout) findViewById(R.id.fl_answer_detail_container);
        rlAnswer = (RelativeLayout) findViewById(R.id.rl_answer_title);
        titleContainer = (LinearLayout) findViewById(R.id.ll_title_container);

        llBack.setOnClickListener(this);
        titleContainer.setOnClickListener(this);
    }

    private void initData() {
        mBiz = new QuesAnswerDetailBiz();
        // Without extras the screen shows only the bare layout and no fragment is added.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // Raw cast: the list is assumed to hold QuestionAnswer.Answer items, which the adapter
            // and item clicks rely on.
            answers = (ArrayList)bundle.getSerializable("answers");
            QuestionAnswer.Answer answer = (QuestionAnswer.Answer)bundle.getSerializable("answer");
            if (answer != null){
                questionId = answer.getQuestionId();
                optionId = answer.getAnswerId();
                answerType = answer.getAnswerType();
                answerContent = answer.getAnswerContent();
                answerImg = answer.getAnswerFileId();
                userjson = bundle.getString("userjson");
                xzClassJson = bundle.getString("xzClassJson");
                lcClassJson = bundle.getString("lcClassJson");

                // getInt gives 0 for a missing key, meaning the first option; for example,
                // position 2 yields the title "选项三".
                position = bundle.getInt("position");
                String titleStr ="选项"+choiceNos[position];
                tvTitle.setText(titleStr);

                // The "open" arrow marks the popup as closed; chooseChild swaps it while the popup
                // shows.
                ivChoose.setBackgroundResource(R.drawable.login_account_open_normal);
                ivChoose.setVisibility(View.VISIBLE);

                setupHead(answerType,answerImg,answerContent);

                // After the activity is recreated, the fragment manager restores the earlier
                // fragment, so a non-null result stops a second one from being added.
                answerDetailFragment = getSupportFragmentManager().findFragmentById(R.id.fl_answer_detail_container);
                if (answerDetailFragment == null){
                    answerDetailFragment = new SelectAnswerDetailFragment();
                    showDetailFragment(questionId,optionId,answerType,userjson,xzClassJson,lcClassJson,answerDetailFragment);
                }
            }
        }

    }

    /**
     * Type 2 gets the fixed "other" label on a grey background with the image hint hidden. Any
     * other type shows its own text on white, and the image hint appears only for a non-empty file
     * id: for example, "" or null keeps it hidden.
     */
    private void setupHead(int answerType,String answerImg,String answerContent){
        // 2: "other" (fill-in) option
        if (answerType == 2){
            tvChoiceContent.setText(getString(R.string.notice_choice_other));
            tvChoiceImg.setVisibility(View.GONE);

            rlAnswer.setBackgroundResource(R.color.task_lighter_grey);

        }else{
            rlAnswer.setBackgroundResource(R.color.white);

            if (answerImg != null && answerImg.length() > 0){
                tvChoiceContent.setText(answerContent);
                tvChoiceImg.setVisibility(View.VISIBLE);
            }else{
                tvChoiceContent.setText(answerContent);
                tvChoiceImg.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Packs the question id, option id, type and the three JSON strings into the fragment's
     * arguments, then adds it to the detail container in one committed transaction.
     */
    private void showDetailFragment(String questionId,String optionId,int answerType,String userjson,String xzClassJson,String lcClassJson,Fragment fragment){
        Bundle bundle = new Bundle();
        bundle.putString("questionId",questionId);
        bundle.putString("optionId",optionId);
        bundle.putInt("answerType",answerType);
        bundle.putString("userjson",userjson);
        bundle.putString("xzClassJson",xzClassJson);
        bundle.putString("lcClassJson",lcClassJson);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.fl_answer_detail_container,fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_title_container:
                /**
                 * 客户端自定义点击事件
                 * */
                if ((mPopupWindow !=null && mPopupWindow.isShowing())){
                    if (mPopupWindow != null){
                        mPopupWindow.dismiss();
                    }
                }else{
                    chooseChild(v);
                }

                break;
        }
    }

    /**
     * Ordinal labels indexed by `position`: index 0 is "一" and index 20 is "二十一".
     */
    String[] choiceNos = new String[] {"一","二","三","四","五","六","七","八","九","十","十一","十二","十三","十四","十五","十六","十七","十八","十九","二十","二十一"};
    private void chooseChild(View v) {
        if (answers == null || answers.size() == 0 ){
            return;
        }

        View listContainer = LayoutInflater.from(this).inflate(R.layout.common_choose_lv, null);
        ListView childrenList = (ListView) listContainer.findViewById(R.id.common_lv);
        // The adapter also receives the current position along with the options.
        OptionChooseAdapter mChildChooseAdapter = new OptionChooseAdapter(this,answers,position);
        childrenList.setAdapter(mChildChooseAdapter);
        childrenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parameter shadows the field, so the activity's field is named explicitly.
                QuesAnswerDetailActivity.this.position = position;

                if (answerDetailFragment == null){
                    answerDetailFragment = new SelectAnswerDetailFragment();
                }
                ((SelectAnswerDetailFragment)answerDetailFragment).startLoad();
                // The request uses the picked option's question id, answer id and type, together
                // with the user and class JSON from the extras.
                mBiz.requestAnswerDetail(answers.get(position).getQuestionId(),answers.get(position).getAnswerId(),answers.get(position).getAnswerType(),userjson,xzClassJson,lcClassJson);

                tvTitle.setText("选项"+choiceNos[position]);
                // The header is rebuilt from the picked answer, so the grey "other" style and the
                // image hint follow the new option.
                setupHead(answers.get(position).getAnswerType(),answers.get(position).getAnswerFileId(),answers.get(position).getAnswerContent());

                // Dismissing runs the dismiss listener below, which restores the "open" arrow.
                mPopupWindow.dismiss();
            }
        });

        /**
         * 客户端自定义点击事件
         * */
        listContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null || mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
            }
        });
        // Shows the "close" arrow while the list is open.
        ivChoose.setBackgroundResource(R.drawable.login_account_close_normal);
        mPopupWindow = new PopupWindow(listContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it together
        // with the focusable and outside-touchable flags.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // On Android N and later the popup is placed at the title's window y plus its height. For
        // example, a title at y=100 with height 48 puts the popup's top at 148. Older versions
        // drop it down from the title view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + v.getHeight());
        } else {
            mPopupWindow.showAsDropDown(v);
        }
        // Every way of closing, whether by item pick, outside tap or title tap, ends here and
        // resets the arrow.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivChoose.setBackgroundResource(R.drawable.login_account_open_normal);
            }
        });

    }
}
