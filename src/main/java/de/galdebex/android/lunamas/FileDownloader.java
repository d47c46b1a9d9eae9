/*
 * Collects download parameters through chained setters; start() then builds a DownloadManager
 * request from them, enqueues it and keeps the manager, request and id for the getters. The
 * setters have to run before start(), which reads every field at once. Context and config are
 * required and the receiver is optional. getFilePath separately turns the URI of a finished
 * download into a file path.
 */
package de.galdebex.android.lunamas;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a file through the system DownloadManager into the export folder of the config; the
 * receiver hears ACTION_DOWNLOAD_COMPLETE and unregisters itself.
 */
public class FileDownloader {
	private LunaMasConfig config;
	private Context context;
	private String sourceUrl;
	private String fileId;
	private String fileType;
	private String title;
	private String description;
	private int visibility;
	private BroadcastReceiver receiver;
	private DownloadManager downloadManager;
	private DownloadManager.Request request;
	/**
	 * Holds the id from the last successful enqueue. It is 0 before start() runs, just as the
	 * manager and request are still null then.
	 */
	private long downloadId;

	public FileDownloader setConfig(LunaMasConfig config) {
		this.config = config;
		return this;
	}

	public FileDownloader setContext(Context context) {
		this.context = context;
		return this;
	}

	public FileDownloader setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
		return this;
	}

	public FileDownloader setFileId(String fileId) {
		this.fileId = fileId;
		return this;
	}

	public FileDownloader setFileType(String fileType) {
		this.fileType = fileType;
		return this;
	}

	public FileDownloader setTitle(String title) {
		this.title = title;
		return this;
	}

	public FileDownloader setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * One of DownloadManager.Request's VISIBILITY_ values.
	 */
	public FileDownloader setVisibility(int visibility) {
		this.visibility = visibility;
		return this;
	}

	public FileDownloader setReceiver(BroadcastReceiver receiver) {
		this.receiver = receiver;
		return this;
	}

	/**
	 * Enqueues the download; "download_started" is "true" when it was handed to the DownloadManager.
	 */
	public Map<String, String> start() {
		Map<String, String> result = new HashMap<>();
		try {
			// Any RuntimeException in this block ends in "download_started" = "false". Examples
			// are a NullPointerException from an unset context or config, or an
			// IllegalArgumentException from a URL the DownloadManager rejects.
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			request = new DownloadManager.Request(Uri.parse(sourceUrl));
			request.setTitle(title);
			request.setDescription(description);
			request.setNotificationVisibility(visibility);
			// The file goes to the app's external files directory, with the share folder as the
			// type directory and the name built from id and extension: fileId "42" and fileType
			// "pdf" give "42.pdf".
			request.setDestinationInExternalFilesDir(context, config.getShareFolder(), fileId + "." + fileType);
			downloadId = downloadManager.enqueue(request);
			// The receiver is registered only after enqueue has returned, so a failed start leaves
			// nothing registered.
			if (receiver != null) {
				context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
			result.put("download_started", "true");
		} catch (RuntimeException e) {
			result.put("download_started", "false");
		}
		return result;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public DownloadManager.Request getRequest() {
		return request;
	}

	/**
	 * The file system path of a downloaded file's URI: its data column for content URIs, else its
	 * path.
	 */
	public String getFilePath(Context context, Uri uri) {
		if ("content".equals(uri.getScheme())) {
			// Only content URIs are queried. A null cursor or an empty result falls through to the
			// URI's own path, and the finally closes the cursor even on the early return.
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}
}
