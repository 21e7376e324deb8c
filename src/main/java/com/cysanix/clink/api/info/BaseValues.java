/*
 * Common base for backup and restore request data, holding the progress type fixed at
 * construction, a password hash and a caller-defined tag object.
 */
package com.cysanix.clink.api.info;

public abstract class BaseValues {
	// 진행 타입
	public int progressType = 0;
	// 비밀번호 해시
	public String passwdHash;
	/**
	 * Any object the caller attaches and reads back; nothing here interprets it.
	 */
	public Object tag;
	
	public BaseValues(int progressType) {
		this.progressType = progressType;
	}
	
	// -------------------------------------------------------
	// [ GETTER / SETTER ] 
	// -------------------------------------------------------

	public int getProgressType() {
		return this.progressType;
	}
	
	public String getPasswdHash() {
		return this.passwdHash;
		
	}
	
	public void setPasswdHash(String passwdHash) {
		this.passwdHash = passwdHash;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public Object getTag() {
		return this.tag;
	}
}
