/*
 * Reads a whole InputStream into bytes or UTF-8 text, and closes streams without throwing. Callers
 * stay responsible for closing what they read.
 */
package cn.uc.gamesdk.core.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流工具：读出全部内容、安静关闭
 */
public class StreamUtils {

	/**
	 * 读出流的全部字节（不关闭流）
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// read may fill only part of the buffer, so only len bytes are copied each time. An empty
		// stream yields a zero-length array.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 按UTF-8读出流的全部文本（不关闭流）
	 */
	public static String readString(InputStream in) throws IOException {
		// Invalid UTF-8 sequences become replacement characters rather than an error.
		return new String(readStream(in), StandardCharsets.UTF_8);
	}

	/**
	 * 关闭流，忽略null和关闭时的异常
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// 关闭失败无需处理
		}
	}
}
