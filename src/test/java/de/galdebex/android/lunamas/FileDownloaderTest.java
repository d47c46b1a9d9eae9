package de.galdebex.android.lunamas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** FileDownloader hands a download to the DownloadManager and listens for its completion. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private int completions;

    private FileDownloader downloader(String url) {
        return new FileDownloader().setConfig(LunaMasConfig.getInstance()).setContext(app).setSourceUrl(url)
                .setFileId("doc").setFileType("pdf").setTitle("Satzung").setDescription("Satzung")
                .setVisibility(0).setReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        completions++;
                    }
                });
    }

    @Test
    public void startEnqueuesTheDownloadAndHearsItsCompletion() {
        FileDownloader downloader = downloader("http://127.0.0.1:8642/fileproxy/doc?auth_token=x");

        Map<String, String> result = downloader.start();

        assertEquals("true", result.get("download_started"));
        ShadowDownloadManager.ShadowRequest request = shadowOf(
                shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(downloader.getDownloadId()));
        assertEquals("http://127.0.0.1:8642/fileproxy/doc?auth_token=x", request.getUri().toString());
        assertEquals("Satzung", request.getTitle());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, completions);
    }

    @Test
    public void aUrlTheDownloadManagerRefusesIsNotStarted() {
        Map<String, String> result = downloader("ftp://127.0.0.1/doc.pdf").start();

        assertEquals("false", result.get("download_started"));
    }
}
