/*
 * Sends ModulesCall requests through the library's request queue to the test backend and checks
 * which callback each one ends in. A JSON answer reaches onSuccess. An answer the backend marks
 * unsuccessful reaches onServerError with its message. A stopped backend reaches
 * onConnectionFailure. send blocks until a callback has set outcome, so each test reads its
 * results only afterwards.
 */
package de.galdebex.android.lunamas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.response.Responses;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** The request sender posts an ApiCall and hands its outcome to the matching callback. */
@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest extends WithBackend {

    /** Asks the backend for a module and records which callback it ended in. */
    static class ModulesCall extends DefaultApiCall {
        private final String module;
        /**
         * Null until a callback runs; send waits for it to become non-null.
         */
        String outcome;
        /**
         * Set only by onSuccess and onConnectionFailure; it stays null after a server error.
         */
        JSONObject json;

        ModulesCall(String module) {
            this.module = module;
        }

        @Override
        public JSONObject getParams() {
            // JSONObject.put declares a checked JSONException that getParams cannot throw, so it
            // is rethrown unchecked.
            try {
                return new JSONObject().put("modules", new JSONObject().put("value", module));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onSuccess(Responses.SuccessResponse response) {
            outcome = "success";
            json = response.getJson();
        }

        @Override
        public void onServerError(Responses.ServerErrorResponse response) {
            outcome = "server error: " + response.getMessage();
        }

        @Override
        public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
            outcome = "connection failure";
            json = response.getJson();
        }
    }

    private ModulesCall send(ModulesCall call) throws InterruptedException {
        LunaMasConfig.getInstance().getRequestQueue().add(call);
        // Fails the test if no callback arrives within the time waitFor allows, instead of
        // hanging.
        assertTrue(TestHost.waitFor(() -> call.outcome != null));
        return call;
    }

    @Test
    public void aJsonBodyGoesToOnSuccessWithTheAppsHeaders() throws Exception {
        ModulesCall call = send(new ModulesCall("config"));

        assertEquals("success", call.outcome);
        assertTrue(call.json.getJSONObject("config").has("tabs"));
        // The backend records every request it receives; index 0 is this test's only request.
        Backend.Request received = backend.received.get(0);
        assertEquals("config", received.params.getJSONObject("modules").getString("value"));
        assertEquals("android", received.headers.get("x-lunamas-device-platform"));
        assertEquals("5C3F1A2B-9D8E-7F60-0000-000000000000", received.deviceId());
    }

    @Test
    public void successFalseGoesToOnServerErrorWithTheMessage() throws Exception {
        // The backend answers the "weather" module with success false and the message "unknown
        // module".
        assertEquals("server error: unknown module", send(new ModulesCall("weather")).outcome);
    }

    @Test
    public void noServerGoesToOnConnectionFailure() throws Exception {
        // With the backend down, the failure response still carries JSON, which has success set to
        // false.
        backend.stop();

        ModulesCall call = send(new ModulesCall("config"));

        assertEquals("connection failure", call.outcome);
        assertEquals(false, call.json.getBoolean("success"));
    }
}
