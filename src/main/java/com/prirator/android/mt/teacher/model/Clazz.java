/*
 * Model of a school class that passes between Android components as a Parcelable and can be copied
 * whole through Java serialization. It combines classId and className, inherited from
 * BaseClazzBean, with its own grade, size and member data. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and equals and hashCode must keep
 * covering the same set of fields. checkbrand and clazzBusinessType travel in the Parcel but take
 * no part in equality.
 */
package com.prirator.android.mt.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>班级 ClassId classname gradename</p>
 */

public class Clazz extends BaseClazzBean implements Serializable, Parcelable {

    /**
     * A fixed stream ID lets Java serialization accept data written by an earlier build of this
     * class, as long as field changes stay compatible; changing it makes older serialized data
     * fail to load.
     */
    private static final long serialVersionUID = 3513513221321321L;

    /**
     * 班级名称
     */
    private String            fullName;

    /**
     * 班级人数
     */
    private int               total;

    /**
     * 班级所在年级
     */
    private int               groupNum;

    /**
     * 年级序号，6,7,8,9,10,12
     */
    private int               gradeNo;

    /**
     * 年级Id
     */
    private String            gradeId;

    /**
     * 年级级别名称，初中，高中
     */
    private String            eduLevelName;

    /**
     * 年级名称，六年级，高一，高二
     */
    private String            gradeName;

    /**
     * 班级用户
     */
    private List<User>        users;

    /**
     * 选择学生用来保存值
     **/
    private int               chooserNums = 0;



    /**
     * 班级名称
     */
    private String appClassName;

    /**
     * Travels in the Parcel and appears in toString, but equals and hashCode ignore it.
     */
    private boolean checkbrand;

    /**
     * Only carried through the Parcel; equals, hashCode and toString all leave it out.
     */
    private int clazzBusinessType;

    public Clazz() {
    }

    public int getChooserNums() {
        return chooserNums;
    }

