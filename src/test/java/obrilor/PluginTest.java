/*
 * Checks that ServiceLoader finds a plugin named ObriLor, and that obrilor.Test.unsignedIntToLong
 * reads four bytes low byte first.
 */
package obrilor;

import static org.junit.Assert.assertEquals;

import java.util.ServiceLoader;

import org.junit.Test;

import de.cinderella.api.cs.CindyScriptPlugin;

public class PluginTest {
	
	@Test
	public void hostFindsThePlugin() {
		assertEquals("ObriLor", ServiceLoader.load(CindyScriptPlugin.class).iterator().next().getName());
	}
	
	@Test
	public void unsignedIntToLongReadsLittleEndian() {
		assertEquals(1L, obrilor.Test.unsignedIntToLong(new byte[] {1, 0, 0, 0}));
		// Four bytes of -1 are 0xFF each, so all 32 bits are set and the value is 4294967295
		// rather than a negative int.
		assertEquals(4294967295L, obrilor.Test.unsignedIntToLong(new byte[] {-1, -1, -1, -1}));
	}
	
}
