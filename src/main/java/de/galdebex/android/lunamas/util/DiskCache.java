/*
 * Singleton that writes byte arrays to files in a named subfolder of the app cache directory on a
 * thread pool, and hands them back as File objects. Every method builds the name as filename + "."
 * + extension, so store, getFile, exists and exportFile address the same file. exportFile copies a
 * cached file into a share folder under the files directory. Base directories come from
 * StorageUtil, and folder names come from LunaMasConfig.
 */
package de.galdebex.android.lunamas.util;

import android.content.Context;
import android.util.Log;

import de.galdebex.android.lunamas.LunaMasConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class DiskCache {

	public static DiskCache instance = null;
	private File cacheDir;
	private File fileDir;
	private LunaMasConfig app;
	private ExecutorService executor;

	/**
	 * The arguments matter only on the first call; later calls return the existing instance and
	 * ignore them.
	 */
	public static DiskCache getInstance(LunaMasConfig client, Context context) {
		if (instance == null) {
			instance = new DiskCache(client, context);
		}
		return instance;
	}

	private DiskCache(LunaMasConfig client, Context context) {
		cacheDir = StorageUtil.getCacheDirectory(context);
		fileDir = StorageUtil.getFilesDirectory(context);
		app = client;
		// Up to five writes run at once, so two stores of the same name can finish in either
		// order.
		executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * Returns before the bytes are on disk, so exists() or getFile() right after may not see the
	 * file yet.
	 */
	public synchronized void store(String filename, String extension,
			byte[] bs) {
		String filenameWithExt = filename + "." + extension;

		writeAsync(filenameWithExt, getAppDirectory(), bs);
	}

	private synchronized void writeAsync(String filenameWithExt, File dir,
			byte[] bs) {
		FileWriteTask fwt = new FileWriteTask(bs, dir, filenameWithExt);
		executor.submit(fwt);
	}

	/**
	 * Only builds the path; the file may not exist yet, for example while its write is still
	 * queued.
	 */
	public File getFile(String filename, String extension) {
		String filenameWithExt = filename + "." + extension;

		return new File(getAppDirectory(), filenameWithExt);
	}

	synchronized public boolean exists(String filename, String extension) {
		String filenameWithExt = filename + "." + extension;

		return new File(getAppDirectory(), filenameWithExt).exists();
	}

	/**
	 * Resolves the folder and creates it on every call, so a deleted folder is recreated on the
	 * next access.
	 */
	private File getAppDirectory() {
		return getOrCreateDir(app.getCacheFolder());
	}

	public File exportFile(String filename, String extension) throws IOException {
		File originalFile = getFile(filename, extension);
		File targetFile = new File(getSharedDirectory(), filename + "."
				+ extension);

		// Overwrites an existing target and throws an IOException if the cached file has not been
		// written yet.
		FileUtils.copyFile(originalFile, targetFile);

		return targetFile;
	}

	private File getOrCreateDir(String name) {
		// mkdir creates only one level, so cacheDir itself must already exist.
		File dir = new File(cacheDir, name);

		if (!dir.exists()) {
			dir.mkdir();
		}

		return dir;
	}

	private File getSharedDirectory() {
		File dir = new File(fileDir, app.getShareFolder());

		if (!dir.exists()) {
			dir.mkdir();
		}

		return dir;
	}

	class FileWriteTask implements Runnable {
		byte[] data;
		File dir;
		String filenameWithExt;

		FileWriteTask(byte[] bs, File dir, String filenameWithExt) {
			this.data = bs;
			this.dir = dir;
			this.filenameWithExt = filenameWithExt;
		}

		@Override
		public void run() {
			File out = new File(dir, filenameWithExt);
			Log.d("DiskCache", "Will save file: " + filenameWithExt);

			FileOutputStream fos = null;

			try {
				fos = new FileOutputStream(out);
				IOUtils.write(data, fos);
			} catch (FileNotFoundException e) {
				Log.e("DiskCache", "File was not Found Exception on file: "
						+ filenameWithExt);
			} catch (IOException e) {
				Log.e("DiskCache", "IOException on file: " + filenameWithExt);
			} finally {
				// closeQuietly accepts the null fos left when opening fails, and data is released
				// whether or not the write succeeded.
				IOUtils.closeQuietly(fos);
				data = null;
			}
		}
	};
}
