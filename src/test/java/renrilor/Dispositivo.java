/*
 * Test helpers: starts the device stand-in (stubs/dispositivo.sh), waits for a condition and
 * presses a button of an open dialog.
 */
package renrilor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

public class Dispositivo {

	/**
	 * The script gets the port path and the delay as arguments, and inheritIO sends its output to
	 * the test console; the caller owns the returned process and must destroy it.
	 */
	public static Process inicia(String porta, int atraso) throws Exception {
		return new ProcessBuilder("stubs/dispositivo.sh", porta, "" + atraso).inheritIO().start();
	}

	/**
	 * The port counts as ready as soon as its path exists on disk.
	 */
	public static void aguardaPorta(String porta) throws Exception {
		espera(() -> new File(porta).exists());
	}

	/**
	 * Checks condicao every 100 ms for up to 20 s. An exception thrown by the condition ends the
	 * wait at once, and a timeout fails the test with AssertionError.
	 */
	public static void espera(Callable<Boolean> condicao) throws Exception {
		long fim = System.currentTimeMillis() + 20000;
		while (!condicao.call()) {
			if (System.currentTimeMillis() > fim)
				throw new AssertionError("tempo esgotado");
			Thread.sleep(100);
		}
	}

	public static void clica(String texto) throws Exception {
		// A one-element array lets the lambda pass the found button out.
		AbstractButton[] botao = new AbstractButton[1];
		espera(() -> {
			// The assignment inside the test keeps the button from the first showing window that
			// has one.
			for (Window w : Window.getWindows())
				if (w.isShowing() && (botao[0] = procura(w, texto)) != null)
					return true;
			return false;
		});
		// invokeAndWait returns only after the click handler has run on the event thread.
		SwingUtilities.invokeAndWait(botao[0]::doClick);
	}

	/**
	 * Depth-first search that returns the first showing AbstractButton whose text equals texto
	 * exactly, or null.
	 */
	private static AbstractButton procura(Container c, String texto) {
		for (Component filho : c.getComponents()) {
			if (filho instanceof AbstractButton && texto.equals(((AbstractButton) filho).getText()) && filho.isShowing())
				return (AbstractButton) filho;
			if (filho instanceof Container) {
				AbstractButton achou = procura((Container) filho, texto);
				if (achou != null)
					return achou;
			}
		}
		return null;
	}
}
