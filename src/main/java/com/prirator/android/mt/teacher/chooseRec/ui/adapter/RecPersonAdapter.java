/*
 * Backs a RecyclerView list of people to pick, with letter header rows, either as a multi-select
 * list with checkboxes or as a single-tap list. In multi-select mode a synthetic "All" row sits at
 * adapter position 0, so each person or header sits one position after its list index;
 * getItemViewType, getItem and getItemCount apply that shift, and getLetterPosition always adds
 * one. Selection state lives in the entities themselves: checkbox changes and row taps write it
 * there, then call refreshHadChoose on the host view, and getHadChoosePers reads it back filtered
 * by serviceType.
 */
package com.prirator.android.mt.teacher.chooseRec.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.util.NTPTime;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.IChooseRecPersonView;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人Adapter
 */
public class RecPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Backing list; type 1 entries render as letter headers, and the selection queries below count
   * only type 2 entries. It is replaced by reference in addAll, not copied.
   */
  private List<RecPersonEntity> mDatas = new ArrayList<>();
  private Context mContext;
  /**
   * When true there is no All row and no checkbox, and a row tap acts at once.
   */
  private boolean isOnlyOne;
  /**
   * Chooses the per-row eligibility rule: values 1 and 2 check isDisplay, 4 checks isHasParent and
   * appends the parent label to names, and 6 sends single taps to onChooseTransfer. It stays -1
   * when the list constructor is used.
   */
  private int serviceType = -1;
  private IChooseRecPersonView mIChooseRecPersonView;

  public RecPersonAdapter(Context context, IChooseRecPersonView iChooseRecPersonView,
      boolean isOnlyOne, int serviceType) {
    mContext = context;
    this.mIChooseRecPersonView = iChooseRecPersonView;
    this.isOnlyOne = isOnlyOne;
    this.serviceType = serviceType;
  }

  /**
   * Leaves the host view null, isOnlyOne false and serviceType -1, so rows bind in multi-select
   * mode, and any listener that calls refreshHadChoose needs the other constructor.
   */
  public RecPersonAdapter(List<RecPersonEntity> mDatas, Context mContext) {
    this.mDatas = mDatas;
    this.mContext = mContext;
  }

  /**
   * Example: in multi-select mode with a header at index 0, position 0 gives 0 for the All row and
   * position 1 gives that header's type 1.
   */
  @Override
  public int getItemViewType(int position) {
    if (this.isOnlyOne) {
      return mDatas.get(position).getType();
    } else {
      return position == 0 ? 0 : mDatas.get(position - 1).getType();
    }
  }

  /**
   * Returns null for position 0 in multi-select mode, because that position is the All row rather
   * than an entity.
   */
  public RecPersonEntity getItem(int position) {
    if (isOnlyOne) {
      return mDatas.get(position);
    } else {
      return position > 0 ? mDatas.get(position - 1) : null;
    }
  }

  public List<RecPersonEntity> getDatas() {
    return mDatas;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Type 1 inflates the header layout; types 0, 2 and any other value share the person layout.
    return viewType == 0 ? new RecPersonViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.item_rec_person, parent, false))
        : (viewType == 1 ? new PinnedHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_rec_pinned, parent, false)) :
            new RecPersonViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_rec_person, parent, false)));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof RecPersonViewHolder) {
      // The All row. Its checkbox listener is cleared first so that setting the checked state on a
      // recycled holder does not fire the listener left from an earlier binding.
      if (position == 0) {
        ((RecPersonViewHolder) holder).mRecNameTv.setText(mContext.getString(R.string.all));
        ((RecPersonViewHolder) holder).mRecPersonCb.setOnCheckedChangeListener(null);
        if (this.isOnlyOne) {
          ((RecPersonViewHolder) holder).mRecPersonCb.setVisibility(View.GONE);
        } else {
          // All-select is offered only when at least one eligible person exists, and its checked
          // state is recomputed on every bind from ChooseRecDataUtil.isAllChoose.
          if (isCanAllChoose()) {
            ((RecPersonViewHolder) holder).mRecPersonCb.setVisibility(View.VISIBLE);
            ((RecPersonViewHolder) holder).mRecPersonCb.setEnabled(true);
            ((RecPersonViewHolder) holder).mRecNameTv
                .setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
            ((RecPersonViewHolder) holder).mRecPersonCb
                .setChecked(ChooseRecDataUtil.isAllChoose(mDatas, serviceType));
            ((RecPersonViewHolder) holder).mRecPersonCb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Marks every entity, then the host recounts its selection summary.
                    setAllSelectState(isChecked);
                    mIChooseRecPersonView.refreshHadChoose();
                  }
                });
          } else {
            ((RecPersonViewHolder) holder).mRecPersonCb.setVisibility(View.INVISIBLE);
            ((RecPersonViewHolder) holder).mRecPersonCb.setEnabled(false);
            ((RecPersonViewHolder) holder).mRecNameTv
                .setTextColor(mContext.getResources().getColor(R.color.app_color_333333_op_30));
          }
        }
      } else {
        // Person rows; getItem already applies the minus-one shift.
        if (serviceType == 4) {
          ((RecPersonViewHolder) holder).mRecNameTv
              .setText(getItem(position).getUserRealName() + mContext.getString(R.string.parent));
        } else {
          ((RecPersonViewHolder) holder).mRecNameTv.setText(getItem(position).getUserRealName());
        }
        ((RecPersonViewHolder) holder).mRecPersonCb.setOnCheckedChangeListener(null);
        // For service types 1 and 2 a person who is not displayed, and below for type 4 a person
        // with no parent, gets a dimmed name, a hidden and disabled checkbox, and a question icon
        // whose row tap shows an explanation dialog.
        if ((serviceType == 2
            || serviceType == 1)
            && !getItem(position).isDisplay()) {
          ((RecPersonViewHolder) holder).mRecPersonCb.setVisibility(View.INVISIBLE);
          ((RecPersonViewHolder) holder).mRecPersonCb.setEnabled(false);
          ((RecPersonViewHolder) holder).mRecNameTv
              .setTextColor(mContext.getResources().getColor(R.color.app_color_333333_op_30));
          ((RecPersonViewHolder) holder).questionIv.setVisibility(View.VISIBLE);
          ((RecPersonViewHolder) holder).mRecRootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SFAlertDialog
                  .showDialogMsg(mContext, mContext.getString(R.string.par_un_bind_child));
            }
          });
        } else if (this.serviceType == 4 && !getItem(
            position).isHasParent()) {
          ((RecPersonViewHolder) holder).mRecPersonCb.setVisibility(View.INVISIBLE);
          ((RecPersonViewHolder) holder).mRecPersonCb.setEnabled(false);
          ((RecPersonViewHolder) holder).mRecNameTv
              .setTextColor(mContext.getResources().getColor(R.color.app_color_333333_op_30));
          ((RecPersonViewHolder) holder).questionIv.setVisibility(View.VISIBLE);
          ((RecPersonViewHolder) holder).mRecRootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SFAlertDialog
                  .showDialogMsg(mContext, mContext.getString(R.string.par_un_bind_child));
            }
          });
        } else {
          // Single-pick mode shows no checkbox. A row tap hands the user id to onChooseTransfer
          // for service type 6; otherwise it marks the entity selected and asks the host to
          // refresh.
          if (isOnlyOne) {
            ((RecPersonViewHolder) holder).mRecNameTv
                .setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
            ((RecPersonViewHolder) holder).mRecPersonCb.setVisibility(View.GONE);
            ((RecPersonViewHolder) holder).mRecRootRl
                .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    if (serviceType == 6) {
                      mIChooseRecPersonView
                          .onChooseTransfer(getItem(position).getUserId());
                    } else {
                      getItem(position).setSelect(true);
                      mIChooseRecPersonView.refreshHadChoose();
                    }

                  }
                });
          } else {
            ((RecPersonViewHolder) holder).mRecPersonCb.setEnabled(true);
            ((RecPersonViewHolder) holder).mRecNameTv
                .setTextColor(mContext.getResources().getColor(R.color.app_color_333333));
            ((RecPersonViewHolder) holder).mRecPersonCb.setVisibility(View.VISIBLE);
            ((RecPersonViewHolder) holder).mRecPersonCb.setChecked(getItem(position).isSelect());
            ((RecPersonViewHolder) holder).mRecRootRl.setOnClickListener(null);
            ((RecPersonViewHolder) holder).questionIv.setVisibility(View.GONE);
            ((RecPersonViewHolder) holder).mRecPersonCb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the choice and an NTPTime timestamp on the entity.
                    // notifyDataSetChanged then rebinds the All row so its checkbox follows the
                    // new state.
                    getItem(position).setSelect(isChecked);
                    getItem(position).setSelectTime(NTPTime.now());
                    mIChooseRecPersonView.refreshHadChoose();
                    notifyDataSetChanged();
                  }
                });
          }
        }
      }
    } else if (holder instanceof PinnedHolder) {
      ((PinnedHolder) holder).mPinnedTv.setText(getItem(position).getPinyin());
    }

  }

  /**
   * check是否可以全选
   */
  private boolean isCanAllChoose() {
    // Example: with service type 4 and people none of whom has a parent, the loop finds nothing
    // and returns false, so the All row is dimmed. Service types other than 1, 2 and 4 always
    // allow all-select.
    if (serviceType == 2
        || serviceType == 1) {
      for (RecPersonEntity entity : mDatas) {
        if (entity.getType() == 2 && entity.isDisplay()) {
          return true;
        }
      }
      return false;
    } else if (serviceType == 4) {
      for (RecPersonEntity entity : mDatas) {
        if (entity.getType() == 2 && entity.isHasParent()) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * 返回letter Item对应的position
   */
  public int getLetterPosition(String letter) {
    // Index i becomes adapter position i + 1 to step past the All row. Header letters are compared
    // ignoring case, and -1 means no header matches.
    for (int i = 0; i < mDatas.size(); i++) {
      if (mDatas.get(i).getType() == 1 && mDatas.get(i).getPinyin().equalsIgnoreCase(letter)) {
        return i + 1;
      }
    }
    return -1;
  }

  /**
   * Sets every entry, header rows included, and stamps each with NTPTime.now(). Eligibility is not
   * checked here; getHadChoosePers filters it out later.
   */
  public void setAllSelectState(boolean isSelect) {
    for (RecPersonEntity entity : mDatas) {
      entity.setSelect(isSelect);
      entity.setSelectTime(NTPTime.now());
    }
    notifyDataSetChanged();
  }

  /**
   * Only type 2 entries count, so an empty list or a list with no people returns true.
   */
  public boolean isAllChoose() {
    for (RecPersonEntity entity : mDatas) {
      if (!entity.isSelect() && entity.getType() == 2) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int getItemCount() {
    if (isOnlyOne) {
      return mDatas.size();
    } else {
      // One extra slot for the All row.
      return mDatas.size() + 1;
    }

  }

  /**
   * Replaces the list reference rather than appending, so later selection writes land in the
   * caller's list.
   */
  public void addAll(List<RecPersonEntity> datas) {
    this.mDatas = datas;
    notifyDataSetChanged();
  }

  /**
   * 获取已经选中的人员
   */
  public List<RecPersonEntity> getHadChoosePers() {
    // Example: with service type 4, a selected person with no parent is skipped, while with type 6
    // every selected person is taken. The three checks for the other types exclude one another, so
    // no entity is added twice.
    List<RecPersonEntity> mHadChooses = new ArrayList<>();
    for (RecPersonEntity en : mDatas) {
      if (en.isSelect() && en.getType() == 2) {
        if (serviceType == 6){
          mHadChooses.add(en);
          continue;
        }
        if ((serviceType == 2
            || serviceType == 1) && en.isDisplay()) {
          mHadChooses.add(en);
        }
        if (serviceType == 4 && en.isHasParent()) {
          mHadChooses.add(en);
        }
        if (serviceType != 2
            && serviceType != 1
            && serviceType != 4) {
          mHadChooses.add(en);
        }
      }
    }
    return mHadChooses;
  }

  /**
   * Counts any selected person without the eligibility filter that getHadChoosePers applies.
   */
  public boolean isHasPerChoose() {
    for (RecPersonEntity en : mDatas) {
      if (en.isSelect() && en.getType() == 2) {
        return true;
      }
    }
    return false;
  }

  /**
   * Entities with a null id are skipped. Every entity carrying the id is selected, then the host
   * and the list both refresh.
   */
  public void setUserIdSelect(String userId) {
    for (RecPersonEntity entity : mDatas) {
      if (entity.getUserId() != null && entity.getUserId().equals(userId)) {
        entity.setSelect(true);
        entity.setSelectTime(NTPTime.now());
      }
    }
    mIChooseRecPersonView.refreshHadChoose();
    notifyDataSetChanged();
  }

  /**
   * Each id in the list must be non-null, since equals is called on it; entities with a null id
   * never match. Selection times are left as they were.
   */
  public void cancelSelectWithUserIds(List<String> unChooseUserIds) {
    for (String userId : unChooseUserIds) {
      for (RecPersonEntity entity : mDatas) {
        if (userId.equals(entity.getUserId())) {
          entity.setSelect(false);
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * 常规人员信息
   */
  class RecPersonViewHolder extends RecyclerView.ViewHolder {

    TextView mRecNameTv;
    CheckBox mRecPersonCb;
    RelativeLayout mRecRootRl;
    ImageView questionIv;

    /**
     * Looks the child views up once, so binding does not repeat findViewById.
     */
    public RecPersonViewHolder(View itemView) {
      super(itemView);
      mRecNameTv = (TextView) itemView.findViewById(R.id.rec_name_tv);
      mRecPersonCb = (CheckBox) itemView.findViewById(R.id.rec_person_cb);
      mRecRootRl = (RelativeLayout) itemView.findViewById(R.id.rec_root_rl);
      questionIv = (ImageView) itemView.findViewById(R.id.question_iv);
    }
  }

  /**
   * Pinned Item
   */
  class PinnedHolder extends RecyclerView.ViewHolder {

    TextView mPinnedTv;

    public PinnedHolder(View itemView) {
      super(itemView);
      mPinnedTv = (TextView) itemView.findViewById(R.id.pinned_tv);
    }
  }
}
