package com.zalrerex.common.permission;

/**
 * Outcome of a runtime permission request made through PermissionsManager.
 */
public interface PermissionCallback {
    /**
     * Every requested permission was granted.
     */
    void permissionGranted();

    /**
     * At least one requested permission was refused.
     */
    void permissionRefused();
}
