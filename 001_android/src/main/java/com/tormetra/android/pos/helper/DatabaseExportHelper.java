/*
 * Copies named app databases into the app-specific external Downloads directory and can send a set
 * of files to a server as one ZIP archive. exportDatabases copies each database, asks the media
 * scanner to index the copy and collects copied files and per-name errors in an ExportResult. That
 * result's File list matches what uploadFiles takes. uploadFiles checks its input, builds a
 * Basic-auth header, zips the files and pushes the archive through UploadUtils. An UploadTracker
 * expecting one result forwards the outcome to a wrapping callback, which deletes the archive, and
 * on completion the source files too, before informing the caller.
 */
package com.tormetra.android.pos.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import com.tormetra.android.common.util.DatetimeUtils;
import com.tormetra.android.util.UploadUtils;

import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import retrofit2.Response;

public class DatabaseExportHelper {

    /**
     * Used for database paths, the Downloads directory, media scanning and the upload call.
     */
    private final Context context;
    private final String deviceUID;

    public DatabaseExportHelper(Context context, String deviceUID) {
        this.context = context;
        this.deviceUID = deviceUID;
    }

    /**
     * Exportiert mehrere Datenbankdateien in den Downloads-Ordner
     *
     * @param databaseNames Liste der Datenbanknamen (Dateinamen)
     * @return ExportResult Objekt mit Informationen über Erfolg/Misserfolg
     */
    public ExportResult exportDatabases(List<String> databaseNames) {
        List<File> exportedFiles = new ArrayList<>();
        List<String> failedExports = new ArrayList<>();

        File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // Each name is handled on its own: a missing file or a copy error adds an entry of the
        // form "name: reason" and the loop goes on. An empty input gives an ExportResult with both
        // lists empty.
        for (String databaseName : databaseNames) {
            File originalDatabase = context.getDatabasePath(databaseName);
            // A file of the same name already in Downloads is truncated and overwritten by the
            // copy.
            File exportFile = new File(downloadsDir, databaseName);

            if (originalDatabase.exists()) {
                try {
                    copyDatabaseFile(originalDatabase, exportFile);
                    registerFileWithMediaScanner(exportFile);
                    exportedFiles.add(exportFile);
                } catch (IOException e) {
                    failedExports.add(databaseName + ": " + e.getMessage());
                }
            } else {
                failedExports.add(databaseName + ": Datei nicht gefunden");
            }
        }

        return new ExportResult(exportedFiles, failedExports);
    }

    /**
     * Lädt mehrere Datenbankdateien als ZIP zum Server hoch
     *
     * @param files Liste der zu komprimierenden Dateien
     * @param uploadUrl Upload-URL
     * @param licenseId Lizenz-ID
     * @param authKey Autorisierungsschlüssel
     * @param callback Callback für Erfolg/Misserfolg
     */
    public void uploadFiles(List<File> files, String uploadUrl, String licenseId, String authKey,
                            UploadCallback callback) {

        // The checks run before anything is written, with the empty-list check first. Either
        // failure ends in onError, and onComplete is not called.
        if (files == null || files.isEmpty()) {
            callback.onError("Keine Dateien zum Hochladen");
            return;
        }

        if (licenseId == null || authKey == null) {
            callback.onError("Lizenz-Daten fehlen");
            return;
        }

        // The user part and the password part are both licenseId-authKey. For licenseId "7" and
        // authKey "ab", the encoded text is "7-ab:7-ab".
        String auth = Base64.encodeToString((licenseId + "-" + authKey + ":" + licenseId + "-" + authKey).getBytes(), Base64.NO_WRAP);

        try {
            // ZIP-Datei mit allen Datenbanken erstellen
            String timestamp = DatetimeUtils.getNowFormatted("yyyy-MM-dd_HH:mm:ss");
            // With licenseId "7" and deviceUID "D1", the name is the timestamp followed by
            // "_7_D1_databases.zip".
            String zipFileName = timestamp + "_" + licenseId + "_" + deviceUID + "_databases.zip";
            File zipFile = zipDatabases(files, zipFileName);

            // ZIP-Datei hochladen (nicht die einzelnen Datenbankdateien!)
            UploadTracker tracker = new UploadTracker(1, new UploadCallback() {
                @Override
                public void onComplete(int successCount, int totalCount, List<String> errors) {
                    // After a successful upload, cleanupFiles has already removed the archive, so
                    // this delete has no effect. The source files are deleted whether the upload
                    // succeeded or failed.
                    zipFile.delete(); // ZIP auch nach einem Fehler aufräumen
                    // Exportierte Datenbankdateien nach dem Upload aufräumen
                    for (File file : files) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    callback.onComplete(successCount, totalCount, errors);
                }

                @Override
                public void onError(String error) {
                    // ZIP-Datei bei Fehler aufräumen
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    callback.onError(error);
                }
            });

            uploadSingleZipFile(zipFile, uploadUrl, auth, tracker);

        } catch (IOException e) {
            callback.onError("Fehler beim Erstellen des ZIP: " + e.getMessage());
        }
    }

    /**
     * Kopiert eine Datenbankdatei
     */
    private void copyDatabaseFile(File source, File destination) throws IOException {
        // Both streams go through Sentry's instrumented wrappers. Try-with-resources closes both
        // channels even when the transfer throws.
        try (FileChannel src = SentryFileInputStream.Factory.create(new FileInputStream(source), source).getChannel();
             FileChannel dst = SentryFileOutputStream.Factory.create(new FileOutputStream(destination), destination).getChannel()) {
            // Copies from position 0 as many bytes as the source reports when the copy starts.
            dst.transferFrom(src, 0, src.size());
        }
    }

