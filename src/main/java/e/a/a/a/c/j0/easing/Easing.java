package e.a.a.a.c.j0.easing;

/**
 * 이징 함수 모음
 */
public enum Easing {

	/**
	 * 별도의 단축을 사용하지 않는다.
	 */
	LINEAR,

	/**
	 * 끝부분에서 단축함수와 같이 간다.
	 */
	EASE_OUT,

	/**
	 * 시작과 끝이 부드럽다.
	 */
	EASE_INOUT
}
