/*
 * Checks that setCript hides the plain text, and that two calls with the same input return the
 * same Base64.
 */
package renrilor.com;

import static org.junit.Assert.*;

import org.junit.Test;

public class ClasseBlowFishTest {

	@Test
	public void cifraDiferenteDoTextoEIgualParaTextosIguais() throws Exception {
		String cifrado = ClasseBlowFish.setCript("debug 1\r\n");
		assertNotEquals("debug 1\r\n", cifrado);
		assertFalse(cifrado.contains("debug"));
		assertEquals(cifrado, ClasseBlowFish.setCript("debug 1\r\n"));
	}
}
