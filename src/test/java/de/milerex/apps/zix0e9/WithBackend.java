package de.milerex.apps.zix0e9;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** A test of the app against the backend stand-in, which runs while each test does. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a fresh backend, so nothing one test holds or receives reaches the next.
        backend = TestHost.startBackend();
    }

    @After
    public void stopBackend() {
        // This stops whatever the field holds at the end, including a backend a test started in
        // place of the first.
        backend.stop();
    }
}
