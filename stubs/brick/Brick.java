/*
 * Stand-in for the NXT brick, a device: one brick for each name in the system property nxt.bricks
 * (comma-separated). It is the link that the connector hands out, takes one link at a time and
 * answers the command telegrams of the brick's direct-command protocol from the state it keeps:
 * its motors turn at 9 degrees a second for each unit of power, counted from the time elapsed
 * when it is asked. Its public fields and calls set what its sensors read and switch it off and
 * on, for tests and tries.
 */
package brick;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lejos.pc.comm.NXTComm;
import lejos.pc.comm.NXTCommException;
import lejos.pc.comm.NXTInfo;

public class Brick implements NXTComm {
	
	private static final Map<String, Brick> BRICKS = new LinkedHashMap<String, Brick>();
	
	/** The bricks that are named in nxt.bricks, each kept as the same brick from call to call. */
	public static synchronized List<Brick> inReach() {
		List<Brick> bricks = new ArrayList<Brick>();
		for (String name : System.getProperty("nxt.bricks", "").split(",")) {
			name = name.trim();
			if (!name.isEmpty()) {
				if (!BRICKS.containsKey(name)) {
					BRICKS.put(name, new Brick(name));
				}
				bricks.add(BRICKS.get(name));
			}
		}
		return bricks;
	}
	
	/** The state of one motor port. */
	public static class Output {
		public int power, mode, regulation, turnRatio, runState, limit;
		private double count, blockCount, moved;
		private long since = System.nanoTime();
	}
	
	public final String name;
	public final Output[] outputs = {new Output(), new Output(), new Output()};
	public final int[] sensorType = new int[4];
	public final int[] sensorMode = new int[4];
	/** The normalized reading (0-1023) of each input port. */
	public final int[] reading = {600, 600, 600, 600};
	public final byte[][] ultrasonicRegisters = new byte[4][256];
	private final byte[][] ultrasonicReply = new byte[4][0];
	public int millivolts = 7800;
	public int toneFrequency, toneDuration;
	private boolean on = true;
	private boolean linked;
	
	private Brick(String name) {
		this.name = name;
		for (byte[] registers : ultrasonicRegisters) {
			registers[0x41] = 0x02;
			registers[0x42] = (byte) 255;
		}
	}
	
	public synchronized void switchOff() {
		on = false;
	}
	
	public synchronized void switchOn() {
		on = true;
	}
	
	public synchronized boolean isOn() {
		return on;
	}
	
	public synchronized boolean isLinked() {
		return linked;
	}
	
	/** The distance in centimetres that the ultrasonic sensor on this port measures. */
	public synchronized void setDistance(int port, int centimetres) {
		ultrasonicRegisters[port][0x42] = (byte) centimetres;
	}
	
	public synchronized boolean open(NXTInfo info) throws NXTCommException {
		if (!on) {
			throw new NXTCommException(name + " is switched off");
		}
		if (linked) {
			throw new NXTCommException(name + " is linked already");
		}
		linked = true;
		return true;
	}
	
	public synchronized void close() {
		linked = false;
	}
	
	public synchronized byte[] sendRequest(byte[] request, int replyLength) throws IOException {
		if (!on || !linked) {
			throw new IOException(name + (on ? " is not linked" : " does not answer"));
		}
		ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer out = ByteBuffer.allocate(replyLength).order(ByteOrder.LITTLE_ENDIAN);
		in.get();
		int command = in.get() & 0xFF;
		out.put((byte) 0x02).put((byte) command).put((byte) 0x00);
		switch (command) {
		case 0x03:
			toneFrequency = in.getShort() & 0xFFFF;
			toneDuration = in.getShort() & 0xFFFF;
			break;
		case 0x04:
			Output output = advance(in.get());
			output.power = in.get();
			output.mode = in.get() & 0xFF;
			output.regulation = in.get();
			output.turnRatio = in.get();
			output.runState = in.get() & 0xFF;
			output.limit = in.getInt();
			output.moved = 0;
			break;
		case 0x05:
			int port = in.get();
			sensorType[port] = in.get();
			sensorMode[port] = in.get() & 0xFF;
			break;
		case 0x06:
			port = in.get();
			output = advance(port);
			out.put((byte) port).put((byte) output.power).put((byte) output.mode).put((byte) output.regulation)
				.put((byte) output.turnRatio).put((byte) output.runState).putInt(output.limit)
				.putInt((int) Math.round(output.count)).putInt((int) Math.round(output.blockCount))
				.putInt((int) Math.round(output.count));
			break;
		case 0x07:
			port = in.get();
			int scaled = reading[port];
			if ((sensorMode[port] & 0xE0) == 0x20) {
				scaled = reading[port] < 512 ? 1 : 0;
			} else if ((sensorMode[port] & 0xE0) == 0x80) {
				scaled = reading[port] * 100 / 1023;
			}
			out.put((byte) port).put((byte) 1).put((byte) 0).put((byte) sensorType[port]).put((byte) sensorMode[port])
				.putShort((short) reading[port]).putShort((short) reading[port]).putShort((short) scaled);
			break;
		case 0x0A:
			output = advance(in.get());
			output.blockCount = 0;
			if (in.get() == 0) {
				output.count = 0;
			}
			break;
		case 0x0B:
			out.putShort((short) millivolts);
			break;
		case 0x0D:
			out.putInt(600000);
			break;
		case 0x0E:
		case 0x0F:
		case 0x10:
			lowSpeed(command, in, out);
			break;
		case 0x9B:
			out.put(Arrays.copyOf(name.getBytes(), 14)).put((byte) 0);
			break;
		default:
			out.put(2, (byte) 0xBE);
		}
		return out.array();
	}
	
	/** Brings the motor's counts up to now, stopping it at its tacho limit. */
	private Output advance(int port) {
		Output output = outputs[port];
		long now = System.nanoTime();
		if ((output.mode & 0x01) != 0 && output.runState != 0 && output.power != 0) {
			double turned = output.power * 9 * (now - output.since) / 1e9;
			if (output.limit != 0 && Math.abs(output.moved + turned) >= output.limit) {
				turned = Math.signum(output.power) * output.limit - output.moved;
				output.runState = 0;
			}
			output.moved += turned;
			output.count += turned;
			output.blockCount += turned;
		}
		output.since = now;
		return output;
	}
	
	/** The ultrasonic sensor, the one I2C device that answers, on a low-speed 9 V port. */
	private void lowSpeed(int command, ByteBuffer in, ByteBuffer out) {
		int port = in.get();
		if (sensorType[port] != 0x0B) {
			out.put(2, (byte) 0xDD);
		} else if (command == 0x0E) {
			out.put((byte) ultrasonicReply[port].length);
		} else if (command == 0x0F) {
			int txLength = in.get();
			int rxLength = in.get();
			in.get();
			byte[] registers = ultrasonicRegisters[port];
			int register = in.get();
			in.get(registers, register, txLength - 2);
			// A warm reset brings the sensor back to its power-up mode, continuous measurement.
			if (registers[0x41] == 0x04) {
				registers[0x41] = 0x02;
			}
			ultrasonicReply[port] = Arrays.copyOfRange(registers, register, register + rxLength);
		} else {
			out.put((byte) ultrasonicReply[port].length).put(ultrasonicReply[port]);
			ultrasonicReply[port] = new byte[0];
		}
	}
	
}
