package app.service;

public enum ServiceType {
	/**
	 * aom service
	 */
	AOM_SERVICE(100),
	/**
	 * fcm service
	 */
	FCM_SERVICE(101),
	/**
	 * retry alarm service
	 */
	RETRY_ALARM_SERVICE(102);

	/**
	 * Each type has its own code: 100, 101 or 102.
	 */
	public int code;

	ServiceType(int code) {
		this.code = code;
	}
}
