/*
 * Represents one feed item and converts it to and from the TeacherDynamic record type.
 * getTeacherDynamic copies the fields into a new TeacherDynamic tagged with a user id and turns
 * the picture id list into a JSON string through JSONHelper. The TeacherDynamic constructor
 * reverses this by parsing that string back. spreadState and contentLines take part in neither
 * conversion, so a rebuilt bean starts again at 1 and 0.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import com.prirator.android.mt.teacher.db.gen.TeacherDynamic;
import com.prirator.android.mt.teacher.util.JSONHelper;

import java.io.Serializable;
import java.util.List;

public class TeacherDynamicBean implements Serializable {
    //发布者名称
    private String publishName;

    //发布时间
    private long publishTime;

    //更新的时间戳
    private long   updateTimeStamp;

    //类型，取值见 DynamicType
    private int type;

    //动态id
    private String dynamicId;

    //发布人头像
    private String headId;

    //动态标题
    private String title;

    //内容 可以文字+图片
    private String content;

    //图片
    private List<String> picIds;

    /**
     * Copied in both conversions. Its accessors are isDetail and setDetail, so JavaBeans naming
     * treats the property as detail rather than isDetail.
     */
    private boolean isDetail;

    //分享微信
    private int shareWeixin;

    //伸展状态
    private int spreadState = 1;//默认是展开状态

    /**
     * Starts at 0 and changes only through setContentLines. Like spreadState, it is not copied by
     * either conversion.
     */
    private int contentLines = 0;

    /**
     * Builds a new TeacherDynamic from dynamicBean and stamps it with userId, which the bean
     * itself does not hold. spreadState and contentLines are dropped. dynamicBean must not be
     * null, because its getters are called directly.
     */
    public static TeacherDynamic getTeacherDynamic(TeacherDynamicBean dynamicBean,String userId){
        TeacherDynamic teacherDynamic = new TeacherDynamic();
        teacherDynamic.setUserId(userId);
        teacherDynamic.setPublishName(dynamicBean.getPublishName());
        teacherDynamic.setPublishTime(dynamicBean.getPublishTime());
        teacherDynamic.setUpdateTimeStamp(dynamicBean.getUpdateTimeStamp());
        teacherDynamic.setType(dynamicBean.getType());
        teacherDynamic.setDynamicId(dynamicBean.getDynamicId());
        teacherDynamic.setHeadId(dynamicBean.getHeadId());
        teacherDynamic.setTitle(dynamicBean.getTitle());
        teacherDynamic.setContent(dynamicBean.getContent());
        // Turns the list into a single string, which the TeacherDynamic constructor below parses
        // back with JSONHelper.parseArray.
        teacherDynamic.setPicIds(JSONHelper.toJson(dynamicBean.getPicIds()));
        teacherDynamic.setIsDetail(dynamicBean.isDetail());
        teacherDynamic.setShareWeixin(dynamicBean.getShareWeixin());
        return teacherDynamic;
    }

    public TeacherDynamicBean() {
    }

    /**
     * Restores a bean from a TeacherDynamic, the reverse of getTeacherDynamic except that the user
     * id is not kept. spreadState and contentLines keep their defaults of 1 and 0, so an earlier
     * expand or collapse state is not restored.
     */
    public TeacherDynamicBean(TeacherDynamic teacherDynamic){
        this.publishName =teacherDynamic.getPublishName();
        this.publishTime =teacherDynamic.getPublishTime();
        this.updateTimeStamp =teacherDynamic.getUpdateTimeStamp();
        this.type =teacherDynamic.getType();
        this.dynamicId =teacherDynamic.getDynamicId();
        this.headId =teacherDynamic.getHeadId();
        this.title =teacherDynamic.getTitle();
        this.content =teacherDynamic.getContent();
        // Parses the JSON text written by getTeacherDynamic back into a list of strings.
        this.picIds = JSONHelper.parseArray(teacherDynamic.getPicIds(),String.class);
        this.isDetail =teacherDynamic.getIsDetail();
        this.shareWeixin =teacherDynamic.getShareWeixin();
    }

    /**
     * Sets every field the conversions copy; spreadState stays 1 and contentLines stays 0.
     */
    public TeacherDynamicBean(String publishName, long publishTime, long updateTimeStamp,
                              int type, String dynamicId, String headId, String title, String content,
                              List<String> picIds, boolean isDetail, int shareWeixin) {
        this.publishName = publishName;
        this.publishTime = publishTime;
        this.updateTimeStamp = updateTimeStamp;
        this.type = type;
        this.dynamicId = dynamicId;
        this.headId = headId;
        this.title = title;
        this.content = content;
        this.picIds = picIds;
        this.isDetail = isDetail;
        this.shareWeixin = shareWeixin;
    }

    /**
     * Same as the eleven-argument form, but the final argument replaces the default spreadState of
     * 1.
     */
    public TeacherDynamicBean(String publishName, long publishTime, long updateTimeStamp,
                              int type, String dynamicId, String headId, String title,
                              String content, List<String> picIds, boolean isDetail,
                              int shareWeixin, int spreadState) {
        this.publishName = publishName;
        this.publishTime = publishTime;
        this.updateTimeStamp = updateTimeStamp;
        this.type = type;
        this.dynamicId = dynamicId;
        this.headId = headId;
        this.title = title;
        this.content = content;
        this.picIds = picIds;
        this.isDetail = isDetail;
        this.shareWeixin = shareWeixin;
        this.spreadState = spreadState;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String id) {
        this.dynamicId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPicIds() {
        return picIds;
    }

    public void setPicIds(List<String> picIds) {
        this.picIds = picIds;
    }

    public boolean isDetail() {
        return isDetail;
    }

    public void setDetail(boolean detail) {
        isDetail = detail;
    }

    /**
     * Returns 1 by default. It changes only through the twelve-argument constructor or
     * setSpreadState, and no range is checked.
     */
    public int getSpreadState() {
        return spreadState;
    }

    public void setSpreadState(int spreadState) {
        this.spreadState = spreadState;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public int getShareWeixin() {
        return shareWeixin;
    }

    public void setShareWeixin(int shareWeixin) {
        this.shareWeixin = shareWeixin;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public int getContentLines() {
        return contentLines;
    }

    public void setContentLines(int contentLines) {
        this.contentLines = contentLines;
    }
}
