package com.cysanix.clink.libraries.utils;

/**
 * 각 업체별 사양에 대해, 정의합니다.
 */
public enum Manufacturer {

	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	SAMSUNG, LG, PANTECH, GOOGLE, SONY, HTC, MOTOROLA, SK_TELESYS, ALCATEL, ETC;

}
