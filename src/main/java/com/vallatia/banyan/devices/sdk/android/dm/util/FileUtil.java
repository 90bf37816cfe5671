package com.vallatia.banyan.devices.sdk.android.dm.util;

import android.content.Context;
import android.net.Uri;

import com.vallatia.banyan.devices.sdk.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the download manager: reading text (streams, file URIs, the manifest schema in
 * res/raw) and removing files and folders of the bundle store.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Reads the stream to its end as UTF-8 text. The caller closes the stream.
	 */
	public static String convertStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Text of the file the URI names (a file or content URI).
	 */
	public static String fileToString(Context context, Uri fileUri) throws IOException {
		InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
		if (inputStream == null) {
			throw new IOException("Cannot open " + fileUri);
		}
		try {
			return convertStreamToString(inputStream);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * The JSON schema of the manifest, res/raw/manifest_schema.json. Null when it cannot be read.
	 */
	public static String readFileFromRaw(Context context) {
		InputStream inputStream = context.getResources().openRawResource(R.raw.manifest_schema);
		try {
			return convertStreamToString(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bytes of every file under the folder, subfolders included; 0 for a missing folder.
	 */
	public static long folderSize(File folder) {
		long size = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? folderSize(file) : file.length();
			}
		}
		return size;
	}

	/**
	 * Deletes the file; a null path or a missing file is ignored.
	 */
	public static boolean removeFile(String filePath) {
		return filePath != null && new File(filePath).delete();
	}

	/**
	 * True for an existing folder that holds nothing.
	 */
	public static boolean isDirectoryEmpty(String directory) {
		if (directory == null) {
			return false;
		}
		String[] content = new File(directory).list();
		return content != null && content.length == 0;
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static boolean removeDirectory(String directory) {
		if (directory == null) {
			return false;
		}
		File folder = new File(directory);
		removeContent(folder);
		return folder.delete();
	}

	/**
	 * Deletes everything inside the folder and keeps the folder itself.
	 */
	public static void removeContent(String directory) {
		if (directory != null) {
			removeContent(new File(directory));
		}
	}

	private static void removeContent(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					removeContent(file);
				}
				file.delete();
			}
		}
	}
}
