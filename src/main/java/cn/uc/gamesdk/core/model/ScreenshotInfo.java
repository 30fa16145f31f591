/*
 * Mutable holder for one screenshot: where it is stored locally and in which compression format,
 * plus the name, description, type, size and encoded content used when sharing it. Unlike the
 * other model classes here, it has no JSON conversion. Every field stays null or 0 until its
 * setter is called.
 */
package cn.uc.gamesdk.core.model;

import android.graphics.Bitmap;

/**
 * 截图文件：本地路径和格式，以及分享上传时的文件名、描述、类型、大小和 Base64 数据
 */
public class ScreenshotInfo {
	private Bitmap.CompressFormat format;
	private String path;
	private String fileName;
	private String fileDesc;
	private String fileType;
	private int fileSize;
	private String fileData;

	public Bitmap.CompressFormat getFormat() {
		return format;
	}

	public void setFormat(Bitmap.CompressFormat format) {
		this.format = format;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileDesc() {
		return fileDesc;
	}

	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
}
