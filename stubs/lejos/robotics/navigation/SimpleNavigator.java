/*
 * Replacement for the leJOS PC library: moves a pilot's robot and keeps its pose (x, y, heading in
 * degrees, 0 along +x, counter-clockwise positive) by odometry from the two wheels' tacho counts.
 */
package lejos.robotics.navigation;

public class SimpleNavigator {
	
	private final TachoPilot pilot;
	private float x, y, heading;
	private int leftCount, rightCount;
	/** Runs a goTo that returned at once, so the robot counts as moving between its turn and travel. */
	private Thread going = new Thread();
	
	public SimpleNavigator(TachoPilot pilot) {
		this.pilot = pilot;
		leftCount = pilot.left.getTachoCount();
		rightCount = pilot.right.getTachoCount();
	}
	
	/** Adds what the wheels turned since the last update to the pose. */
	private synchronized void update() {
		int left = pilot.left.getTachoCount();
		int right = pilot.right.getTachoCount();
		float distance = (left - leftCount + right - rightCount) / 2f / pilot.degreesPerDistance;
		float turn = (right - rightCount - left + leftCount) / 2f / pilot.degreesPerTurn;
		double direction = Math.toRadians(heading + turn / 2);
		x += distance * Math.cos(direction);
		y += distance * Math.sin(direction);
		heading += turn;
		leftCount = left;
		rightCount = right;
	}
	
	public float getX() {
		update();
		return x;
	}
	
	public float getY() {
		update();
		return y;
	}
	
	public float getHeading() {
		update();
		return heading;
	}
	
	public void setPosition(float x, float y, float heading) {
		update();
		this.x = x;
		this.y = y;
		this.heading = heading;
	}
	
	public float angleTo(float x, float y) {
		update();
		return (float) Math.toDegrees(Math.atan2(y - this.y, x - this.x));
	}
	
	public float distanceTo(float x, float y) {
		update();
		return (float) Math.hypot(x - this.x, y - this.y);
	}
	
	public void setMoveSpeed(float speed) {
		pilot.setMoveSpeed(speed);
	}
	
	public void setTurnSpeed(float speed) {
		pilot.setTurnSpeed(speed);
	}
	
	public boolean isMoving() {
		return going.isAlive() || pilot.isMoving();
	}
	
	public void stop() {
		pilot.stop();
	}
	
	public void forward() {
		update();
		pilot.forward();
	}
	
	public void backward() {
		update();
		pilot.backward();
	}
	
	public void rotateLeft() {
		update();
		pilot.rotateLeft();
	}
	
	public void rotateRight() {
		update();
		pilot.rotateRight();
	}
	
	public void travel(float distance) {
		travel(distance, false);
	}
	
	public void travel(float distance, boolean immediateReturn) {
		update();
		pilot.travel(distance, immediateReturn);
	}
	
	public void rotate(float angle) {
		rotate(angle, false);
	}
	
	public void rotate(float angle, boolean immediateReturn) {
		update();
		pilot.rotate(angle, immediateReturn);
	}
	
	/** Turns the short way to the heading. */
	public void rotateTo(float angle) {
		rotateTo(angle, false);
	}
	
	public void rotateTo(float angle, boolean immediateReturn) {
		rotate(((angle - getHeading()) % 360 + 540) % 360 - 180, immediateReturn);
	}
	
	/** Turns towards the point, then travels to it. */
	public void goTo(float x, float y) {
		rotateTo(angleTo(x, y));
		travel(distanceTo(x, y));
	}
	
	public void goTo(float x, float y, boolean immediateReturn) {
		if (immediateReturn) {
			going = new Thread(() -> goTo(x, y));
			going.start();
		} else {
			goTo(x, y);
		}
	}
	
}
