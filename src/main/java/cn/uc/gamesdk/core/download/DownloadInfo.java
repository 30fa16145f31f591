/*
 * Plain holder for one download's URL, local path, name, MD5, version, checksum and force-update
 * flag. It has no logic, so each field stays null, or false for the flag, until its setter runs.
 */
package cn.uc.gamesdk.core.download;

public class DownloadInfo {
	
	private String url;
	private String path;
	private String name;
	private String md5;
	private String version;
	/**
	 * Written by setForceUpdate and read by isForceUpdate; false unless set.
	 */
	private boolean forceUpdate;
	private String checksum;
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMd5() {
		return md5;
	}
	
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;		
	}
	
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public String getChecksum() {
		return checksum;
	}

}
