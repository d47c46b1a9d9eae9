/*
 * Drives the PDF module of the running app under Robolectric against the test backend, with the
 * download manager played through Robolectric's shadow. Setup registers a downloads content
 * provider and a PDF viewer activity; one test removes the viewer again. Each test opens the
 * module from the More menu, taps a document and then calls completeDownload. That method fetches
 * the requested URL over HTTP, writes the file to the request's destination, sets the status and
 * broadcasts completion. The resulting view or share intent is read from the chooser. Its content
 * URI is resolved back to a file through the FileProvider roots, and the file's bytes are compared
 * with the stub backend's copy.
 */
package de.milerex.apps.zix0e9.modules.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import de.galdebex.android.lunamas.util.DiskCache;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;
import de.milerex.apps.zix0e9.modules.MediaHost;
import de.milerex.apps.zix0e9.modules.pdf.fragment.PdfModuleFragment;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The PDF module: its list of documents, each downloaded, then opened or shared. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest extends WithBackend {

    /**
     * The Robolectric application; its package manager, download service and file directories are
     * the ones the app under test sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @Override
    public void startBackend() throws Exception {
        super.startBackend();
        // the device's download provider, and an app that shows PDF files
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        ComponentName viewer = new ComponentName("de.example.pdfviewer", "de.example.pdfviewer.ViewerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        // Implicit intents sent with startActivity only match filters that include
        // CATEGORY_DEFAULT, so without that category the viewer would not resolve for an
        // application/pdf VIEW intent.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
    }

    @After
    @Override
    public void stopBackend() {
        // Dismissed before the backend stops, so no loading indicator stays open into the next
        // test.
        LoadingIndicator.dismiss();
        super.stopBackend();
    }

    /**
     * Waits for "Mehr" so the main screen is built before the menu is used; with slowNetwork the
     * media backend is held before the module opens, so its cached list can be checked before the
     * download arrives.
     */
    private MainActivity openDocuments(boolean slowNetwork) throws Exception {
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        if (slowNetwork) {
            MediaHost.hold(backend);
        }
        TestHost.openFromMore(activity, "Dokumente");
        return activity;
    }

    @Test
    public void theDocumentsFromTheCacheThenTheDownloadOpenInAViewerOnceDownloadedThenFromTheCache() throws Exception {
        // A cached entry under a draft title, pointing at the same file value as the downloaded
        // "Satzung der Stadt".
        TestHost.cache("module-pdf", "[{\"title\":\"Satzung (Entwurf)\",\"type\":\"file\",\"value\":\"pdf-satzung\"}]");
        MainActivity activity = openDocuments(true);
        assertTrue(TestHost.shown(activity) instanceof PdfModuleFragment);
        assertTrue(TestHost.texts(activity).contains("Satzung (Entwurf)"));
        MediaHost.release(backend);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Haushaltsplan")));
        assertTrue(TestHost.texts(activity).contains("Satzung der Stadt"));
        assertFalse(TestHost.texts(activity).contains("Satzung (Entwurf)"));

        TestHost.tap(activity, "Satzung der Stadt");
        // With sharing left on, a tap first asks whether to open or share instead of downloading
        // right away.
        assertTrue(TestHost.texts(activity).contains("Möchtest du das PDF öffnen oder teilen?"));
        TestHost.tap(activity, "Öffnen");
        // The download request targets the backend's file URL for the entry's value.
        assertEquals(backend.fileUrl("pdf-satzung"), completeDownload().toString());

        Intent view = TestHost.chosen(activity, "PDF öffnen mit");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Without the read grant the viewer app could not open the FileProvider URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(stored("pdf-satzung.pdf"), read(view.getData()));

        // the second time it opens from the cache, without a download
        DiskCache cache = DiskCache.getInstance(TitanApp.getInstance().getLunamas(), app);
        // Waits until the file is cached under its value with the extension pdf; only then can the
        // second open be served without a download.
        assertTrue(TestHost.waitFor(() -> cache.exists("pdf-satzung", "pdf")));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        TestHost.tap(activity, "Satzung der Stadt");
        TestHost.tap(activity, "Öffnen");
        view = TestHost.chosen(activity, "PDF öffnen mit");
        // The count is still 1 from the first open, so the second open made no new download
        // request.
        assertEquals(1, downloads.getRequestCount());
        assertArrayEquals(stored("pdf-satzung.pdf"), read(view.getData()));
    }

    @Test
    public void sharingDownloadsTheDocumentOfItsUrlAndHandsItToAShareTarget() throws Exception {
        MainActivity activity = openDocuments(false);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Abfallkalender 2025")));

        TestHost.tap(activity, "Abfallkalender 2025");
        TestHost.tap(activity, "Teilen");
        assertEquals(backend.fileUrl("pdf-abfall"), completeDownload().toString());

        Intent send = TestHost.chosen(activity, "Teilen mit …");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The shared stream is a FileProvider URI, resolved and compared byte for byte with the
        // backend's stub file.
        assertArrayEquals(stored("pdf-abfall.pdf"), read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void aDocumentMissingOnTheServerEndsInTheDownloadError() throws Exception {
        MainActivity activity = openDocuments(false);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Haushaltsplan")));

        TestHost.tap(activity, "Haushaltsplan");
        TestHost.tap(activity, "Öffnen");
        // The backend has no file for this entry, so completeDownload gets a non-200 code and
        // marks the request failed.
        completeDownload();

        assertEquals("Datei konnte nicht heruntergeladen werden. Bitte versuchen Sie es später erneut!", ShadowToast.getTextOfLatestToast());
        // After the failure there is neither a dialog left open nor a started activity, only the
        // toast.
        assertNull(TestHost.dialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a later download that succeeds opens without a second error
        TestHost.tap(activity, "Satzung der Stadt");
        TestHost.tap(activity, "Öffnen");
        completeDownload();
        assertEquals(Intent.ACTION_VIEW, TestHost.chosen(activity, "PDF öffnen mit").getAction());
        // Exactly one toast, the failure's, so the later successful download did not show an
        // error.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutSharingATapOpensTheDocumentAndWithoutAPdfAppOrAStoreTheInstallButtonDoesNothing() throws Exception {
        // sharing off, and a header image that is no object: a list without header row
        ContentHost.configWith(backend, "module-pdf", "meta", new JSONObject().put("sharing", false).put("header_image", "pdf-header"));
        // a device without a PDF app and without a store app
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("de.example.pdfviewer", "de.example.pdfviewer.ViewerActivity"));
        // With checkActivities on, Robolectric makes startActivity throw ActivityNotFoundException
        // when nothing resolves, so the install button is checked against a device where no
        // activity matches.
        shadowOf(app).checkActivities(true);
        MainActivity activity = openDocuments(false);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Satzung der Stadt")));

        TestHost.tap(activity, "Satzung der Stadt");
        // With sharing off, the tap goes straight to the download without the open-or-share
        // question.
        assertFalse(TestHost.texts(activity).contains("Möchtest du das PDF öffnen oder teilen?"));
        completeDownload();
        assertTrue(TestHost.texts(activity).contains("Keine PDF-App gefunden"));
        TestHost.tap(activity, "Installieren");
        // Tapping the install button leaves no dialog behind even though nothing can handle it.
        assertNull(TestHost.dialog());
    }

    /**
     * Does the device's part for the app's latest download: fetches its URL, puts the file where
     * the request asked, marks the download done (or failed) and announces it. Returns the URL.
     */
    private Uri completeDownload() throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The latest request's id is taken as the request count minus one: after a second request
        // the lookup uses id 1.
        long id = downloads.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // Only 200 counts as success; any other code, such as for a file missing on the backend,
        // writes nothing and marks the request failed.
        if (connection.getResponseCode() == 200) {
            File file = new File(request.getDestination().getPath());
            // The destination's directory may not exist yet, so it is created before the write.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.write(file.toPath(), IOUtils.toByteArray(in));
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        // The broadcast carries the id, so the app's completion receiver can tell which of its
        // downloads finished.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Running the main looper until idle delivers the broadcast and any work it posts before
        // the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return request.getUri();
    }

    /** The file behind the app's FileProvider URI, by the roots of res/xml/file_paths.xml. */
    private byte[] read(Uri uri) throws Exception {
        // The first path segment names the FileProvider root: files_external maps to the external
        // files directory and every other name maps to the internal files directory.
        File root = uri.getPathSegments().get(0).equals("files_external") ? app.getExternalFilesDir(null) : app.getFilesDir();
        // Strips the leading slash, the root name and the slash after it, which is the name length
        // plus 2: for /files_external/a.pdf, 14 plus 2 is 16 characters, leaving a.pdf.
        File file = new File(root, uri.getPath().substring(uri.getPathSegments().get(0).length() + 2));
        // Checks that FileProvider under the app's authority gives back the same URI for the
        // resolved file, so a wrong root or path fails here instead of reading another file.
        assertEquals(uri, FileProvider.getUriForFile(app, "de.milerex.apps.zix0e9.provider", file));
        return Files.readAllBytes(file.toPath());
    }

    private byte[] stored(String name) throws Exception {
        // The backend's stub copy, read by a path relative to the test's working directory.
        return Files.readAllBytes(Paths.get("stubs/backend/data/files", name));
    }

    /** The device's download provider: where each completed download's file is. */
    public static class DownloadsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = shadowOf(manager).getRequest(Long.parseLong(uri.getLastPathSegment()));
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {shadowOf(request).getDestination().getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing: no type, no inserted row and zero rows deleted
            // or updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
