/*
 * Holds a book's display name and resource id, with unset path, picture path and view slots;
 * toString yields only the name.
 */
package com.garsavel.handwrite.bean;

import android.view.View;

public class Book {
    public String name;
    public String path;
    public String picPath;
    public View view;
    public String resId;

    public Book( String name,  String resid) {
        this.name = name;
        this.resId = resid;
    }

    @Override
    public String toString() {
        return name;
    }
}
