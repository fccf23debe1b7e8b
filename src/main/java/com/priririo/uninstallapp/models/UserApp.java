/*
 * Holds one installed app's title, package name, version, size and icon for the list, plus a
 * checked flag that is read and changed through a getter and setter; there is no validation, so
 * any value, null included, is stored as given.
 */
package com.priririo.uninstallapp.models;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the list shows it, with whether the user has checked it for uninstall.
 */
public class UserApp {

    private int id;
    private String title;
    private String packageName;
    private String version;
    private Double size;
    private Drawable icon;
    /**
     * Starts false, so a newly built app appears unchecked until a row tap, a box tap or check-all
     * sets it.
     */
    private Boolean checked = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSize(Double size) {
        this.size = size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
