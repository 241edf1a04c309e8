/*
 * Mutable value for one character or word item, carrying its type, text, pinyin answer,
 * stroke-animation source, three integer scores, and study and selection flags. It can cross
 * Activity or process boundaries two ways: as a Parcelable, where only type, text, yAnswer, mPath,
 * pyn, pindun and zucin are written, or as Serializable, which keeps every non-transient field
 * including the boolean flags.
 */
package com.garsavel.handwrite.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作用描述：汉字，在List<Hanzi>中 Hanzi.type = 字,识,写
 * 或者词语中表示词性：名词，形容词，动词，副词...
 */

public class Hanzi implements Parcelable, java.io.Serializable {

    private String type; //汉字类型（写字(+入微)，识字,词语）
    private String text; //自身对应的汉字
    private String yAnswer; //自身拼音
    private String mPath; //作笔顺动画的数据ResId或 path（外置控制器中的内置Jwar目录)
    /**
     * reStudy, addNew and isChecked are never written to a Parcel, so a copy rebuilt from one
     * always has them false.
     */
    private boolean reStudy;
    private boolean addNew;
    private int pyn; //前鼻音
    private int pindun; //平翘舌
    private int zucin; //组词
    private boolean isChecked;

    /**
     * Android calls this to rebuild instances from a Parcel; newArray only allocates, leaving
     * every entry null.
     */
    public static final Creator<Hanzi> CREATOR = new Creator<Hanzi>() {
        @Override
        public Hanzi createFromParcel(Parcel in) {
            return new Hanzi(in);
        }

        @Override
        public Hanzi[] newArray(int size) {
            return new Hanzi[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes (four strings, then three ints); changing
     * one side without the other shifts every later value into the wrong field.
     */
    protected Hanzi(Parcel in) {
        type = in.readString();
        text = in.readString();
        yAnswer = in.readString();
        mPath = in.readString();
        pyn = in.readInt();
        pindun = in.readInt();
        zucin = in.readInt();
    }

    public Hanzi() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(text);
        dest.writeString(yAnswer);
        dest.writeString(mPath);
        dest.writeInt(pyn);
        dest.writeInt(pindun);
        dest.writeInt(zucin);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getyAnswer() {
        return yAnswer;
    }

    public void setyAnswer(String yAnswer) {
        this.yAnswer = yAnswer;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public boolean isReStudy() {
        return reStudy;
    }

    public void setReStudy(boolean reStudy) {
        this.reStudy = reStudy;
    }

    public boolean isAddNew() {
        return addNew;
    }

    public void setAddNew(boolean addNew) {
        this.addNew = addNew;
    }

    public int getPyn() {
        return pyn;
    }

    public void setPyn(int pyn) {
        this.pyn = pyn;
    }

    public int getPindun() {
        return pindun;
    }

    public void setPindun(int pindun) {
        this.pindun = pindun;
    }

    public int getZucin() {
        return zucin;
    }

    public void setZucin(int zucin) {
        this.zucin = zucin;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        // Only text and the three scores appear; type, pinyin and path are omitted.
        return "Hanzi{" +
                "text='" + text + '\'' +
                ", pyn=" + pyn +
                ", pindun=" + pindun +
                ", zucin=" + zucin +
                '}';
    }
}
