/*
 * Base activity that, on creation, checks a fixed list of runtime permissions, requests any still
 * missing, and calls the subclass's onPermissionsGranted once nothing is missing or a result has
 * no denial. The result callback turns each denial into a group label and updates two fields,
 * canRequestAgain and permanentlyDenied. Those fields choose between a rationale dialog that
 * re-requests the same pending list and a settings dialog that opens the app's system details page
 * and finishes. Both dialogs are non-cancelable, and their negative button finishes the activity.
 */
package com.drateto.securities.phone.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class AgreeAuthorityActivity extends AppCompatActivity {
	/**
	 * 权限请求码
	 */
	protected final int requestCode = 0;
	/**
	 * 权限列表
	 */
	protected String[] permissions = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	/** 提示框标题 */
	protected String title = "";

	/**
	 * 待授权的权限列表
	 */
	protected List<String> pendingPermissions = new ArrayList<>();

	/**
	 * A subclass should set its content view after calling super, since requestWindowFeature must
	 * come before content is added. Because the permission check runs here, onPermissionsGranted
	 * may be called synchronously from inside this method, before a subclass's own onCreate
	 * continues past its super call.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消標題
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//去除ActionBar
		if (getSupportActionBar() != null) getSupportActionBar().hide();
		requestMissingPermissions(permissions);
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode , @NonNull String[] permissions , @NonNull int[] grantResults) {
		// Only code 0 is handled here, which is the value of the requestCode field used by every
		// request in this class; any other code goes to the superclass.
		switch (requestCode) {
			case 0:
				// Builds a label list from denied entries: both default permissions denied gives
				// 「電話」、「儲存」. A permission with no known group adds an empty label, and the
				// separator is added only once the buffer is non-empty.
				StringBuffer permissionTmp = new StringBuffer();
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						//拒绝的权限集合
						if (TextUtils.isEmpty(permissionTmp)) {
							permissionTmp.append(getPermissionGroupName(permissions[i]));
						} else {
							permissionTmp.append("、");
							permissionTmp.append(getPermissionGroupName(permissions[i]));
						}
						//判断是否可再請求
						if (ActivityCompat.shouldShowRequestPermissionRationale(
								AgreeAuthorityActivity.this , permissions[i])) {
							canRequestAgain = false;
						} else {
							//仅选择永不再提示
							canRequestAgain = false;
							permanentlyDenied = true;
						}
					}
				}
				// Empty arrays mean the request ended without answers, as when it is interrupted,
				// so the whole check runs again from the permissions field rather than the
				// parameter that shadows it.
				if (permissions.length == 0 && grantResults.length == 0) {
					requestMissingPermissions(this.permissions);
				} else {
					// The rationale button sets canRequestAgain back to true before re-requesting,
					// so it is true here only when this result had no denial.
					if(canRequestAgain) {
						onPermissionsGranted();
					} else {
						//显示提示框
						if(permanentlyDenied) {
							showSettingsDialog(permissionTmp.toString());
						} else {
							showRationaleDialog(permissionTmp.toString());
						}
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode , permissions , grantResults);
				break;
		}
	}

	protected abstract void onPermissionsGranted();

	/**
	 * 开始提交请求权限
	 */
	protected void requestMissingPermissions(String[] permissions) {
		// Rebuilds pendingPermissions from scratch with only the entries not yet granted; the
		// rationale dialog later re-requests this same list.
		pendingPermissions.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this , permissions[i])
					!= PackageManager.PERMISSION_GRANTED) {
				pendingPermissions.add(permissions[i]);
			}
		}
		// With nothing missing, onPermissionsGranted runs directly and no result callback follows.
		// Otherwise the answer arrives later through onRequestPermissionsResult with code 0.
		if (pendingPermissions.isEmpty()) {
			onPermissionsGranted();
		} else {
			ActivityCompat.requestPermissions(this ,
					pendingPermissions.toArray(new String[pendingPermissions.size()]) , requestCode);
		}
	}

	/**
	 * Shared between the result callback and the rationale dialog: a denial sets it false, and the
	 * rationale button sets it true again.
	 */
	private boolean canRequestAgain = true;
	/**
	 * Set only when a denied permission needs no rationale; nothing resets it.
	 */
	private boolean permanentlyDenied = false;

	/**
	 * 显示提示框授权
	 */
	private void showRationaleDialog(String permissionTmp) {
		final String groupName = permissionTmp;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage("此步驟所需要的" + groupName + "權限尚未取得，所以程式無法繼續執行，建議前往授權。")
				.setPositiveButton("前往授權" , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						//再次提交权限请求
						canRequestAgain = true;
						// Re-requests the full pending list from the last check, so permissions
						// granted in the previous round are included again.
						ActivityCompat.requestPermissions(AgreeAuthorityActivity.this ,
								pendingPermissions.toArray(new String[pendingPermissions.size()]) , requestCode);
					}
				})
				.setNegativeButton("離開" , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						finish();
					}
				});
		// Not cancelable, so back presses and outside taps cannot dismiss it; the user must choose
		// to re-request or leave.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 显示提示框引导去设置授权
	 */
	private void showSettingsDialog(String permissionTmp) {
		final String groupName = permissionTmp;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage("此步驟所需要的" + groupName + "權限尚未取得，所以程式無法繼續執行，建議前往系統設定進行授權。")
				.setPositiveButton("前往授權" , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Opens this app's details page in system settings and finishes without
						// waiting for a result. Permissions granted there are picked up only when
						// this activity is started again.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package" , getApplicationContext().getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton("離開" , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						finish();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 根据权限名称转为权限组
	 */
	private String getPermissionGroupName(String permission) {
		// split takes a regex whose dots match any character. For android.permission.CAMERA it
		// yields an empty first piece and CAMERA second. A name without that prefix gives one
		// piece and an empty label, as does any unlisted permission.
		String[] tmp = permission.split("android.permission.");
		String result = "";
		if (tmp.length > 1) {
			switch (tmp[1]) {
				case "GET_ACCOUNTS":
				case "READ_CONTACTS":
				case "WRITE_CONTACTS":
					result = "「聯絡人」";
					break;
				case "READ_CALENDAR":
				case "WRITE_CALENDAR":
					result = "「日曆」";
					break;
				case "CAMERA":
					result = "「相機」";
					break;
				case "ACCESS_FINE_LOCATION":
				case "ACCESS_COARSE_LOCATION":
					result = "「位置」";
					break;
				case "BODY_SENSORS":
					result = "「感應器」";
					break;
				case "ADD_VOICEMAIL":
				case "CALL_PHONE":
				case "PROCESS_OUTGOING_CALLS":
				case "READ_CALL_LOG":
				case "READ_PHONE_NUMBERS":
				case "READ_PHONE_STATE":
				case "USE_SIP":
				case "WRITE_CALL_LOG":
					result = "「電話」";
					break;
				case "RECORD_AUDIO":
					result = "「麥克風」";
					break;
				case "READ_SMS":
				case "RECEIVE_WAP_PUSH":
				case "RECEIVE_MMS":
				case "RECEIVE_SMS":
				case "SEND_SMS":
					result = "「簡訊」";
					break;
				case "READ_EXTERNAL_STORAGE":
				case "WRITE_EXTERNAL_STORAGE":
					result = "「儲存」";
					break;
				default:
					result = "";
					break;
			}
		}
		return result;
	}
}
