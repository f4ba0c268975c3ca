/*
 * Builds the settings screen. It inflates the layout and makes its toolbar the action bar. On a
 * first creation only, it creates the preferences fragment from its class name through the
 * fragment factory and puts it into the settings container. If that class cannot be instantiated,
 * the error is logged and the screen shows only the toolbar.
 */
package com.tormetra.android.pos.view.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.wiegen.connect.R;

/**
 * The settings screen ("Einstellungen"): a toolbar and the preferences fragment of the wibase
 * module (version, licence, device uid, pending update).
 */
public class SettingActivity extends AppCompatActivity {

	private static final String LOGTAG = SettingActivity.class.getName();

	/** Named by class name: the fragment belongs to the login module. */
	static final String PREFERENCES_FRAGMENT = "com.tormetra.android.login.WiBasePreferencesFragement";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			try {
				// Creating the fragment by name through the factory means this module needs no
				// compile-time reference to its class. A missing or non-instantiable class
				// surfaces as Fragment.InstantiationException, which is caught below.
				Fragment fragment = getSupportFragmentManager().getFragmentFactory()
						.instantiate(getClassLoader(), PREFERENCES_FRAGMENT);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.settings_container, fragment)
						.commit();
			} catch (Fragment.InstantiationException e) {
				// The container stays empty until the preferences fragment is part of the app.
				WiLog.e(LOGTAG, "Einstellungen nicht vorhanden: " + PREFERENCES_FRAGMENT, e);
			}
		}
	}
}
