/*
 * A mutable stroke sample; the two-argument constructor leaves time at 0.
 */
package jxw.ime.handlewrite;

/**
 * A touch point of a brush stroke and the time it was taken at.
 */
public class PointF {
	public float x;
	public float y;
	public long time;

	public PointF(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public PointF(float x, float y, long time) {
		this(x, y);
		this.time = time;
	}

	/** Distance from start per millisecond; 0 when no time has passed. */
	public float velocityFrom(PointF start) {
		long dt = time - start.time;
		if (dt <= 0) {
			return 0;
		}
		// Example: from (0, 0) at 0 ms to (30, 40) at 10 ms is 50 / 10 = 5 per millisecond. A
		// start taken later than this point also gives 0.
		return (float) Math.hypot(x - start.x, y - start.y) / dt;
	}
}
