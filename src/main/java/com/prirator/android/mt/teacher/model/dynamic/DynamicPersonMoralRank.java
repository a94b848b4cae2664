/*
 * Represents one row in a moral ranking: rank position, score, user name, win title, and a flag
 * marking the row of the current student. Rows are grouped in DynamicPersonMoralItemRank lists,
 * and no sorting by rank or score is done here.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicPersonMoralRank implements Serializable {
    private int rank;
    private int score;
    /**
     * Marks the row of the student being viewed so a list can single it out. Nothing here stops
     * several rows in one list from setting it.
     */
    private boolean thisStudent;
    private String userName;
    private String winTitle;

    public DynamicPersonMoralRank() {
    }

    public DynamicPersonMoralRank(int rank, int score, boolean thisStudent, String userName, String winTitle) {
        this.rank = rank;
        this.score = score;
        this.thisStudent = thisStudent;
        this.userName = userName;
        this.winTitle = winTitle;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Because the boolean getter uses the is prefix, bean naming gives the property the name
     * thisStudent.
     */
    public boolean isThisStudent() {
        return thisStudent;
    }

    public void setThisStudent(boolean thisStudent) {
        this.thisStudent = thisStudent;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWinTitle() {
        return winTitle;
    }

    public void setWinTitle(String winTitle) {
        this.winTitle = winTitle;
    }
}
