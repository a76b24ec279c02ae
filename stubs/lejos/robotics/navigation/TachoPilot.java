/*
 * Replacement for the leJOS PC library: drives a robot on two wheels, each turned by one motor.
 * The wheel diameter and track width are in the unit of distances and move speeds.
 */
package lejos.robotics.navigation;

import lejos.nxt.remote.RemoteMotor;
import lejos.util.Delay;

public class TachoPilot {
	
	/** How far the wheels turn, in degrees, for a unit of travel and for a degree of the robot's turn. */
	final float degreesPerDistance;
	final float degreesPerTurn;
	final RemoteMotor left;
	final RemoteMotor right;
	private float moveSpeed;
	private float turnSpeed;
	
	public TachoPilot(float wheelDiameter, float trackWidth, RemoteMotor left, RemoteMotor right) {
		degreesPerDistance = 360 / (float) (Math.PI * wheelDiameter);
		degreesPerTurn = trackWidth / wheelDiameter;
		this.left = left;
		this.right = right;
		// A new pilot starts at the speed the wheels already have.
		setMoveSpeed(left.getSpeed() / degreesPerDistance);
		setTurnSpeed(left.getSpeed() / degreesPerTurn);
	}
	
	/** Distance a second. */
	public void setMoveSpeed(float speed) {
		moveSpeed = speed;
	}
	
	/** Degrees a second that the robot turns. */
	public void setTurnSpeed(float speed) {
		turnSpeed = speed;
	}
	
	public void forward() {
		setWheelSpeed(moveSpeed * degreesPerDistance);
		left.forward();
		right.forward();
	}
	
	public void backward() {
		setWheelSpeed(moveSpeed * degreesPerDistance);
		left.backward();
		right.backward();
	}
	
	/** Turns on the spot, counter-clockwise. */
	public void rotateLeft() {
		setWheelSpeed(turnSpeed * degreesPerTurn);
		left.backward();
		right.forward();
	}
	
	public void rotateRight() {
		setWheelSpeed(turnSpeed * degreesPerTurn);
		left.forward();
		right.backward();
	}
	
	public void stop() {
		left.stop();
		right.stop();
	}
	
	public boolean isMoving() {
		return left.isMoving() || right.isMoving();
	}
	
	public void travel(float distance, boolean immediateReturn) {
		int angle = Math.round(distance * degreesPerDistance);
		setWheelSpeed(moveSpeed * degreesPerDistance);
		turnWheels(angle, angle, immediateReturn);
	}
	
	/** Turns the robot by angle degrees, counter-clockwise where positive. */
	public void rotate(float angle, boolean immediateReturn) {
		int wheelAngle = Math.round(angle * degreesPerTurn);
		setWheelSpeed(turnSpeed * degreesPerTurn);
		turnWheels(-wheelAngle, wheelAngle, immediateReturn);
	}
	
	private void turnWheels(int leftAngle, int rightAngle, boolean immediateReturn) {
		left.rotate(leftAngle, true);
		right.rotate(rightAngle, true);
		while (!immediateReturn && isMoving()) {
			Delay.msDelay(10);
		}
	}
	
	private void setWheelSpeed(float degreesPerSecond) {
		left.setSpeed(Math.round(degreesPerSecond));
		right.setSpeed(Math.round(degreesPerSecond));
	}
	
}
