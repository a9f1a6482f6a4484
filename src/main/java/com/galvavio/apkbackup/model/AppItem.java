package com.galvavio.apkbackup.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the list: its label, APK path, icon, APK size in bytes and check state.
 */
public class AppItem {

    String name;
    String path;
    Drawable icon;
    Double size;
    boolean checked = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Double getSize() {
        return size;
    }

    public void setSize(Double size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
