/*
 * Checks that FileDownloader reports a download as not started when it is given an ftp address.
 */
package de.galdebex.android.lunamas;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileDownloader hands a download to the DownloadManager, which refuses what it cannot fetch. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void aUrlTheDownloadManagerRefusesIsNotStarted() {
        // Each setter returns the downloader, so the chain ends in start, which returns a map of
        // result values.
        Map<String, String> result = new FileDownloader().setConfig(LunaMasConfig.getInstance()).setContext(RuntimeEnvironment.getApplication())
                .setSourceUrl("ftp://127.0.0.1/doc.pdf").setFileId("doc").setFileType("pdf").setTitle("Satzung").start();

        // The flag is stored as the string "false", not as a Boolean.
        assertEquals("false", result.get("download_started"));
    }
}
