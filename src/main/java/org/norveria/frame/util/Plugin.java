/*
 * Plain data holder describing a plugin by id, name, label, URL, icon, version code, entry class
 * and path, with a matching getter and setter for each that add no checks.
 */
package org.norveria.frame.util;

import android.graphics.drawable.Drawable;

/**
 * The fields are public, so direct writes and the setters change the same state; no value is
 * validated.
 */
public class Plugin {
    public int id;
    public String name;
    public String label;
    public String url;
    public Drawable icon;
    public int versionCode;
    public String entryClass;
    public String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getEntryClass() {
        return entryClass;
    }

    public void setEntryClass(String entryClass) {
        this.entryClass = entryClass;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
