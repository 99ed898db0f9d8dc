/*
 * Encrypts the captured debug text with Blowfish under the key kept in this class, so the saved
 * file does not hold the log in plain text. The cipher text is returned in Base64, which
 * ManipulaArquivo writes as a String.
 */
package renrilor.com;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ClasseBlowFish {

	private static final String CHAVE = "RenriLorDebug";

	/**
	 * ECB mode, so equal texts give equal output.
	 */
	public static String setCript(String texto) throws Exception {
		Cipher cifra = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cifra.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CHAVE.getBytes(StandardCharsets.UTF_8), "Blowfish"));
		return Base64.getEncoder().encodeToString(cifra.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
	}
}
