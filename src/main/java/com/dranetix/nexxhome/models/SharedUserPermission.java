/*
 * Pairs a permission title with whether it is allowed. SharingInfo fills one of these per resource
 * string, and the title is the label its switches match.
 */
package com.dranetix.nexxhome.models;

public class SharedUserPermission {
    private String title;
    private boolean isPermissionAllow;

    public SharedUserPermission() {

    }

    public String getTitle() {
        return title;
    }

    public boolean isPermissionAllow() {
        return isPermissionAllow;
    }

    public void setPermissionAllow(boolean permissionAllow) {
        isPermissionAllow = permissionAllow;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
