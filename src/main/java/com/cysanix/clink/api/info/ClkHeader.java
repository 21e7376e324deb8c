package com.cysanix.clink.api.info;

import com.cysanix.clink.libraries.utils.DateUtil;

import java.util.Date;

/**
 * 파일의 헤더 내용을 담고 있습니다.
 *
 */
public final class ClkHeader {
	public int apiId;
	/**
	 * The date is stored as text and only turned into a Date by getBackupDate.
	 */
	public String backupDate;
	public int backupCount;
	public String passwdHash;
	/**
	 * Numeric fields start at 0 and strings at null until a setter runs.
	 */
	public ClkHeader() {}
	public int getApiId() {
		return this.apiId;
	}
	
	/**
	 * Get backup count.
	 * @return Backup count
	 */
	public int getBackupCount() {
		return this.backupCount;
	}
	
	/**
	 * Get backup date.
	 * @return Backup date
	 */
	public Date  getBackupDate() {
		// The text is parsed on every call, so the stored string must be in the form
		// DateUtil.getDate reads.
		return DateUtil.getDate(this.backupDate);
	}
	
	public String  getPasswdHash() {
		return this.passwdHash;
	}
	public void setApiId(int apiId) {
		this.apiId = apiId;
	}
	
	/**
	 * Set backup count.
	 * @param backupCount
	 */
	public void setBackupCount(int backupCount) {
		this.backupCount = backupCount;
	}
	/**
	 * Set backup date.
	 * @param backupDate
	 */
	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}
	/**
	 * Set password hash value.
	 * @param passwdHash
	 */
	public void setPasswdHash(String passwdHash) {
		this.passwdHash = passwdHash;
	}
}
