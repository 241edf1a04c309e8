/*
 * Holds only the grade, the single column UserDBUtil reads; it stays null until set.
 */
package com.garsavel.handwrite.util;

/** The user's record from the device's user database (see UserDBUtil). */
public class UserInfoBean {
    private String grade;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
