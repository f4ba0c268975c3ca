/*
 * Shows the app version, the licence name and the device uid as preference summaries. When an
 * update is installable, the version entry becomes a prompt to install or discard it. All
 * summaries are filled in onCreate: the version from the package, the licence from
 * LicenceController and the uid from the SyncConf row. The update state comes from the lifecycle
 * status stored in the same database.
 */
package com.tormetra.android.login;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.tormetra.android.common.gui.Dialog;
import com.tormetra.android.common.gui.YesNoNeutralDialogListener;
import com.tormetra.android.common.util.ContextUtils;
import com.tormetra.android.core.wibase.R;
import com.tormetra.android.licence.LicenceController;
import com.tormetra.android.licence.pojo.Licence;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.SyncConf;
import com.tormetra.android.update.DatabaseController;
import com.tormetra.android.update.Request;
import com.tormetra.android.update.pojo.UpdateLifecyleStatus;
import com.tormetra.android.update.strategy.impl.ApkInstallStrategy;
import com.tormetra.android.update.strategy.listener.MaybeInstallListener;
import com.tormetra.base.SyncApp;

import java.io.File;

public class WiBasePreferencesFragement extends PreferenceFragmentCompat {

	public static final String KEY_PREF_VERSION = "pref_version";
	public static final String KEY_PREF_LICENCE = "pref_licence";
	public static final String KEY_PREF_DEVICEUID = "pref_deviceuid";

	private WiSQLiteOpenHelper sqlHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the preferences inflated
		// from XML can be found by the setters that follow.
		super.onCreate(savedInstanceState);
		// When this is null, setVersion and setDeviceuid skip their database steps.
		sqlHelper = SyncApp.getSqlHelper(getActivity());
		setVersion();
		setLicence();
		setDeviceuid();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.base_preferences_fragment, rootKey);
	}

	private void setDeviceuid() {
		if(sqlHelper != null) {
			// Reads the SyncConf row with id 1. A missing row or a blank uid leaves the summary as
			// defined in XML.
			SyncConf syncConf = sqlHelper.select(SyncConf.class, 1L);
			if(syncConf != null) {
				String deviceuid = syncConf.getDeviceuid();
				if(deviceuid != null && deviceuid.trim().length() > 0) {
					//TODO: Prüfen, ob EditTextPreference ok?
					EditTextPreference pref = findPreference(KEY_PREF_DEVICEUID);
					if(pref != null) {
						pref.setSummary(deviceuid);
					}
				}
			}
		}
	}

	private void setLicence() {
		Licence licence = LicenceController.getLicence(getActivity());
		if(licence != null) {
			String mandant = licence.getName();
			if(mandant != null) {
				final Preference pref = findPreference(KEY_PREF_LICENCE);
				pref.setSummary(mandant);
			}
		}
	}

	private void setVersion() {
		final String version = ContextUtils.getVersionName(getActivity());
		if(version != null) {
			final Preference pref = findPreference(KEY_PREF_VERSION);
			pref.setSummary(version);
			// For example, version 2.3 with new version 2.4 reads "2.3 (LABEL! Version: 2.4)",
			// where LABEL is pref_version_update in upper case. Without a new version, the Version
			// part is left out.
			if(sqlHelper != null && Request.isInstallable(getActivity(), sqlHelper)) {
				UpdateLifecyleStatus status = DatabaseController.getUpdatelifecycleStatus(sqlHelper);
				StringBuilder builder = new StringBuilder(" (");
				builder.append(getString(R.string.pref_version_update).toUpperCase());
				builder.append("!");
				if(status.getNewVersion() != null) {
					builder.append(" Version: ");
					builder.append(status.getNewVersion());
				}
				builder.append(")");
				final String text = version + builder.toString();
				pref.setSummary(text);
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Yes, no and neutral map to install, discard and cancel. Cancel only
						// closes the dialog.
						Dialog.yesNoNeutral(getActivity(), text, null, "Update installieren",
								"Update verwerfen", "Abbrechen", new YesNoNeutralDialogListener() {
									@Override
									public void onYes() {
										// All listener callbacks are empty, so the summary and
										// click handler stay as they are whatever the install
										// outcome.
										Request.maybeInstall(getActivity(), sqlHelper, false, new ApkInstallStrategy(), new MaybeInstallListener() {
											@Override
											public void confirmed() {
											}

											@Override
											public void notConfirmed() {
											}

											@Override
											public void notPossible() {
											}
										});
									}
									@Override
									public void onNo() {
										// Re-reads the status row at click time, then deletes the
										// downloaded file and clears the path and version fields
										// before saving. It then restores the plain version
										// summary and drops this click handler, so the entry stops
										// offering the update.
										UpdateLifecyleStatus status = DatabaseController.getUpdatelifecycleStatus(sqlHelper);
										File file = new File(status.getFilepath());
										if(file.exists()) {
											file.delete();
										}
										status.setFilepath(null);
										status.setNewVersionCode(null);
										status.setNewVersion(null);
										sqlHelper.update(status);
										pref.setSummary(version);
										pref.setOnPreferenceClickListener(null);
									}
									@Override
									public void onNeutral() {
									}
								});
						// Returning true marks the click as handled.
						return true;
					}
				});
			}
		}
	}
}
