/*
 * Plain mutable holder for one unit of a catalog: the unit name, three Hanzi lists for
 * recognising, writing and word items, and flags for expansion and selection. Nothing here links
 * the flags to each other or to each Hanzi's own isChecked value, so code that changes a selection
 * must keep both sides in step itself.
 */
package com.garsavel.handwrite.bean;

import java.util.List;

/**
 * 作用描述：目录(单元名)   -> 2,目录或者单元名称,
 * <p/>
 * 以及每个单元中的识字,写字和辞语
 */
public class Catalog {
    private String unit;
    /**
     * The lists are stored by reference as passed to the setters, so edits through a getter change
     * this catalog's list; each stays null until set.
     */
    private List<Hanzi> recogHanzis;
    private List<Hanzi> writeHanzis;
    private List<Hanzi> ciyuHanzis;
    private boolean isExpand; //是否是展开的状态
    /**
     * allCheck is independent of the three per-list flags; setting it leaves them unchanged.
     */
    private boolean allCheck;
    private boolean allRecogCheck;
    private boolean allWriteCheck;
    private boolean allCiyuCheck;

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<Hanzi> getRecogHanzis() {
        return recogHanzis;
    }

    public void setRecogHanzis(List<Hanzi> recogHanzis) {
        this.recogHanzis = recogHanzis;
    }

    public List<Hanzi> getWriteHanzis() {
        return writeHanzis;
    }

    public void setWriteHanzis(List<Hanzi> writeHanzis) {
        this.writeHanzis = writeHanzis;
    }

    public List<Hanzi> getCiyuHanzis() {
        return ciyuHanzis;
    }

    public void setCiyuHanzis(List<Hanzi> ciyuHanzis) {
        this.ciyuHanzis = ciyuHanzis;
    }

    public boolean isAllCheck() {
        return allCheck;
    }

    public void setAllCheck(boolean allCheck) {
        this.allCheck = allCheck;
    }

    public boolean isAllRecogCheck() {
        return allRecogCheck;
    }

    public void setAllRecogCheck(boolean allRecogCheck) {
        this.allRecogCheck = allRecogCheck;
    }

    public boolean isAllWriteCheck() {
        return allWriteCheck;
    }

    public void setAllWriteCheck(boolean allWriteCheck) {
        this.allWriteCheck = allWriteCheck;
    }

    public boolean isAllCiyuCheck() {
        return allCiyuCheck;
    }

    public void setAllCiyuCheck(boolean allCiyuCheck) {
        this.allCiyuCheck = allCiyuCheck;
    }

    @Override
    public String toString() {
        // The lists are left out, so a logged Catalog shows only the unit name and flags.
        return "Catalog{" +
                "unit='" + unit + '\'' +
                ", allCheck=" + allCheck +
                ", allRecogCheck=" + allRecogCheck +
                ", allWriteCheck=" + allWriteCheck +
                ", allCiyuCheck=" + allCiyuCheck +
                ", isExpand=" + isExpand +
                '}';
    }
}
