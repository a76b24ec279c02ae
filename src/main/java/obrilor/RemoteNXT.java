package obrilor;

import java.io.IOException;

import lejos.nxt.LightSensor;
import lejos.nxt.Motor;
import lejos.nxt.SensorPort;
import lejos.nxt.SoundSensor;
import lejos.nxt.TouchSensor;
import lejos.nxt.UltrasonicSensor;
import lejos.nxt.remote.NXTCommand;
import lejos.nxt.remote.RemoteMotor;
import lejos.pc.comm.NXTComm;
import lejos.pc.comm.NXTCommException;
import lejos.pc.comm.NXTInfo;
import lejos.robotics.navigation.SimpleNavigator;
import lejos.robotics.navigation.TachoPilot;

/**
 * Hilfsklasse für einen NXT.
 */
public class RemoteNXT implements Runnable, Comparable {
	
	protected NXTComm nxtComm;
	protected NXTInfo nxtInfo;
	protected NXTDebug debug;
	protected RemoteMotor[] remoteMotors = new RemoteMotor[3];
	protected SensorPort[] sensorPorts = new SensorPort[4];
	protected LightSensor[] lightSensors = new LightSensor[4];
	protected SoundSensor[] soundSensors = new SoundSensor[4];
	protected TouchSensor[] touchSensors = new TouchSensor[4];
	protected UltrasonicSensor[] ultrasonicSensors = new UltrasonicSensor[4];
	protected SimpleNavigator nav;
	/**
	 * The pilot takes both values, so navigator distances come out in the unit used here.
	 */
	protected float wheelDiameter = 5.6f;
	protected float trackWidth = 11.2f;
	protected boolean tryReconnect = true;
	
	
	/**
	 * Erzeugt einen ferngesteuerten NXT.
	 * 
	 * @param nxtComm
	 * @param nxtInfo
	 * @param debug
	 */
	public RemoteNXT(NXTComm nxtComm, NXTInfo nxtInfo, NXTDebug debug) {
		
		/*
		 * NXTComm und NXTInfo abspeichern, NXTCommand das NXTComm zuweisen,
		 * RemoteMotor erstellen und SensorPorts laden.
		 */
		this.nxtComm = nxtComm;
		this.nxtInfo = nxtInfo;
		this.debug = debug;
		
		// Done before using the motors, since Motor.A to C send their commands through this shared
		// singleton.
		NXTCommand.getSingleton().setNXTComm(nxtComm);
		this.remoteMotors = new RemoteMotor[] {Motor.A, Motor.B, Motor.C};
		this.sensorPorts = new SensorPort[] {SensorPort.S1, SensorPort.S2, SensorPort.S3, SensorPort.S4};
		
		// Motors A and B drive the pilot, so their counts start at zero.
		this.remoteMotors[0].resetTachoCount();
		this.remoteMotors[1].resetTachoCount();
		this.nav = new SimpleNavigator(new TachoPilot(wheelDiameter, trackWidth, this.remoteMotors[0], this.remoteMotors[1]));
		
	}
	
	/**
	 * Vergleicht zwei RemoteNXTs miteinander und liefert die Differenz
	 * zurück (per String.compareTo() ).
	 * 
	 * @param o wird zum Vergleich benutzt, wird im Aufruf in (RemoteNXT) gecastet.
	 * @return Vergleichsergebnis der NXT-Namen
	 */
	public int compareTo(Object o) {
		
		// Throws ClassCastException for any other type. Ordering by name is what keeps the debug
		// lists sorted.
		RemoteNXT other = (RemoteNXT) o;
		return this.nxtInfo.name.compareTo(other.nxtInfo.name);
		
	}
	
	public void run() {
		
		// Runs until tryReconnect is false. A failed check closes the link and, if still wanted,
		// tries one reopen per round.
		while (tryReconnect) {
			
			try {
				
				// Keep-alive-Anfrage an den NXT
				byte[] message = nxtComm.sendRequest(new byte[]{0, 13}, 7);
				// An empty reply counts as a lost connection, just like an IOException.
				if (message.length == 0) {
					throw new IOException();
				}
				
				debug.addAlive(this);
				
			} catch (IOException e) {
				
				debug.logEvent("Connection to " + nxtInfo.name + " lost!");
				try {
					nxtComm.close();
				} catch (IOException ie) {
					
				}
				
				if (tryReconnect) {
						
					debug.addLost(this);
					
					debug.logEvent("Trying to reconnect to " + nxtInfo.name + " . . .");
					try {
						if (!nxtComm.open(nxtInfo)) {
							throw new NXTCommException(nxtInfo.name + " not opened");
						}
						
						debug.logEvent("Succsessfully reconnected to " + nxtInfo.name + "!");
						debug.addAlive(this);
					} catch (NXTCommException ce) {
						debug.logEvent(nxtInfo.name + " not available!");
					}
					
				}
				
			}
			
            try {
				// 6000 ms between checks.
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				
			}
			
		}
		
	}
	
	/**
	 * Gibt den Namen des NXT als String zurück.
	 * 
	 * @return Name des NXT
	 */
	@Override
	public String toString() {
		
		// This name is what the debug lists display.
		return (nxtInfo.name);
		
	}
	
}
