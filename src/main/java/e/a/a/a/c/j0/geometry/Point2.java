package e.a.a.a.c.j0.geometry;

import java.io.Serializable;

/**
 * 2차원 상에 존재하는 한 점을 (x, y) 좌표로 표시하는 데 이용되는 클래스.
 */
public class Point2 implements Serializable {

	/**
	 * Built with the one-value constructor, so both coordinates are 0.
	 */
	public static final Point2 ORIGIN = new Point2(0);

	/** X축 상에 좌표. 기본은 0을 가진다. */
	public float x = 0;
	/** Y축 상의 좌표. 기본은 0을 가진다. */
	public float y = 0;

	public Point2() {

	}

	/**
	 * Puts the same value on both axes: new Point2(3) is (3, 3).
	 */
	public Point2(float x) {
		this.x = x;
		this.y = x;
	}

	public Point2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point2(Point2 point) {
		this.x = point.x;
		this.y = point.y;
	}

	/**
	 * 입력된 x, y좌표계로부터 현재 위치까지의 거리를 반환한다.
	 * 
	 * @param x X축 상에 좌표.
	 * @param y Y축 상의 좌표.
	 * 
	 * @return 두 좌표 사이의 거리를 반환한다.
	 */
	public float distanceTo(float x, float y) {
		float localX = this.x - x;
		float localY = this.y - y;

		// From (4, 6) to (1, 2) the differences are 3 and 4, giving a distance of 5.
		return (float)Math.sqrt(localX * localX + localY * localY);
	}

	/**
	 * 입력 된 좌표계로부터 현재 위치까지의 거리를 반환한다.
	 * 
	 * @param point 2차원 좌표계에 있는 한점
	 * 
	 * @return 두 좌표 사이의 거리를 반환한다. point 가 null 이면 -1 을 반환한다.
	 */
	public float distanceToPoint(Point2 point) {
		// A real distance is never negative, so -1 marks a null argument.
		if (point == null) {
			return -1;
		}

		return distanceTo(point.x, point.y);
	}

	/**
	 * point의 X축과 Y축 좌표를 현재값에 설정한다.
	 * 
	 * @param point 2차원 좌표계에 있는 한점
	 */
	public void set(Point2 point) {
		// A null point leaves this point unchanged.
		if (point == null) {
			return;
		}

		x = point.x;
		y = point.y;
	}

	/**
	 * 현재 위치에서 다른 쪽 위치 좌표를 뺀다.
	 * 
	 * @param point 2차원 좌표계에 있는 한점
	 */
	public void subtract(Point2 point) {
		if (point == null) {
			return;
		}

		x -= point.x;
		y -= point.y;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString();
	}

}
