/*
 * Stand-in for AndPermission 1.0's listener (see AndPermission.java).
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantedPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
