/*
 * Mutable holder for a user profile: numeric id and sex, plus strings for nickname, head photo
 * name and URL, slogan, birth, creator uid, parent phone, grade, and launcher serial number and
 * MAC. Setters store values as given with no checking, and fields start at Java defaults (0 for
 * ints, null for strings). No equals or hashCode is defined, so two instances with the same id
 * still compare unequal and act as distinct keys in hash collections.
 */
package com.garsavel.handwrite.bean;

/**
 * 用户信息实体类
 */

public class JdfUserInfo {

    /**
     * id and sex are ints, so a profile never filled in reads 0 for both, which cannot be told
     * apart from an explicit 0.
     */
    private int id;
    private int sex;
    private String nickName;
    private String headPhoto;
    private String slogan;
    /**
     * birth and grade are kept as free strings; no format is parsed or enforced here.
     */
    private String birth;
    private String createUid;
    private String parentPhone;
    private String grade;
    private String headPhotoUrl;
    private String launcherSN;
    private String launcherMac;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public String getLauncherSN() {
        return launcherSN;
    }

    public void setLauncherSN(String launcherSN) {
        this.launcherSN = launcherSN;
    }

    public String getLauncherMac() {
        return launcherMac;
    }

    public void setLauncherMac(String launcherMac) {
        this.launcherMac = launcherMac;
    }

    @Override
    public String toString() {
        // Prints every field, so logging this object writes parentPhone, launcherSN and
        // launcherMac as plain text.
        return "JdfUserInfo{" +
                "id=" + id +
                ", sex=" + sex +
                ", nickName='" + nickName + '\'' +
                ", headPhoto='" + headPhoto + '\'' +
                ", slogan='" + slogan + '\'' +
                ", birth='" + birth + '\'' +
                ", createUid='" + createUid + '\'' +
                ", parentPhone='" + parentPhone + '\'' +
                ", grade='" + grade + '\'' +
                ", headPhotoUrl='" + headPhotoUrl + '\'' +
                ", launcherSN='" + launcherSN + '\'' +
                ", launcherMac='" + launcherMac + '\'' +
                '}';
    }
}
