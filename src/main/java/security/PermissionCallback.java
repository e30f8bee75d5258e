package security;

/** Told the outcome of a runtime permission request: granted, or refused (blocked for good when forceExit), with the permission's label. */
public interface PermissionCallback {
	void onPermissionResult(boolean granted, boolean forceExit, String permissionLabel);
}
