/*
 * Decides from the stored update status whether the downloaded APK may be installed, then hands it
 * to the install strategy. Each outcome is reported to a MaybeInstallListener. maybeInstall runs
 * isInstallable first, so once past that check the status it rereads has a file path that existed
 * when checked. With askUser, both the listener call and the install wait for the user's answer in
 * a yes/no dialog.
 */
package com.tormetra.android.update;

import android.content.Context;

import com.tormetra.android.common.gui.Dialog;
import com.tormetra.android.common.gui.YesNoDialogListener;
import com.tormetra.android.common.util.ContextUtils;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.update.pojo.UpdateLifecyleStatus;
import com.tormetra.android.update.strategy.impl.ApkInstallStrategy;
import com.tormetra.android.update.strategy.listener.MaybeInstallListener;

import java.io.File;

/**
 * Whether a downloaded update can be installed, and its install.
 */
public final class Request {

    private Request() {
    }

    /**
     * True when the stored status names a downloaded APK that exists and brings a newer version
     * code than the installed app's.
     */
    public static boolean isInstallable(Context context, WiSQLiteOpenHelper sqlHelper) {
        UpdateLifecyleStatus status = DatabaseController.getUpdatelifecycleStatus(sqlHelper);
        // The checks run in order and stop at the first false, so the path is never used while
        // null. Example: a stored code of 42 against an installed version of 41 gives true; 41
        // against 41 gives false.
        return status != null
                && status.getFilepath() != null
                && new File(status.getFilepath()).exists()
                && status.getNewVersionCode() != null
                && status.getNewVersionCode() > ContextUtils.getVersion(context);
    }

    /**
     * Installs the downloaded update through the strategy if it is installable; with askUser the
     * user is asked first.
     */
    public static void maybeInstall(final Context context, WiSQLiteOpenHelper sqlHelper, boolean askUser,
                                    final ApkInstallStrategy strategy, final MaybeInstallListener listener) {
        if (!isInstallable(context, sqlHelper)) {
            // Nothing is asked of the user when nothing can be installed.
            listener.notPossible();
            return;
        }
        // Read again, because isInstallable only answers true or false and does not hand the
        // status out.
        UpdateLifecyleStatus status = DatabaseController.getUpdatelifecycleStatus(sqlHelper);
        final File apk = new File(status.getFilepath());
        if (askUser) {
            String title = "Update installieren?";
            // Without a stored version name, the message passed to the dialog is null.
            String message = status.getNewVersion() != null ? "Version " + status.getNewVersion() : null;
            Dialog.yesNo(context, title, message, new YesNoDialogListener() {
                @Override
                public void onYes() {
                    // The listener hears confirmed before the installer starts, so it is told even
                    // if install then throws.
                    listener.confirmed();
                    strategy.install(context, apk);
                }

                @Override
                public void onNo() {
                    listener.notConfirmed();
                }
            });
        } else {
            // Same order as in the dialog path: confirmed is called first, then install.
            listener.confirmed();
            strategy.install(context, apk);
        }
    }
}
