/*
 * Checks that verificaHora rejects 75 as minutes or seconds, and that dataDiferenca counts
 * February as 28 days in 2023, 29 in 2024, negative when reversed.
 */
package renrilor.com;

import static org.junit.Assert.*;

import org.junit.Test;

public class clsUtilTest {

	@Test
	public void horaComMinutosOuSegundosInvalidosERecusada() {
		assertTrue(clsUtil.verificaHora("10:30:15"));
		assertFalse(clsUtil.verificaHora("10:75"));
		assertFalse(clsUtil.verificaHora("10:30:75"));
	}

	@Test
	public void diferencaDeDiasEntreMesesUsaODiaDeCadaMes() {
		assertEquals(28, new clsUtil().dataDiferenca("20230201", "20230301"));
		assertEquals(-29, new clsUtil().dataDiferenca("20240301", "20240201"));
	}
}
