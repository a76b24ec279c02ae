/*
 * Stand-in for the host program's plugin API: the base class of a plugin, with just the members a
 * plugin overrides.
 */
package de.cinderella.api.cs;

public abstract class CindyScriptPlugin {
	
	public abstract String getName();
	
	public abstract String getAuthor();
	
	/** Called when the host's Stop button is pressed. */
	public void stopPressed() {
	}
	
}
