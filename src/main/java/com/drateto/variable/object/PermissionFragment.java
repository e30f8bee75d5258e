package com.drateto.variable.object;

/** A screen that handles the result of the permissions it asked for; true when it took the result. */
public interface PermissionFragment {
	boolean handlePermissions(int requestCode, String[] permissions, int[] grantResults);
}
