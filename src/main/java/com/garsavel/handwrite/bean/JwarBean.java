/*
 * Public-field holder for a Jwar item's id, name, local and remote file and picture paths, an
 * attached View, and a boxed lastModified that stays null until assigned.
 */
package com.garsavel.handwrite.bean;

import android.view.View;

public class JwarBean {
    public String id;
    public String name;
    public String path;
    public String urlpath;
    public String urlPicpath;
    public String picPath;

    public View view;

    public Long lastModified;

    @Override
    public String toString() {
        // Includes view, so the string also carries the View's own toString.
        return "JwarBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", urlpath='" + urlpath + '\'' +
                ", urlPicpath='" + urlPicpath + '\'' +
                ", picPath='" + picPath + '\'' +
                ", view=" + view +
                ", lastModified=" + lastModified +
                '}';
    }
}
