package e.a.a.a.c.j0.geometry;

/**
 * 움직임을 갖는 두 개의 점으로 현재의 한 점과 이동된 다른 한 점의 정보를 갖는다. 또한, 두 점 사이의 거리와 현재의 각도 정보를 표시한다.
 * 
 * @see Point2
 */
public class Motion {

	/** 시작 위치 정보(원점) */
	public Point2 start = new Point2();

	/** 원점이 이동된 이후의 좌표 */
	public Point2 end = new Point2();

	/** 두 점 사이의 거리 */
	public float length;

	/** 원점과 이동된좌표간의 각도 정보를 표시한다. */
	public double angle;

	public Motion() {
	}

	public Motion(Point2 startPoint, Point2 endPoint) {
		// Coordinates are copied, so later changes to the given points do not affect this motion.
		setEndpoints(startPoint, endPoint);
	}

	/**
	 * 입력된 point를 기준으로 현재 각도 방향으로 distance 만큼 떨어진 지점의 좌표를 반환한다.
	 * 
	 * @param point 기준 좌표
	 * @param distance 기준 좌표로부터의 거리
	 * 
	 * @return 기준 좌표에서 입력된 거리만큼 떨어진 좌표 값을 반환한다.
	 */
	public Point2 offsetPoint(Point2 point, float distance) {
		if (point == null) {
			return null;
		}

		// Only the stored angle is used here; length has no effect on the result.
		float x = point.x + distance * (float)Math.cos(angle);
		float y = point.y + distance * (float)Math.sin(angle);

		return new Point2(x, y);
	}

	/**
	 * 입력 된 factor 만큼의 수치를 this.length에 곱한다.
	 * 
	 * @param factor 곱해질 수치.
	 */
	public void scaleLength(float factor) {
		// Changes length only; end and angle keep their values.
		this.length *= factor;
	}

	/**
	 * 입력된 start를 저장하고, end는 start 기준의 상대 좌표로 저장한 뒤 거리와 각도를 계산한다.
	 * 
	 * @param start 시작점에 대한 좌표
	 * @param end 끝점에 대한 좌표
	 */
	public void setEndpoints(Point2 start, Point2 end) {
		this.start.x = start.x;
		this.start.y = start.y;

		this.end.x = end.x;
		this.end.y = end.y;
		// From here on, end holds the offset from start rather than an absolute position. Length
		// and angle below depend on that.
		this.end.subtract(this.start);

		this.length = this.end.distanceTo(0, 0);
		// atan2 takes y first and returns radians. An offset of (0, 2) gives π/2 with length 2.
		this.angle = Math.atan2(this.end.y, this.end.x);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
