/*
 * Stand-in for TedPermission 2.x's builder (com.gun0912.tedpermission); the served 3.x has
 * another API. check() reports granted when the system has granted every permission; else it asks
 * the system for the missing ones and reports those denied.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission
{
    private final Context context;
    private String[] permissions = new String[0];
    private PermissionListener listener;

    private TedPermission(Context context)
    {
        this.context = context;
    }

    public static TedPermission with(Context context)
    {
        return new TedPermission(context);
    }

    public TedPermission setPermissions(String... permissions)
    {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setPermissionListener(PermissionListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void check()
    {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        if (denied.isEmpty())
        {
            listener.onPermissionGranted();
            return;
        }
        if (context instanceof Activity) ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), 0);
        // Denial is reported at once, before the user answers the system request, with request
        // code 0. TedPermission instead waits for the answer and then calls the listener.
        listener.onPermissionDenied(denied);
    }
}
