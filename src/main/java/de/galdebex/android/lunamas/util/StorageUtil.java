package de.galdebex.android.lunamas.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class StorageUtil {
	private final static String TAG = StorageUtil.class.getSimpleName();

	private StorageUtil() {
	}

	/**
	 * Gets the base directory for files. If external memory is mounted and
	 * available then its public external storage files directory will be
	 * returned, otherwise internal files directory will be returned
	 * 
	 * @see Context#getFilesDir()
	 * @see #isExternalStorageMounted()
	 * @see #getExternalFilesDir(Context)
	 * 
	 * @param context
	 *            Application context
	 * @return {@link File} object
	 */
	public static File getFilesDirectory(Context context) {
		File appFilesDir = null;
		if (isExternalStorageMounted()) {
			appFilesDir = getExternalFilesDir(context);
		}

		if (appFilesDir == null) {
			appFilesDir = getInternalFilesDir(context);
		}

		return appFilesDir;
	}

	/**
	 * Gets the base directory for cache files. If external memory is mounted
	 * and available then its public external storage cache files directory will
	 * be returned, otherwise internal cache files directory will be returned
	 * 
	 * @see Context#getCacheDir()
	 * @see #isExternalStorageMounted()
	 * @see #getExternalCacheDir(Context)
	 * 
	 * @param context
	 *            Application context
	 * @return {@link File} object
	 */
	public static File getCacheDirectory(Context context) {
		File appCacheDir = null;
		if (isExternalStorageMounted()) {
			appCacheDir = getExternalCacheDir(context);
		}

		if (appCacheDir == null) {
			appCacheDir = getInternalCacheDir(context);
		}

		return appCacheDir;
	}

	/**
	 * Gets app's files dir on external storage. Difference betwwen returned
	 * directory and {@link Context#getExternalFilesDir(String)} is that this
	 * method is compatible with API 7, 8. <br />
	 * <br />
	 * 
	 * 
	 * <b>NOTE:</b> It's preferable don't call this method directly and use
	 * {@link #getFilesDirectory(Context)} instead.
	 * 
	 * @param context
	 *            Application context
	 * @return External storage app's files dir or null if external storage is
	 *         not mounted
	 */
	@SuppressLint("NewApi")
	private static File getExternalFilesDir(Context context) {
		File outputDir;

		// Before API 8 there is no Context.getExternalFilesDir, so the standard Android/data path
		// is built by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			outputDir = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ "/Android/data/" + context.getPackageName()
							+ "/files/");
			if (!outputDir.exists()) {
				if (!outputDir.mkdirs()) {
					Log.w(TAG, "Unable to create external files directory");
					// Returning null here makes getFilesDirectory() fall back to internal storage.
					outputDir = null;
				}
			}
		} else {
			// The platform method may also return null, which triggers the same fallback.
			outputDir = context.getExternalFilesDir(null);
		}

		return outputDir;
	}

	/**
	 * Gets app's cache dir on external storage. Difference betwwen returned
	 * directory and {@link Context#getExternalCacheDir()} is that this method
	 * is compatible with API 7, 8. <br />
	 * <br />
	 * 
	 * <b>NOTE:</b> It's preferable don't call this method directly and use
	 * {@link #getCacheDirectory(Context)} instead.
	 * 
	 * @param context
	 *            Application context
	 * @return External storage app's cache dir or null if external storage is
	 *         not mounted
	 */
	@SuppressLint("NewApi")
	private static File getExternalCacheDir(Context context) {
		File outputDir;

		// Same pre-API-8 path construction as for files, under "cache" instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			outputDir = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ "/Android/data/" + context.getPackageName()
							+ "/cache/");
			if (!outputDir.exists()) {
				if (!outputDir.mkdirs()) {
					Log.w(TAG, "Unable to create external cache directory");
					outputDir = null;
				}
			}
		} else {
			outputDir = context.getExternalCacheDir();
		}

		return outputDir;
	}

	/**
	 * Gets app's files dir on internal storage.
	 * 
	 * @see Context#getFilesDir()
	 * 
	 * @param context
	 *            Application context
	 * @return File object
	 */
	private static File getInternalFilesDir(Context context) {
		return context.getFilesDir();
	}

	/**
	 * Returns internal cache app's directory
	 * 
	 * @param context
	 *            Application context
	 * @return {@link File} object
	 */
	private static File getInternalCacheDir(Context context) {
		return context.getCacheDir();
	}

	/**
	 * Checks does external storage mounted or not
	 * 
	 * @return true if mounted
	 */
	public static boolean isExternalStorageMounted() {
		return android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static void copyFile(File sourceFile, File destFile)
			throws IOException {
		FileUtils.copyFile(sourceFile, destFile);
	}
}
