/*
 * Value object for an assignment: a finish flag plus a list of Homework. equals and hashCode both
 * use these two fields, so instances with the same flag and equal lists (compared element by
 * element through Homework's equals) are equal and hash alike. A null list matches only another
 * null list.
 */
package com.prirator.android.mt.teacher.model;

import java.util.List;

/**
 * 作业
 */
public class Assignment {

    private boolean finish;
    private List<Homework> homeworks;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public List<Homework> getHomeworks() {
        return homeworks;
    }

    public void setHomeworks(List<Homework> homeworks) {
        this.homeworks = homeworks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Assignment that = (Assignment) o;

        if (finish != that.finish)
            return false;
        if (homeworks != null ? !homeworks.equals(that.homeworks) : that.homeworks != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: finish true with a null list gives 31*1+0 = 31.
        int result = (finish ? 1 : 0);
        result = 31 * result + (homeworks != null ? homeworks.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Accepts a null homeworks list, as equals and hashCode
        // do.
        return "finish='" + finish + "', homeworks='" + homeworks + "'";
    }
}
