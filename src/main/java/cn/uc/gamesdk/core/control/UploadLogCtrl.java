/*
 * Uploads the SDK's error and statistics log files, from both internal and SD card directories, on
 * a background thread. startUploadThread checks the bit flags set by setUploadFlags and calls
 * uploadLogs for each enabled level and location. uploadLogs gathers files with collectLogFiles up
 * to the budget set by setMaxLogSizeKb, filters and encodes their lines with readLogContent, sends
 * them through Logger.uploadLog and deletes the files on success. A file over 512000 bytes is
 * never uploaded; a short oversize report is sent instead. All state is static and shared.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.LogFiles;
import cn.uc.gamesdk.core.log.LogLevel;
import cn.uc.gamesdk.core.log.LogLocation;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.EncodeUtil;
import cn.uc.gamesdk.core.util.StreamUtils;
import cn.uc.gamesdk.core.download2.NetworkUtil;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * 日志上传控制
 */
public class UploadLogCtrl {
	private static final String TAG = "UploadLogCtrl";

	//线程是否正在工作，初始为false，每次任务完成后都会还原
	private static boolean uploading = false;
	private static Thread uploadThread = null;
	//日志允许上传的大小（KB）
	private static int maxLogSizeKb = 10;
	//日志上传标记，按位表示
	private static int uploadFlags = 0;		
	
	public static int getMaxLogSizeKb() {
		return maxLogSizeKb;
	}

	private static String getLogTypeName(LogLevel logType) {
		String logTypeName;
		switch (logType) {
			case ERROR:
				logTypeName = "错误日志";
				break;
			case STAT:
				logTypeName = "统计日志";	
				break;
			case WARN:
				logTypeName = "警告日志";
				break;
			case DEBUG:
				logTypeName = "调试日志";	
				break;
			default:
				logTypeName = "未知日志";
				break;
		}
		return logTypeName;
	}

	/**
	 * 提交的日志内容生成
	 * @param strContent 日志内容
	 */
	private static String buildLargeLogReport(String strContent) {
		String operator = NetworkUtil.getNetworkOperator(GlobalVars.context);
		if (operator == null){
			operator = "";
		}
		
		// Fields are joined with backticks, the same separator readLogContent splits on. The
		// fourth field is fixed at 2 and the fifth at large log, and the whole string is encoded
		// before upload.
		String params = String.format(
				"%s`%s`%d`%d`%s`%s`%s", 
				TAG, 
 				"submitFileTooLargeErr", 
				GlobalVars.ucid, 
				2, 
				"large log", 
				operator, 
				strContent);
		
		return EncodeUtil.encode(params);
	}	

