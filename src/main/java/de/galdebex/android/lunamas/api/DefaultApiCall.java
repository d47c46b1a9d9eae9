package de.galdebex.android.lunamas.api;

/**
 * A call to the app's default endpoint, which answers with the modules its body names.
 */
public class DefaultApiCall extends ApiCall {

	@Override
	public String getRoute() {
		// Appended to the base URL, which has no trailing slash, so the route starts with "/".
		return "/api/v1.0/mobile/apptitan/app/Default.json";
	}
}
