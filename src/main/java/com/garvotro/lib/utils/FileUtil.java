package com.garvotro.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** Called with each line of a text file that is read line by line. */
	public interface ReadLineListenner {
		void readLine(String ln);
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	/** The whole file as UTF-8 text, or null when it is missing or can't be read. */
	public static String readFile(String path) {
		if (!fileExists(path)) {
			return null;
		}
		try (InputStream in = new FileInputStream(path)) {
			return ConvertUtil.inputStreamToString(in);
		} catch (IOException e) {
			LogMgr.e("FileUtil", e);
			return null;
		}
	}

	/** Writes the text as UTF-8, making the folders; false when it can't be written. */
	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			LogMgr.e("FileUtil", e);
			return false;
		}
	}
}
