/*
 * Maps phone kinds to the integer codes that toInt returns. The codes do not follow declaration
 * order, and CUSTOM is 0.
 */
package com.cysanix.clink.libraries.contacts;

public enum PhoneType {
	CELLPHONE(1),
	HOME(2),
	HOME_FAX(4),
	OFFICE(3),
	OFFICE_FAX(6),
	PAGER(7),
	ETC(5),
	CALLBACK(8),
	CUSTOM(0);
	
	public int e;
	private PhoneType(int e){
		this.e = e;
	}
	
	public int toInt(){
		return e;
	}
}