	/**
	 * 读取所有需要提交的日志内容，并将其编码
	 */
	private static String readLogContent(ArrayList<File> vecLogFile, LogLevel logType) {
		String strContent = "";		

		if(vecLogFile.size() == 0) {
			return strContent;
		}
		
		StringBuffer logBuffer = new StringBuffer();
		for (int i = 0; i < vecLogFile.size(); i++) {
			File logFile = vecLogFile.get(i);
			int fileStart = logBuffer.length();
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(logFile), 1024);
				
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// Only lines that split into 6 to 9 backtick fields are kept. For example,
					// a`b`c`d`e`f gives 6 fields and stays, while a`b`c gives 3 and is dropped.
					// String.split drops trailing empty fields, so a line ending in backticks
					// counts fewer fields.
					if (line.split("`").length != 8 
							&& line.split("`").length != 6 
							&& line.split("`").length != 7
							&& line.split("`").length != 9) {
						// 真实log格式不对，丢弃
						continue;
					}
					
					if (logType == LogLevel.STAT && shouldSkipLogLine(line)) {
						// 统计日志并且业务在不提交名单中，丢弃
						continue;
					}
					
					// 去掉cost-标记
					String lineStr = line.replace("cost-", "");
					lineStr += "\r\n";
					logBuffer.append(lineStr);
				}
			} catch (Exception e) {
				Logger.log(TAG, "genUploadingContent", "io", "读取日志文件内容出错", e, 3, AppConfig.moduleVersion);
				// 读取出错的文件不上传、不删除，留待下次
				logBuffer.setLength(fileStart);
				// Truncating the buffer to fileStart discards this file's partially read lines.
				// The i-- offsets the removal, so the next file, which has shifted down to index
				// i, is not skipped.
				vecLogFile.remove(i--);
			} finally {
				StreamUtils.closeQuietly(bufferedReader);
			}
		}
				
		strContent = EncodeUtil.encode(logBuffer.toString());
		
		return strContent;
	}
	

	private static ArrayList<File> collectLogFiles(File[] fileList, LogLevel logType) {
		long totalSize = 0;//所有文件总大小
		// With the default 10 KB the budget is 10240 bytes. The check runs after a file is added,
		// so files of 6000 and 5000 bytes are both taken (11000 in total) before the loop stops.
		// The total can therefore exceed the budget by up to one file.
		long maxSize = maxLogSizeKb * 1024;//用户自定义的最大上传kb转化为byte
		
		ArrayList<File> vecLogFile = new ArrayList<File>();
		
		String fileCurrent = LogFiles.currentFileName(logType);
		//遍历不超过maxSize
		for (int i = 0; i < fileList.length; i++) {
			File f = fileList[i];
			// Skips non-file entries and the file named by LogFiles.currentFileName for this
			// level.
			if ( f.isFile() && !(fileCurrent.equals(f.getName())) ) {
				//文件未超过最大限制，记录文件		
				if (f.length() <= 512000L) {
					vecLogFile.add(f);
					totalSize += f.length();
				} else {// 文件大小大于sdk设置文件长度限制 先不上传了 防止问题
					if (submitOversizedLog(logType, f.length()))
					{
						// 上报后删除文件
						f.delete();	
					}// 上报出错保留文件
					continue;
				}
			}
			//大小超限返回
			if (totalSize >= maxSize) {
				return vecLogFile;
			}
		}
		
		return vecLogFile;
	}
	
	/**
	 * 设置要上传的Log大小
	 * @param kb
	 */
	public static void setMaxLogSizeKb(int kb){
		maxLogSizeKb = kb;
	}

	private static void deleteUploadedFiles(ArrayList<File> vecLogFile) {
		if (vecLogFile.size() == 0) {
			return;
		}
		
		for (int i = 0; i < vecLogFile.size(); i++) {
			File logFile = vecLogFile.get(i);
			Logger.log(TAG, "deleteUploadedLogFile", "delete log file:" + logFile.getName());
			logFile.delete();
		}
	}
	
	/**
	 * 过长提交,正常情况下不会阻断后面的上传。
	 */
	private static boolean submitOversizedLog(LogLevel logType, long logFileLength) {
		boolean res = true;
		try {
			String contentStr = 
				describeOversizedLog(logType, logFileLength);
			String fileTooLargeStr = buildLargeLogReport(contentStr);
			if (fileTooLargeStr != null && fileTooLargeStr.length() > 0) {
				Logger.log(TAG, "genLogTooLargeErrContent", "upload log " + logType.ordinal() + " content:" + fileTooLargeStr);
				// Returns true only when the report uploads successfully. Every other path,
				// including an exception, logs locally and returns false, so collectLogFiles keeps
				// the file for a later run.
				if (Logger.uploadLog(fileTooLargeStr, 1).isSuccess()){
					return res;
				}
			}
			Logger.log(TAG, "submitFileTooLargeErr", contentStr);
			res = false;
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}


	private static String describeOversizedLog(LogLevel logType, long logFileLength) {
		String logTypeName = getLogTypeName(logType);
		return String.format("%s内容过长，长度为：%d", logTypeName, logFileLength);
	}	
	
	public static boolean isErrorLogEnabled(){
		// Bit 1 enables error logs and bit 2 statistics logs; for example, flags 3 enables both.
		return (uploadFlags & 1) != 0;
	}

	public static boolean isStatLogEnabled(){
		return (uploadFlags & 2) != 0;
	}
	
	/**
	 * 用来区分哪些日志上传，1-错误日志，2-统计日志
	 * @param flags
	 */
	public static void setUploadFlags(int flags){
		uploadFlags = flags;
	}

	/**
	 * 启动上传线程
	 */
	public static void startUploadThread() {
		// The uploading flag stops a second thread from starting while one runs, and run clears it
		// when done. A flags value of 0 or less skips uploading entirely.
		if (uploading || uploadFlags <= 0) {
			return ;
		}
		
		uploading = true;
		
		uploadThread = new Thread(new Runnable() {		
			@Override
			public void run() {
				synchronized (this) {
					if (isErrorLogEnabled()) {
						uploadLogs(LogLocation.INTERNAL, LogLevel.ERROR);
						uploadLogs(LogLocation.SDCARD, LogLevel.ERROR);
					}
					
					if (isStatLogEnabled()) {
						uploadLogs(LogLocation.INTERNAL, LogLevel.STAT);
						uploadLogs(LogLocation.SDCARD, LogLevel.STAT);
					}

					uploading = false;
				}
			}
		});
		
		uploadThread.start();
	}

	/**
	 * 上传目录下指定日志类型日志
	 * @param location
	 * @param level
	 */
	private static void uploadLogs(LogLocation location, LogLevel level) 
	{
		// ERROR logs are sent with priority 1, STAT logs with 2, and any other level with 0.
		int priority = 0;
		
		switch (level) {
		case ERROR:
			priority = 1;
			break;
		case STAT:
			priority = 2;
			break;
		default:
			priority = 0;
			break;
		}
		
		String filePath = LogFiles.dirPath(level, location);
		if (filePath == null) {
			return;
		}
			
		File fpath = new File(filePath);			
		if (fpath != null && fpath.canWrite()) {
			if (!fpath.exists()) {
				// 如果目录不存在，需要创建目录
				fpath.mkdirs();
			}
			
			ArrayList<File> vecLogFile = 
				collectLogFiles(fpath.listFiles(), level);
			String strContent = readLogContent(vecLogFile, level);			
			// When the encoded content is null or empty, the collected files are deleted without
			// an upload. When the upload fails, they are kept.
			if (strContent != null && strContent.length() > 0){
				if (Logger.uploadLog(strContent, priority).isSuccess()) {
					//上传成功就删除文件
					deleteUploadedFiles(vecLogFile);
				}
			} else {
				//剔除掉的，要删除的文件
				deleteUploadedFiles(vecLogFile);			
			}
		}		
	}
	
	private static boolean shouldSkipLogLine(String line) {
		String[] segs = line.split("`");
		
		// The business name is the second field with its first five characters removed. For
		// example, abcdeLogin gives Login, which is skipped if any entry of
		// GlobalVars.unUploadBizs is a prefix of it. Lines with two or fewer fields, or a second
		// field shorter than six characters, are never skipped.
		if (segs.length > 2) {
			// 第二段去掉前5个字符后为业务名称
			String lineSegName = segs[1];
			if (lineSegName.length() >= 5) {
				String bizName = lineSegName.substring(5, lineSegName.length());
				
				for (String s : GlobalVars.unUploadBizs) {
					// 业务在不上传名单中
					if (bizName.length() > 0 && bizName.startsWith(s)) {
						return true;
					}						
				}
			}
		}
		
		return false;
	}
}