    /**
     * chooserNums feeds equals and hashCode, so setting it on a Clazz held as a key in a
     * hash-based map or set changes its hash, and the collection can no longer find it.
     */
    public void setChooserNums(int chooserNums) {
        this.chooserNums = chooserNums;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public int getGradeNo() {
        return gradeNo;
    }

    public void setGradeNo(int gradeNo) {
        this.gradeNo = gradeNo;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getEduLevelName() {
        return eduLevelName;
    }

    public void setEduLevelName(String eduLevelName) {
        this.eduLevelName = eduLevelName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Stores the caller's list itself, so later changes to that list alter this object's equality
     * and hash.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }


    public String getAppClassName() {
        return appClassName;
    }

    public void setAppClassName(String appClassName) {
        this.appClassName = appClassName;
    }

    public boolean isCheckbrand() {
        return checkbrand;
    }

    public void setCheckbrand(boolean checkbrand) {
        this.checkbrand = checkbrand;
    }

    public int getClazzBusinessType() {
        return clazzBusinessType;
    }

    public void setClazzBusinessType(int clazzBusinessType) {
        this.clazzBusinessType = clazzBusinessType;
    }

    /**
     * Checks the int fields first, then each reference field null-safely, so two nulls match and
     * null against a value does not. The getClass test means a subclass instance never equals a
     * plain Clazz. users is compared with List.equals, which compares the User elements pairwise
     * in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Clazz clazz = (Clazz) o;

        if (total != clazz.total) {
            return false;
        }
        if (groupNum != clazz.groupNum) {
            return false;
        }
        if (gradeNo != clazz.gradeNo) {
            return false;
        }
        if (chooserNums != clazz.chooserNums) {
            return false;
        }
        if (classId != null ? !classId.equals(clazz.classId) : clazz.classId != null) {
            return false;
        }
        if (fullName != null ? !fullName.equals(clazz.fullName) : clazz.fullName != null) {
            return false;
        }
        if (className != null ? !className.equals(clazz.className) : clazz.className != null) {
            return false;
        }
        if (gradeId != null ? !gradeId.equals(clazz.gradeId) : clazz.gradeId != null) {
            return false;
        }
        if (eduLevelName != null ? !eduLevelName.equals(clazz.eduLevelName) : clazz.eduLevelName != null) {
            return false;
        }
        if (gradeName != null ? !gradeName.equals(clazz.gradeName) : clazz.gradeName != null) {
            return false;
        }
        if (appClassName != null ? !appClassName.equals(clazz.appClassName) : clazz.appClassName != null) {
            return false;
        }
        return users != null ? users.equals(clazz.users) : clazz.users == null;

    }

    /**
     * Mixes the same twelve fields as equals with the multiply-by-31 step, and overflow wraps
     * silently. Example: with classId, fullName and className null, total 5 and groupNum and
     * gradeNo 0, the running value goes 0, 0, 0, 5, 155, 4805 before the remaining fields are
     * folded in.
     */
    @Override
    public int hashCode() {
        int result = classId != null ? classId.hashCode() : 0;
        result = 31 * result + (fullName != null ? fullName.hashCode() : 0);
        result = 31 * result + (className != null ? className.hashCode() : 0);
        result = 31 * result + total;
        result = 31 * result + groupNum;
        result = 31 * result + gradeNo;
        result = 31 * result + (gradeId != null ? gradeId.hashCode() : 0);
        result = 31 * result + (eduLevelName != null ? eduLevelName.hashCode() : 0);
        result = 31 * result + (gradeName != null ? gradeName.hashCode() : 0);
        result = 31 * result + (users != null ? users.hashCode() : 0);
        result = 31 * result + chooserNums;
        result = 31 * result + (appClassName != null ? appClassName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows classId and className plus every field of its own except clazzBusinessType; string
        // values are quoted except appClassName.
        return "Clazz{" +
            "classId='" + classId + '\'' +
            ", fullName='" + fullName + '\'' +
            ", className='" + className + '\'' +
            ", total=" + total +
            ", groupNum=" + groupNum +
            ", gradeNo=" + gradeNo +
            ", gradeId='" + gradeId + '\'' +
            ", eduLevelName='" + eduLevelName + '\'' +
            ", gradeName='" + gradeName + '\'' +
            ", users=" + users +
            ", chooserNums=" + chooserNums +
                ", appClassName=" + appClassName +
                ", checkbrand=" + checkbrand +
            '}';
    }

    /**
     * Copies the whole object graph, users included, by writing it to an in-memory byte stream and
     * reading it back, so every reachable object must be Serializable. If BaseClazzBean is not
     * Serializable itself, its fields are not copied but set by its no-argument constructor. Any
     * exception is printed and null is returned, so callers must check for null before casting the
     * Object result to Clazz.
     */
    public Object deepClone() {
        try {
            // 将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // 从流里读回来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (oi.readObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on only one side shifts every later read.
     */
    protected Clazz(Parcel in) {
        classId = in.readString();
        fullName = in.readString();
        className = in.readString();
        total = in.readInt();
        groupNum = in.readInt();
        gradeNo = in.readInt();
        gradeId = in.readString();
        eduLevelName = in.readString();
        gradeName = in.readString();
        chooserNums = in.readInt();
        // users is always a fresh list here, so an unparceled Clazz never has null users, even if
        // the sender's was null.
        users = new ArrayList<User>();
        in.readTypedList(users, User.CREATOR);
        appClassName = in.readString();
        // Any nonzero byte reads as true, mirroring the 1 or 0 written for checkbrand.
        checkbrand = in.readByte() != 0;
        clazzBusinessType = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild a Clazz through the protected Parcel constructor,
     * and calls newArray when it needs a typed array.
     */
    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel in) {
            return new Clazz(in);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the format the Parcel constructor depends on, and
        // clazzBusinessType goes last.
        dest.writeString(classId);
        dest.writeString(fullName);
        dest.writeString(className);
        dest.writeInt(total);
        dest.writeInt(groupNum);
        dest.writeInt(gradeNo);
        dest.writeString(gradeId);
        dest.writeString(eduLevelName);
        dest.writeString(gradeName);
        dest.writeInt(chooserNums);
        dest.writeTypedList(users);
        dest.writeString(appClassName);
        dest.writeByte((byte) (checkbrand ? 1 : 0));
        dest.writeInt(clazzBusinessType);
    }
}
