/*
 * Collects the manifest's dangerous permissions not yet granted, asks for them in one system
 * request and, on any answer, starts the login activity by class name and finishes itself. With
 * nothing to ask, it goes straight on.
 */
package com.tormetra.android.pos.view.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.wiegen.connect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Started once the device is set up: asks for the runtime permissions the manifest declares and
 * that are still denied, then goes on to the login and finishes. The answers do not matter for
 * going on; a feature without its permission fails where it is used.
 */
public class RequestPermissionActivity extends AppCompatActivity {

	private static final String LOGTAG = RequestPermissionActivity.class.getName();

	/** The login is named by class name: it is part of the login module. */
	static final String LOGIN_ACTIVITY = "com.tormetra.android.login.view.LoginByCredentialsActivity";

	/**
	 * Registered as a field, before the activity starts, as the result API requires; that also
	 * lets a recreated activity receive the answer to a request made before recreation.
	 */
	private final ActivityResultLauncher<String[]> permissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsAnswered);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_permission);

		// After a recreation the request is still running; its answer arrives at the new launcher.
		if (savedInstanceState != null) {
			return;
		}
		String[] deniedPermissions = getDeniedRuntimePermissions();
		// Nothing to ask: no system dialog is shown at all.
		if (deniedPermissions.length == 0) {
			startLoginAndFinish();
		} else {
			permissionLauncher.launch(deniedPermissions);
		}
	}

	private void onPermissionsAnswered(Map<String, Boolean> result) {
		// Each entry maps a permission to its grant; an empty map, as when the request is
		// cancelled, logs nothing and still leads on.
		for (Map.Entry<String, Boolean> entry : result.entrySet()) {
			WiLog.i(LOGTAG, entry.getKey() + " granted: " + entry.getValue());
		}
		startLoginAndFinish();
	}

	/**
	 * The permissions of the manifest that are granted at runtime (protection level dangerous)
	 * and not granted yet. A permission the platform does not know (newer than the device) is
	 * left out.
	 */
	private String[] getDeniedRuntimePermissions() {
		List<String> denied = new ArrayList<>();
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			// requestedPermissions lists every permission the manifest declares;
			// isRuntimePermission filters out those that are not dangerous.
			for (String permission : packageInfo.requestedPermissions) {
				if (isRuntimePermission(packageManager, permission)
						&& ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					denied.add(permission);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Then the list stays empty and the login starts without asking.
			WiLog.e(LOGTAG, "Paketinformationen nicht gefunden", e);
		}
		return denied.toArray(new String[0]);
	}

	private static boolean isRuntimePermission(PackageManager packageManager, String permission) {
		try {
			PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
			// The mask drops the flag bits above the base level, so a dangerous permission that
			// also carries flags still counts.
			return (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void startLoginAndFinish() {
		try {
			// Loaded by name at run time, so this module needs no compile-time reference to the
			// login module.
			startActivity(new Intent(this, Class.forName(LOGIN_ACTIVITY)));
		} catch (ClassNotFoundException e) {
			WiLog.e(LOGTAG, "Login nicht vorhanden: " + LOGIN_ACTIVITY, e);
		}
		// Runs even when the login class is missing, so this activity never stays open.
		finish();
	}
}
