/*
 * Loads the recipient group tree for one service type, keeps a separate JSON-copied backup of it,
 * works out each group's selected flag from its people and subgroups, and posts the chosen groups
 * to a forwarding endpoint. requestRecGroup fills the working list and the backup asynchronously
 * and reports the outcome to the view. calcChooseState and isHaveChoose then walk that tree, so
 * they need a loaded list first. mServiceType drives the request parameter, the selection rules
 * and which forward payload is built, so it should be set before any of these calls. Forward
 * results go out on the default EventBus, not to the view.
 */
package com.prirator.android.mt.teacher.chooseRec.biz;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.IChooseRecGroupView;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.RequestNoticeForward;
import com.prirator.android.mt.teacher.model.RequestWorkForward;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class ChooseRecGroupBiz {
    /**
     * Working tree from the last non-empty load; calcChooseState rewrites the select flags on
     * these same objects.
     */
    private List<RecGroupEntity> mRecGroupEntities;
    private IChooseRecGroupView mIChooseRecGroupView;
    /**
     * Starts at -1 and is only read or written through its accessors in this class.
     */
    private int teacherType = -1;
    private int mUseType;
    /**
     * Built by serialising and re-parsing with fastjson, so it holds new entity objects and later
     * flag changes on the working tree do not show up here.
     */
    private List<RecGroupEntity> mBackRecGroupEntities;
    private int mServiceType;

    public ChooseRecGroupBiz(IChooseRecGroupView IChooseRecGroupView) {
        mIChooseRecGroupView = IChooseRecGroupView;
    }

    public List<RecGroupEntity> getRecGroupEntities() {
        return mRecGroupEntities;
    }

    public void setRecGroupEntities(List<RecGroupEntity> recGroupEntities) {
        mRecGroupEntities = recGroupEntities;
    }

    public int getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(int teacherType) {
        this.teacherType = teacherType;
    }

    public int getUseType() {
        return mUseType;
    }

    public void setUseType(int useType) {
        mUseType = useType;
    }

    /**
     * Sends a GET with the token and the current service type. A null or empty reply calls
     * showNoData and keeps the previous working list. Connection failures and bad HTTP codes show
     * common_net_error, and any other result code shows load_fail.
     */
    public void requestRecGroup() {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getRecCommonUrl(),
                new OkHttpManager.IArrayRequestResult<RecGroupEntity>() {
                        @Override
                        public void onSuccessful(List<RecGroupEntity> entity) {
                            if (entity == null || entity.isEmpty()) {
                                mIChooseRecGroupView.showNoData();
                            } else {
                                mRecGroupEntities = entity;
                                // User counts are worked out before the backup is taken, so the
                                // copy holds whatever this call set on the entities.
                                ChooseRecDataUtil.calcUserNums(mRecGroupEntities, mServiceType);
                                saveBackRecGroup(entity);
                                mIChooseRecGroupView.showData(entity);
                            }
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            mIChooseRecGroupView.showLoadingFail(MTApplication.getContext()
                                    .getString(R.string.common_net_error));
                        }

                        @Override
                        public void httpCodeError(int code) {
                            mIChooseRecGroupView.showLoadingFail(MTApplication.getContext()
                                    .getString(R.string.common_net_error));
                        }

                        @Override
                        public void otherCodeWithValue(int code, String value) {
                            mIChooseRecGroupView.showLoadingFail(MTApplication.getContext()
                                    .getString(R.string.load_fail));
                        }
                    }, RecGroupEntity.class, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("serviceType", mServiceType));
    }

    /**
     * Round-tripping through JSON text gives independent objects, but only properties that
     * fastjson writes and reads back survive the copy.
     */
    public void saveBackRecGroup(List<RecGroupEntity> recGroupEntities) {
        mBackRecGroupEntities = JSONObject.parseArray(JSONObject.toJSONString(recGroupEntities), RecGroupEntity.class);
    }

    public List<RecGroupEntity> getBackRecGroupEntities() {
        return mBackRecGroupEntities;
    }

    public void setBackRecGroupEntities(List<RecGroupEntity> backRecGroupEntities) {
        mBackRecGroupEntities = backRecGroupEntities;
    }

    /**
     * Depth-first search for any selection. It is true when a group's own flag is set or when it
     * holds a selected person of type 2, at any depth. For example, an unselected group whose only
     * selected person has type 1 does not count. An empty list returns false.
     */
    public boolean isHaveChoose(List<RecGroupEntity> recGroupEntities) {
        boolean result = false;
        for (RecGroupEntity entity : recGroupEntities) {
            if (entity.isSelect()) {
                result = true;
                break;
            } else {
                if (entity.getPersonEntities() != null && !entity.getPersonEntities().isEmpty()) {
                    for (RecPersonEntity en : entity.getPersonEntities()) {
                        // Only type-2 persons count. This break leaves only the person loop, and
                        // the check after it ends the group loop.
                        if (en.isSelect() && en.getType() == 2) {
                            result = true;
                            break;
                        }
                    }
                }
                if (result) {
                    break;
                }
                // A selection found among the children ends the search; otherwise the later
                // groups in the same list are still checked.
                if (entity.getChildren() != null && !entity.getChildren().isEmpty()
                        && isHaveChoose(entity.getChildren())) {
                    return true;
                }
            }
        }
        return result;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public void setServiceType(int serviceType) {
        mServiceType = serviceType;
    }

    // 赋值默认选择
    public void calcChooseState() {
        // Sets each top-level group's flag. A group with people is selected only when none of its
        // counted type-2 people is unselected. A group without people but with children takes the
        // result of childIsAllChoose. A group that has neither people nor children keeps its flag.
        for (RecGroupEntity entity : mRecGroupEntities) {
            if (entity.getPersonEntities() != null && !entity.getPersonEntities().isEmpty()) {
                boolean isHaveNoSelect = false;
                for (RecPersonEntity en : entity.getPersonEntities()) {
                    // Service types 1 and 2 count only displayed people, type 4 counts only people
                    // with a parent, and any other type counts every type-2 person.
                    if (mServiceType == 1 || mServiceType == 2) {
                        if (en.isDisplay() && !en.isSelect() && en.getType() == 2) {
                            isHaveNoSelect = true;
                            break;
                        }
                    } else if (mServiceType == 4) {
                        if (en.isHasParent() && !en.isSelect() && en.getType() == 2) {
                            isHaveNoSelect = true;
                            break;
                        }
                    } else {
                        if (!en.isSelect() && en.getType() == 2) {
                            isHaveNoSelect = true;
                            break;
                        }
                    }
                }
                // 没有可见学生时视为未全选
                if (mServiceType == 1 || mServiceType == 2) {
                    if (entity.getDisplayStudent() == 0) {
                        isHaveNoSelect = true;
                    }
                }

                // 没有关联家长的学生时视为未全选
                if (mServiceType == 4) {
                    if (entity.getHasParentStudent() == 0) {
                        isHaveNoSelect = true;
                    }
                }

                // 未勾选品牌时视为未全选
                if (mServiceType == 3) {
                    if (!entity.isCheckbrand()) {
                        isHaveNoSelect = true;
                    }
                }
                // With service type 3 and an unchecked brand, the group ends up unselected even
                // when every person is selected.
                if (isHaveNoSelect) {
                    entity.setSelect(false);
                } else {
                    entity.setSelect(true);
                }
            } else if (entity.getChildren() != null && childIsAllChoose(entity.getChildren(), entity.getGroupType())) {
                entity.setSelect(true);
                continue;
            } else if (entity.getChildren() != null && !childIsAllChoose(entity.getChildren(), entity.getGroupType())) {
                entity.setSelect(false);
                continue;
            }
        }
    }

    /**
     * Returns true only when no child counted as unselected and at least one child counted as
     * selected, and it sets each child's flag along the way. With children [X with all type-2
     * people selected, Y with no people, null children and already selected], both count as chosen
     * and the result is true. An empty list gives false, because nothing is ever chosen.
     */
    private boolean childIsAllChoose(List<RecGroupEntity> children, String groupType) {
        boolean isAllChoose = true;
        boolean result = true;
        boolean isHaveOneChoose = false;
        for (RecGroupEntity entity : children) {
            if (entity.getPersonEntities() != null && !entity.getPersonEntities().isEmpty()) {
                boolean isHaveNoSelect = false;
                for (RecPersonEntity en : entity.getPersonEntities()) {
                    // The service-type visibility rules apply only under a STUDENT root. Under any
                    // other root, every unselected type-2 person blocks the child.
                    if (TextUtils.equals(groupType, "STUDENT")) {
                        if (mServiceType == 1
                            || mServiceType == 2) {
                            if (en.isDisplay() && !en.isSelect() && en.getType() == 2) {
                                isHaveNoSelect = true;
                                break;
                            }
                        } else if (mServiceType == 4) {
                            if (en.isHasParent() && !en.isSelect() && en.getType() == 2) {
                                isHaveNoSelect = true;
                                break;
                            }
                        } else {
                            if (!en.isSelect() && en.getType() == 2) {
                                isHaveNoSelect = true;
                                break;
                            }
                        }
                    } else {
                        if (!en.isSelect() && en.getType() == 2) {
                            isHaveNoSelect = true;
                            break;
                        }
                    }
                }
                if (isHaveNoSelect) {
                    entity.setSelect(false);
                    isAllChoose = false;
                } else {
                    entity.setSelect(true);
                    isHaveOneChoose = true;
                }
            } else if (entity.getChildren() != null && childIsAllChoose(entity.getChildren(), groupType)) {
                entity.setSelect(true);
                isHaveOneChoose = true;
            } else if (entity.getChildren() == null && entity.isSelect()) {
                entity.setSelect(true);
                isHaveOneChoose = true;
            } else {
                // An unselected leaf, or a subtree that is not fully chosen, blocks the result.
                // Under a TEACHER root this always happens. Otherwise a child with no displayed
                // students (types 1 and 2), no students with parents (type 4) or an unchecked
                // brand (type 3) is skipped entirely. For example, with type 4 and
                // hasParentStudent 0, that child's flag is left alone and it counts neither for
                // nor against.
                if (TextUtils.equals(groupType, "TEACHER")
                    || !(((mServiceType == 1 || mServiceType == 2) && entity.getDisplayStudent() == 0)
                    || (mServiceType == 4 && entity.getHasParentStudent() == 0)
                    || (mServiceType == 3 && !entity.isCheckbrand()))) {
                    entity.setSelect(false);
                    isAllChoose = false;
                }
            }
        }
        if (isAllChoose && isHaveOneChoose) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds a homework payload for service type 2, or a notice payload for type 1 that also
     * carries the cached user id. Both carry the groups passed through filterHadChoose. The
     * payload is sent as the json parameter next to the token. Success posts FORWARD_SUCCESS, and
     * all three failure callbacks post FORWARD_FAIL.
     */
    public void forward(String data, List<RecGroupEntity> arrayList) {
        String url = null;
        String json = null;
        if (mServiceType == 2) {
            RequestWorkForward requestWorkForward = new RequestWorkForward();
            requestWorkForward.setHomeworkId(data);
            requestWorkForward.setGroupDtos(ChooseRecDataUtil.filterHadChoose(arrayList));
            json = JSONObject.toJSONString(requestWorkForward);
            url = APPConfiguration.getWorkForwardingUrl();

        } else if (mServiceType == 1) {
            RequestNoticeForward requestNoticeForward = new RequestNoticeForward();
            requestNoticeForward.setNoticeId(data);
            requestNoticeForward.setGroupDtos(ChooseRecDataUtil.filterHadChoose(arrayList));
            String userId = CacheUtil.getUserId();
            requestNoticeForward.setUserId(userId);
            json = JSONObject.toJSONString(requestNoticeForward);
            url = APPConfiguration.getNoticeForwardingUrl();
        }

        OkHttpManager.getInstance().requestAsyncPost(url, new OkHttpManager.IRequestResult() {

            @Override
            public void onSuccessful(String value) {
                EventBus.getDefault().post(Event.FORWARD_SUCCESS);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }

            @Override
            public void httpCodeError(int code) {
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                EventBus.getDefault().post(Event.FORWARD_FAIL);
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("json",
                json));
    }
}