    /**
     * Registriert eine Datei beim MediaScanner
     */
    private void registerFileWithMediaScanner(File file) {
        // With null MIME types and no listener, the scan is only requested; its result is neither
        // awaited nor reported.
        MediaScannerConnection.scanFile(context,
                new String[]{file.getAbsolutePath()},
                null, null);
    }

    /**
     * Lädt eine einzelne ZIP-Datei hoch
     */
    private void uploadSingleZipFile(File zipFile, String uploadUrl, String auth, UploadTracker tracker) {
        // The outcome arrives later through UploadUtils.Callback and is passed on to the tracker.
        UploadUtils.pushToServer(context, uploadUrl, zipFile.getPath(), zipFile.getName(), "Basic " + auth, new UploadUtils.Callback() {
            @Override
            public void onSuccess(Object response, File file) {
                // Only a Retrofit Response is evaluated. isSuccessful means an HTTP status from
                // 200 to 299, in which case the file handed back and the archive are deleted
                // before the success is counted.
                if (response instanceof Response) {
                    Response<?> httpResponse = ((Response<?>) response);
                    if (httpResponse.isSuccessful()) {
                        cleanupFiles(file, zipFile);
                        tracker.onFileSuccess();
                    } else {
                        // A non-2xx status is recorded as, for example, "x.zip: Fehlercode: 500".
                        tracker.onFileFailure(zipFile.getName(), "Fehlercode: " + httpResponse.code());
                    }
                }
            }

            @Override
            public void onError(Object errorResponse) {
                String errorMessage = "Unbekannter Fehler";
                if (errorResponse instanceof Exception) {
                    errorMessage = ((Exception) errorResponse).getMessage();
                }
                tracker.onFileFailure(zipFile.getName(), errorMessage);
            }
        });
    }

    /**
     * Bereinigt temporäre und exportierte Dateien
     */
    private void cleanupFiles(File tempFile, File originalFile) {
        // Either argument may be null or already deleted; each is deleted only if it still exists.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        if (originalFile != null && originalFile.exists()) {
            originalFile.delete();
        }
    }

    private File zipDatabases(List<File> files, String zipFileName) throws IOException {
        File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File zipFile = new File(downloadsDir, zipFileName);

        // Resources close in reverse order, so the ZipOutputStream finishes the archive before the
        // file stream is closed.
        try (FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(zipFile), zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            for (File sourceFile : files) {
                try (FileInputStream fis = SentryFileInputStream.Factory.create(new FileInputStream(sourceFile), sourceFile)) {
                    // Entries use only the file name, without directories. Two inputs with the
                    // same name make ZipOutputStream throw a ZipException, which uploadFiles
                    // reports through onError.
                    ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
                    zos.putNextEntry(zipEntry);

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }

                    zos.closeEntry();
                }
            }
        }

        return zipFile;
    }

    /**
     * Ergebnis-Klasse für den Datenbankexport
     */
    public static class ExportResult {
        /**
         * The lists are kept as passed in, so the getters return the very lists that
         * exportDatabases built.
         */
        private final List<File> exportedFiles;
        private final List<String> failedExports;

        public ExportResult(List<File> exportedFiles, List<String> failedExports) {
            this.exportedFiles = exportedFiles;
            this.failedExports = failedExports;
        }

        public List<File> getExportedFiles() { return exportedFiles; }
        public List<String> getFailedExports() { return failedExports; }
        public boolean hasExportedFiles() { return !exportedFiles.isEmpty(); }
        public boolean hasFailures() { return !failedExports.isEmpty(); }
    }

    /**
     * Callback-Interface für den Upload-Prozess
     */
    public interface UploadCallback {
        /**
         * Each failure entry has the form "fileName: error".
         */
        void onComplete(int successCount, int totalFiles, List<String> failedFiles);
        void onError(String errorMessage);
    }

    /**
     * Helper-Klasse zum Verfolgen des Upload-Status mehrerer Dateien
     */
    private static class UploadTracker {
        private final AtomicInteger successCount = new AtomicInteger(0);
        private final List<String> failedFiles = new ArrayList<>();
        private final AtomicInteger totalFiles;
        private final UploadCallback callback;

        UploadTracker(int totalFiles, UploadCallback callback) {
            this.totalFiles = new AtomicInteger(totalFiles);
            this.callback = callback;
        }

        /**
         * Both report methods are synchronized, so the counter and the plain ArrayList change
         * under one lock and checkCompletion runs inside it.
         */
        synchronized void onFileSuccess() {
            successCount.incrementAndGet();
            checkCompletion();
        }

        synchronized void onFileFailure(String fileName, String error) {
            failedFiles.add(fileName + ": " + error);
            checkCompletion();
        }

        private void checkCompletion() {
            // Completion fires only when the number of reports equals the total exactly. With a
            // total of 1, one failure gives onComplete(0, 1, ["x.zip: ..."]). Any later report
            // goes past the total and fires nothing.
            int completed = successCount.get() + failedFiles.size();
            if (completed == totalFiles.get()) {
                callback.onComplete(successCount.get(), totalFiles.get(), failedFiles);
            }
        }
    }

}
