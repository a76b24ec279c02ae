/*
 * Replacement for the leJOS PC library: searches for a brick, opens a link to it and hands the
 * link on. The bricks within reach are the stand-ins of brick.Brick.
 */
package lejos.pc.comm;

import java.util.ArrayList;
import java.util.List;

import brick.Brick;

public class NXTConnector {
	
	private List<NXTCommLogListener> listeners = new ArrayList<NXTCommLogListener>();
	private boolean debug;
	private NXTComm nxtComm;
	private NXTInfo nxtInfo;
	
	public void addLogListener(NXTCommLogListener listener) {
		listeners.add(listener);
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	/**
	 * Opens a link to the brick of that name, or with a null name to the first brick that is on and
	 * not linked yet. The address, protocols and mode are not needed to find a stand-in brick.
	 */
	public boolean connectTo(String name, String address, int protocols, int mode) {
		log("Searching for " + (name == null ? "any NXT" : name) + " . . .");
		for (Brick brick : Brick.inReach()) {
			if (name == null ? brick.isOn() && !brick.isLinked() : brick.name.equals(name)) {
				log("Found " + brick.name + ", opening . . .");
				NXTInfo info = new NXTInfo(brick.name);
				try {
					brick.open(info);
				} catch (NXTCommException e) {
					if (debug) {
						for (NXTCommLogListener listener : listeners) {
							listener.logEvent(e);
						}
					}
					return false;
				}
				log("Opened " + brick.name + ".");
				nxtComm = brick;
				nxtInfo = info;
				return true;
			}
		}
		log("No NXT found.");
		return false;
	}
	
	public NXTComm getNXTComm() {
		return nxtComm;
	}
	
	public NXTInfo getNXTInfo() {
		return nxtInfo;
	}
	
	private void log(String message) {
		if (debug) {
			for (NXTCommLogListener listener : listeners) {
				listener.logEvent(message);
			}
		}
	}
	
}
