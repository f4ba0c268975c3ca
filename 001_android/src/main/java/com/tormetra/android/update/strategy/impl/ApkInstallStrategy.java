/*
 * Builds a content URI for the APK through FileProvider, under the authority made of the package
 * name plus ".fileprovider". It then starts an ACTION_VIEW intent for that URI with the APK MIME
 * type.
 */
package com.tormetra.android.update.strategy.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Installs an update by handing its APK to the system's package installer, which asks the user.
 * The file is shared through the app's FileProvider (manifest, res/xml/update_paths.xml).
 */
public class ApkInstallStrategy {

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public void install(Context context, File apk) {
        // The authority must match the provider declared in the manifest. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
