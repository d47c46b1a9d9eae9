/*
 * Adds and removes push tags through PushManager and checks what a fresh LunaMasAppContext reads
 * back, so the tags must be persisted and not only held in memory.
 */
package de.galdebex.android.lunamas.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.galdebex.android.lunamas.LunaMasAppContext;
import de.galdebex.android.lunamas.LunaMasConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push tags are kept in the library's property store, trimmed and without duplicates. */
@RunWith(RobolectricTestRunner.class)
public class PushTagsTest {

    @Test
    public void tagsAreStoredTrimmedOnceAndRemovedAgainAcrossStores() {
        LunaMasConfig config = LunaMasConfig.getInstance();
        // Starts from no stored list at all, which reads as null rather than an empty list.
        assertNull(config.getAppContext().getPropertyList("push_tags"));

        // " news" and "news " trim to the same tag and are stored once, so a single removeTag of
        // "news" leaves only "events".
        PushManager.addTag(config, " news");
        PushManager.addTag(config, "news ");
        PushManager.addTag(config, "events");
        PushManager.removeTag(config, "news");

        LunaMasAppContext reopened = new LunaMasAppContext(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("events"), reopened.getPropertyList("push_tags"));
    }
}
