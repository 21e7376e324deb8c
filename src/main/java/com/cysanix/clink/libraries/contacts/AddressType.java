/*
 * Maps address kinds to the integer codes that toInt returns, with CUSTOM as 0.
 */
package com.cysanix.clink.libraries.contacts;

public enum AddressType{

	PERSONAL(1),
	OFFICE(2),
	ETC(3),
	CUSTOM(0);


	public int e;

	private AddressType(int e){
		this.e = e;
	}

	public int toInt(){
		return e;
	}
};
