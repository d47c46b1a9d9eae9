/*
 * Wraps a JsonResult in the three result types that ApiCall callbacks receive, all reading the
 * JSON through the shared ResultBase.getJson.
 */
package de.galdebex.android.lunamas.response;

import org.json.JSONObject;

public class Responses {
	static class ResultBase {
		protected JsonResult result;
		
		public ResultBase(JsonResult result) {
			this.result = result;
		}
		
		public JSONObject getJson() {
			return result.json;
		}
	}
	
	public static class SuccessResponse extends ResultBase {
		public SuccessResponse(JsonResult result) {
			super(result);
		}
	}
	
	public static class ServerErrorResponse extends ResultBase {
		public ServerErrorResponse(JsonResult result) {
			super(result);
		}
		
		/**
		 * Prefers "message" over "error" and returns null when neither key exists, as with the
		 * empty object built for a null response.
		 */
		public String getMessage() {
			if(getJson().has("message")) {
				return getJson().optString("message");	
			} else if(getJson().has("error")) {
				return getJson().optString("error");
			} else {
				return null;
			}
		}
	}
	
	public static class ConnectionFailureResponse extends ResultBase {
		private Exception exception;

		public ConnectionFailureResponse(JsonResult result, Exception exception) {
			super(result);
			this.exception = exception;
		}

		public Exception getException() {
			return exception;
		}

		/**
		 * String.valueOf yields the text "null", not null, when no exception was given.
		 */
		public String getMessage() {
			return String.valueOf(exception);
		}
	}
}
