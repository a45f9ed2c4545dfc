// Stand-in for TedPermission: check() reads each permission's state from the platform and calls
// onPermissionGranted, or shows the denied message and calls onPermissionDenied with those denied.
// It asks the user nothing.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {

    private final Context context;
    private String deniedMessage;
    private String[] permissions = new String[0];
    private PermissionListener listener;

    public TedPermission(Context context) {
        this.context = context;
    }

    /**
     * The message shown when a permission is denied.
     */
    public TedPermission a(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // Called before check returns, whereas TedPermission asks the user first and answers
            // later.
            listener.onPermissionGranted();
        } else {
            if (deniedMessage != null) {
                // Shown as a toast, whereas TedPermission shows the denied message in a dialog
                // offering the app's settings.
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            }
            listener.onPermissionDenied(denied);
        }
    }
}
