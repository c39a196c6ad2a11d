/*
 * Stand-in for TedPermission 2.x's listener (com.gun0912.tedpermission); the served 3.x has
 * another API.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener
{
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
