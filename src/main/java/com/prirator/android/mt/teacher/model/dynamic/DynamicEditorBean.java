/*
 * Holds five integer activity counts plus a rank as a serializable value object. The five-argument
 * constructor leaves rank at its default 0, and the six-argument one takes rank last. All six
 * parameters are ints, so the compiler cannot catch a swapped argument, and callers must match the
 * order exactly.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicEditorBean implements Serializable {
    /**
     * Stays 0 when the no-argument or five-argument constructor is used; only the six-argument
     * constructor or setRank changes it.
     */
    private int rank;
    private int createTeachDesign;
    private int createClassWork;
    private int useClassWork;
    private int uploadCourseware;
    private int useCourseware;

    public DynamicEditorBean() {
    }

    /**
     * Example: new DynamicEditorBean(3, 1, 2, 0, 5) sets createTeachDesign 3, createClassWork 1,
     * useClassWork 2, uploadCourseware 0, useCourseware 5, and leaves rank 0.
     */
    public DynamicEditorBean(int createTeachDesign, int createClassWork, int useClassWork, int uploadCourseware, int useCourseware) {
        this.createTeachDesign = createTeachDesign;
        this.createClassWork = createClassWork;
        this.useClassWork = useClassWork;
        this.uploadCourseware = uploadCourseware;
        this.useCourseware = useCourseware;
    }

    /**
     * Uses the same order as the five-argument form with rank appended at the end, not first as in
     * the field declarations.
     */
    public DynamicEditorBean(int createTeachDesign, int createClassWork, int useClassWork,
        int uploadCourseware, int useCourseware, int rank) {
        this.createTeachDesign = createTeachDesign;
        this.createClassWork = createClassWork;
        this.useClassWork = useClassWork;
        this.uploadCourseware = uploadCourseware;
        this.useCourseware = useCourseware;
        this.rank = rank;
    }

    public int getCreateTeachDesign() {
        return createTeachDesign;
    }

    public void setCreateTeachDesign(int createTeachDesign) {
        this.createTeachDesign = createTeachDesign;
    }

    public int getCreateClassWork() {
        return createClassWork;
    }

    public void setCreateClassWork(int createClassWork) {
        this.createClassWork = createClassWork;
    }

    public int getUseClassWork() {
        return useClassWork;
    }

    public void setUseClassWork(int useClassWork) {
        this.useClassWork = useClassWork;
    }

    public int getUploadCourseware() {
        return uploadCourseware;
    }

    public void setUploadCourseware(int uploadCourseware) {
        this.uploadCourseware = uploadCourseware;
    }

    public int getUseCourseware() {
        return useCourseware;
    }

    public void setUseCourseware(int useCourseware) {
        this.useCourseware = useCourseware;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
