/*
 * Tests how DatabaseExportHelper copies named databases into the app's external Downloads
 * directory, reports names it cannot find, then zips and uploads the copies to an
 * UploadServerStub. After an upload, whether accepted or refused, the exported copies are gone
 * from Downloads. Each test exports first and then calls the private upload method. That method
 * turns the asynchronous callback into one comparable string by pumping the Robolectric main
 * looper. setUp writes a SessionContext so the database file exists on disk before the export
 * reads it.
 */
package com.tormetra.android.pos.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.tormetra.android.session.pojo.SessionContext;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.stubs.upload.UploadServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Export of the app's database to the Downloads folder and its upload to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseExportHelperTest {

    private Context context;
    private UploadServerStub server;
    private DatabaseExportHelper helper;
    private File downloads;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // The insert and the close make sure the database file is there to be read in the first
        // test and copied by the export.
        WiSQLiteOpenHelper sqlHelper = SyncApp.getSqlHelper(context);
        sqlHelper.insert(new SessionContext());
        sqlHelper.close();
        // Port 0 lets the stub pick a free port, which getUrl hands to every upload.
        server = UploadServerStub.start(0, "7-k", "7-k");
        // This device name shows up in the uploaded zip name after the licence id, as in
        // "_7_geraet-1_databases.zip".
        helper = new DatabaseExportHelper(context, "geraet-1");
        // This is the app-specific external Downloads directory, which every upload must leave
        // empty.
        downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void exportAndUploadTheDatabase() throws Exception {
        // The bytes are read before the export so the zip entry can be compared with the database
        // exactly as it was.
        byte[] database = Files.readAllBytes(context.getDatabasePath(WiSQLiteOpenHelper.DATABASE_NAME).toPath());

        // "fehlt.db" does not exist, so it lands in the failed exports with a message while the
        // real database is exported.
        DatabaseExportHelper.ExportResult result = helper.exportDatabases(List.of(WiSQLiteOpenHelper.DATABASE_NAME, "fehlt.db"));

        assertEquals(List.of(new File(downloads, WiSQLiteOpenHelper.DATABASE_NAME)), result.getExportedFiles());
        assertEquals(List.of("fehlt.db: Datei nicht gefunden"), result.getFailedExports());
        // "1/1 []" means one of one file was uploaded with no failure messages, in the format
        // built by upload.
        assertEquals("1/1 []", upload(result.getExportedFiles(), "7", "k"));
        UploadServerStub.Upload upload = server.getUploads().get(0);
        assertTrue(upload.getFileName().endsWith("_7_geraet-1_databases.zip"));
        // The zip holds the database as an entry named after it, with identical content.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.getContent()))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals(WiSQLiteOpenHelper.DATABASE_NAME, entry.getName());
            assertArrayEquals(database, zip.readAllBytes());
        }
        assertEquals(0, downloads.list().length);
    }

    @Test
    public void refusedUploadIsReportedAndLeavesNoFiles() {
        List<File> files = helper.exportDatabases(List.of(WiSQLiteOpenHelper.DATABASE_NAME)).getExportedFiles();

        // With a wrong auth key the server answers 401, which comes back per zip file in
        // failedFiles rather than through onError; nothing is stored and the copies are still
        // removed.
        String outcome = upload(files, "7", "falsch");

        assertTrue(outcome, outcome.matches("0/1 \\[.*_databases\\.zip: Fehlercode: 401]"));
        assertTrue(server.getUploads().isEmpty());
        assertEquals(0, downloads.list().length);
    }

    @Test
    public void nothingIsSentWithoutFilesOrLicence() {
        List<File> files = helper.exportDatabases(List.of(WiSQLiteOpenHelper.DATABASE_NAME)).getExportedFiles();

        // An empty file list, and a null licence id or auth key, each end in onError before
        // anything reaches the server.
        assertEquals("Keine Dateien zum Hochladen", upload(List.of(), "7", "k"));
        assertEquals("Lizenz-Daten fehlen", upload(files, null, "k"));
        assertEquals("Lizenz-Daten fehlen", upload(files, "7", null));
        assertTrue(server.getUploads().isEmpty());
    }

    /** Uploads and waits on the main looper for the outcome: "success/total [errors]" or the error. */
    private String upload(List<File> files, String licenseId, String authKey) {
        // A one-element array lets the anonymous callback hand back its result.
        String[] outcome = new String[1];
        helper.uploadFiles(files, server.getUrl(), licenseId, authKey, new DatabaseExportHelper.UploadCallback() {
            @Override
            public void onComplete(int successCount, int totalFiles, List<String> failedFiles) {
                outcome[0] = successCount + "/" + totalFiles + " " + failedFiles;
            }

            @Override
            public void onError(String errorMessage) {
                outcome[0] = errorMessage;
            }
        });
        // If neither callback fires within ten seconds, null is returned and the caller's
        // assertion fails.
        long until = System.currentTimeMillis() + 10_000;
        while (outcome[0] == null && System.currentTimeMillis() < until) {
            // Robolectric runs main-looper messages only when idled, so the loop idles repeatedly
            // while yielding to the upload thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return outcome[0];
    }
}
