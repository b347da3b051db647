// Stand-in for the JPush SDK's FileUtils.
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class FileUtils {
	public static String readText(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean saveFile(String fileName, byte[] bytes, Context context) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			out.write(bytes);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
