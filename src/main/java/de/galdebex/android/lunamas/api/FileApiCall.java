package de.galdebex.android.lunamas.api;

import java.io.File;
import java.util.HashMap;

/**
 * A call sent as multipart form data: the JSON body in the part "data" and one part per file.
 */
public abstract class FileApiCall extends ApiCall {

	/**
	 * An empty map still sends multipart form data, with only the "data" part.
	 */
	public HashMap<String, File> getFiles() {
		return new HashMap<>();
	}
}
