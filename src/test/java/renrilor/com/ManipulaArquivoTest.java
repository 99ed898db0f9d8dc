/*
 * Checks that SalvarArquivoBin replaces the whole file: writing 3 bytes over a 10-byte file must
 * leave exactly "abc", with no leftover "3456789".
 */
package renrilor.com;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManipulaArquivoTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void binarioMenorSobreArquivoMaiorNaoDeixaSobra() throws Exception {
		File arquivo = pasta.newFile("dados.bin");
		Files.write(arquivo.toPath(), "0123456789".getBytes());
		new ManipulaArquivo().SalvarArquivoBin(arquivo.getPath(), "abc".getBytes());
		assertEquals("abc", new String(Files.readAllBytes(arquivo.toPath())));
	}
}
