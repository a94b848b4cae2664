/*
 * Models for one attendance list entry. AttendanceMsgBean holds a list of AttenActionBean records
 * plus the local upload time. AttenActionBean is a single attendance action with its type code,
 * arrive/leave status and two timestamps. AttenGroupBean pairs an arrival record with a departure
 * record. All three are plain holders that validate no codes or times; AttendanceMsgBean and
 * AttenActionBean implement Serializable, but AttenGroupBean does not, so it cannot be written
 * with Java serialization.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 签到列表的bean
 * 界面显示单元，包括外部sis接口和openfire推送消息上传签到成功和潜到成功
 * a)若只有sis系统消息，则显示sis出勤情况(只显示到，迟到，早退，潜到，签到)
 * b)若有sis消息同时也有openfire推送，则显示openfire(只显示到，迟到，早退，潜到)
 * c)若没有sis消息，只有openfire推送，则显示openfire(只显示到，迟到，早退，潜到，签到)
 */
public class AttendanceMsgBean implements Serializable {

    /**
     * The constructor and setList keep the caller's list reference, so later changes to that list
     * show up here.
     */
    private List<AttenActionBean> list;
    private long uploadTime;//签到本地上传时间

    public AttendanceMsgBean() {
    }

    /**
     * This uploadTime belongs to the whole entry; each AttenActionBean in the list carries its own
     * as well.
     */
    public AttendanceMsgBean(List<AttenActionBean> list, long uploadTime) {
        this.list = list;
        this.uploadTime = uploadTime;
    }

    public List<AttenActionBean> getList() {
        return list;
    }

    public void setList(List<AttenActionBean> list) {
        this.list = list;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * 签到到离对象
     */
    public static class AttenGroupBean {
        private AttenActionBean inBean;     //到
        private AttenActionBean outBean;    //离

        public AttenGroupBean() {
        }

        /**
         * No check is made, so either side may be null.
         */
        public AttenGroupBean(AttenActionBean inBean, AttenActionBean outBean) {
            this.inBean = inBean;
            this.outBean = outBean;
        }

        public AttenActionBean getInBean() {
            return inBean;
        }

        public void setInBean(AttenActionBean inBean) {
            this.inBean = inBean;
        }

        public AttenActionBean getOutBean() {
            return outBean;
        }

        public void setOutBean(AttenActionBean outBean) {
            this.outBean = outBean;
        }
    }

    /**
     * 签到行为bean
     */
    public static class AttenActionBean implements Serializable {
        private int attendanceActionType;   //考勤状态:签到 到  离 迟到 早退 潜到 (当此类型为0时,代表消息上传失败,还在队列中等待再次上传)
        private int status;                 //到离状态:1到 2离
        private long uploadTime;            //发送时间
        private long uploadTimeData;        //消息上传失败存取入库的时间标记

        public AttenActionBean() {
        }

        /**
         * Leaves status and uploadTimeData at 0, and 0 matches neither status code 1 nor 2.
         */
        public AttenActionBean(int attendanceActionType, long uploadTime) {
            this.attendanceActionType = attendanceActionType;
            this.uploadTime = uploadTime;
        }

        /**
         * Leaves uploadTimeData at 0; only the four-argument constructor or setUploadTimeData sets
         * it.
         */
        public AttenActionBean(int attendanceActionType, int status, long uploadTime) {
            this.attendanceActionType = attendanceActionType;
            this.status = status;
            this.uploadTime = uploadTime;
        }

        public AttenActionBean(int attendanceActionType, int status, long uploadTime, long uploadTimeData) {
            this.attendanceActionType = attendanceActionType;
            this.status = status;
            this.uploadTime = uploadTime;
            this.uploadTimeData = uploadTimeData;
        }

        public int getAttendanceActionType() {
            return attendanceActionType;
        }

        public void setAttendanceActionType(int attendanceActionType) {
            this.attendanceActionType = attendanceActionType;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(long uploadTime) {
            this.uploadTime = uploadTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getUploadTimeData() {
            return uploadTimeData;
        }

        public void setUploadTimeData(long uploadTimeData) {
            this.uploadTimeData = uploadTimeData;
        }
    }
}
