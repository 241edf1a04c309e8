package com.garsavel.handwrite.util;

/** The user's record from the device's user database (see UserDBUtil). */
public class UserInfoBean {
    private String name;
    private String grade;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    @Override
    public String toString() {
        return "UserInfoBean{name='" + name + "', grade='" + grade + "'}";
    }
}
