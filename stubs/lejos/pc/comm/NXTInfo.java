/* Replacement for the leJOS PC library: what is known of a brick found by a search. */
package lejos.pc.comm;

public class NXTInfo {
	
	public String name;
	
	public NXTInfo(String name) {
		this.name = name;
	}
	
}
