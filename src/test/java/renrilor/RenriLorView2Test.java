/*
 * Drives RenriLorView2 through its Swing controls and reads its private fields (lblStatus, buffer,
 * fs, conexao, serial) by reflection, because the tests check internal state and not only what is
 * on screen. Each test starts the device script or socat on its own /dev/ttyUSB path, clicks on
 * the event thread and then polls with Dispositivo.espera, since connecting, capturing and saving
 * finish later on other threads. Dialogs are answered with Dispositivo.clica by button text. After
 * every test, encerra closes the windows and the device process.
 */
package renrilor;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renrilor.com.ClasseBlowFish;
import renrilor.com.SerialCOM;

public class RenriLorView2Test {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/**
	 * Null when a test starts no device.
	 */
	private Process dispositivo;
	private RenriLorView2 tela;

	@After
	public void encerra() throws Exception {
		// also closes a question the program left open, so it cannot block the next test
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		// waitFor makes sure the process has ended before the next test starts.
		if (dispositivo != null) {
			dispositivo.destroy();
			dispositivo.waitFor();
		}
	}

	/**
	 * Reads the named field of tela past access checks. A misspelled name throws
	 * NoSuchFieldException, which also ends an espera wait at once.
	 */
	private Object campo(String nome) throws Exception {
		Field f = RenriLorView2.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	/**
	 * Both parts must hold: the label shows the mode, and at least one "debug 1" line has reached
	 * the buffer.
	 */
	private void aguardaModoDebug() throws Exception {
		Dispositivo.espera(() -> ((JLabel) campo("lblStatus")).getText().startsWith("Modo Debug habilitado")
				&& campo("buffer").toString().contains("debug 1"));
	}

	/**
	 * fs is null until the dialog is first built, so it is checked before isShowing.
	 */
	private JFileChooser aguardaDialogoSalvar() throws Exception {
		Dispositivo.espera(() -> campo("fs") != null && ((JFileChooser) campo("fs")).isShowing());
		return (JFileChooser) campo("fs");
	}

	private JFileChooser desconecta() throws Exception {
		// invokeAndWait waits for the click handler, so this reaches aguardaDialogoSalvar only if
		// the handler does not itself block on the save dialog.
		SwingUtilities.invokeAndWait(((JButton) campo("btDesconectar"))::doClick);
		return aguardaDialogoSalvar();
	}

	@Test
	public void conectaCapturaEDesconectaSalvandoBinCifrado() throws Exception {
		dispositivo = Dispositivo.inicia("/dev/ttyUSB9", 0);
		Dispositivo.aguardaPorta("/dev/ttyUSB9");
		// The window is built only after the port exists, so that the port can be selected.
		tela = new RenriLorView2();
		JComboBox portas = (JComboBox) campo("cbxPortas");
		JButton conectar = (JButton) campo("btConectar");
		SwingUtilities.invokeAndWait(() -> {
			tela.setVisible(true);
			portas.setSelectedItem("/dev/ttyUSB9");
			conectar.doClick();
		});
		aguardaModoDebug();

		JFileChooser fs = desconecta();
		SwingUtilities.invokeAndWait(() -> {
			// The name has no extension, and the check reads captura.bin, so the program must add
			// .bin.
			fs.setSelectedFile(new File(pasta.getRoot(), "captura"));
			fs.approveSelection();
		});
		// The window is disposed once the save succeeds, so the file is read only after that.
		Dispositivo.espera(() -> !tela.isDisplayable());
		String salvo = new String(Files.readAllBytes(new File(pasta.getRoot(), "captura.bin").toPath()));
		// The expected file is "DEBUG\r\n" followed by the Base64 cipher of the whole buffer. This
		// works because setCript gives the same output for the same input, which requires the
		// buffer not to change after the save.
		assertEquals("DEBUG\r\n" + ClasseBlowFish.setCript(campo("buffer").toString()), salvo);
		assertFalse(salvo.contains("debug"));
	}

	@Test
	public void conexaoAutomaticaEscolheAPortaQueSurge() throws Exception {
		tela = new RenriLorView2();
		JButton automatico = (JButton) campo("btAutomatico");
		SwingUtilities.invokeAndWait(() -> {
			tela.setVisible(true);
			automatico.doClick();
		});
		// Both messages are answered before the device starts, so the port appears while the
		// automatic search is already running.
		Dispositivo.clica("OK");
		Dispositivo.clica("OK");
		dispositivo = Dispositivo.inicia("/dev/ttyUSB8", 0);
		aguardaModoDebug();
		assertEquals("/dev/ttyUSB8", ((JComboBox) campo("cbxPortas")).getSelectedItem());

		// um arquivo que não pode ser gravado é avisado, e a janela fica pronta para outra captura
		JFileChooser fs = desconecta();
		SwingUtilities.invokeAndWait(() -> {
			// The parent folder does not exist, so the write fails; the "OK" click closes the
			// error message.
			fs.setSelectedFile(new File(pasta.getRoot(), "naoexiste/captura"));
			fs.approveSelection();
		});
		Dispositivo.clica("OK");
		Dispositivo.espera(() -> ((JButton) campo("btConectar")).isEnabled());
		assertTrue(tela.isDisplayable());
	}

	@Test
	public void recusarNovaTentativaFechaAPortaELiberaOsBotoes() throws Exception {
		// a porta existe, mas nada responde ao 0xDE
		dispositivo = new ProcessBuilder("socat", "-u", "PTY,link=/dev/ttyUSB5,raw,echo=0", "/dev/null").start();
		Dispositivo.aguardaPorta("/dev/ttyUSB5");
		tela = new RenriLorView2();
		JComboBox portas = (JComboBox) campo("cbxPortas");
		JButton conectar = (JButton) campo("btConectar");
		SwingUtilities.invokeAndWait(() -> {
			portas.setSelectedItem("/dev/ttyUSB5");
			conectar.doClick();
		});
		// Refusing the retry must end the conexao thread, so join cannot hang.
		Dispositivo.clica("Não");
		((Thread) campo("conexao")).join();
		assertTrue(conectar.isEnabled());
		assertFalse(((SerialCOM) campo("serial")).Conectado());
	}

	@Test
	public void modoDebugDesisteQuandoAPortaNaoAceitaEnvio() throws Exception {
		tela = new RenriLorView2();
		// iniciaModoDebug is called on a fresh window with no open port. The test passes if the
		// call returns or throws within 5 s; daemon keeps a hung call from holding the JVM open.
		Method iniciaModoDebug = RenriLorView2.class.getDeclaredMethod("iniciaModoDebug");
		iniciaModoDebug.setAccessible(true);
		Thread envio = new Thread(() -> {
			try {
				iniciaModoDebug.invoke(tela);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		envio.setDaemon(true);
		envio.start();
		envio.join(5000);
		assertFalse(envio.isAlive());
	}

	@Test
	public void arquivoExistenteSoESobrescritoComSimEMantemBin() throws Exception {
		// The file exists before the loop, so both rounds reach the overwrite question.
		File dados = pasta.newFile("dados.bin");
		tela = new RenriLorView2();
		Method selectSaveFile = RenriLorView2.class.getDeclaredMethod("selectSaveFile");
		selectSaveFile.setAccessible(true);
		for (String resposta : new String[] { "Sim", "Não" }) {
			boolean[] aprovado = new boolean[1];
			// selectSaveFile blocks until the dialog closes, so it runs on its own thread and
			// returns its result through the array.
			Thread escolha = new Thread(() -> {
				try {
					aprovado[0] = (Boolean) selectSaveFile.invoke(tela);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			escolha.start();
			JFileChooser fs = aguardaDialogoSalvar();
			// sem a extensão, o nome com .bin também é perguntado
			SwingUtilities.invokeAndWait(() -> {
				fs.setSelectedFile(resposta.equals("Sim") ? dados : new File(pasta.getRoot(), "dados"));
				fs.approveSelection();
			});
			Dispositivo.clica(resposta);
			escolha.join();
			assertEquals(resposta.equals("Sim"), aprovado[0]);
			// In both rounds the selection ends as dados.bin, which shows that .bin is added
			// before the question is asked.
			assertEquals(dados, fs.getSelectedFile());
		}
	}

	@Test
	public void selecaoVaziaOuNullNaoIniciaConexao() throws Exception {
		tela = new RenriLorView2();
		JComboBox portas = (JComboBox) campo("cbxPortas");
		// The entries "null" and "" are added so they can be selected; a null selection picks
		// nothing.
		portas.addItem("null");
		portas.addItem("");
		for (String porta : new String[] { null, "null", "" }) {
			SwingUtilities.invokeAndWait(() -> {
				portas.setSelectedItem(porta);
				tela.conectar();
			});
			((Thread) campo("conexao")).join();
			// The status text stays unchanged, so no connection attempt began.
			assertEquals("Status:", ((JLabel) campo("lblStatus")).getText());
			assertTrue(((JButton) campo("btConectar")).isEnabled());
		}
	}
}
