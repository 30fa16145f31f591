/*
 * Reads and writes whole text files, closing the streams in finally through StreamUtils. readFile
 * passes an IOException to the caller, while writeFile reports failure by returning false.
 */
package cn.uc.gamesdk.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具：按UTF-8读写整个文本文件
 */
public class FileUtil {

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/**
	 * 读出文件的全部文本
	 */
	public static String readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return StreamUtils.readString(in);
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	/**
	 * 以content覆盖写入文件，需要时创建上级目录
	 * 
	 * @return 写入成功为true
	 */
	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is not checked. If the directories cannot be created, the
			// FileOutputStream below throws and false is returned.
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// Passing false means the file is truncated and overwritten, not appended to.
			out = new FileOutputStream(file, false);
			out.write(content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}
}
