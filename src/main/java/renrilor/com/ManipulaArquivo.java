/*
 * Keeps one file name, one text buffer and one byte buffer, and moves them between disk and
 * memory. The save methods write Texto or a given byte array to a path. The open methods read a
 * whole file into Texto or valores and record the path in NomeArquivo, so the no-argument
 * SalvarArquivo and AbreArquivo can reuse it. An invalid name shows a Swing error dialog, and a
 * read or write failure shows the exception text in a dialog; a write failure is then thrown on.
 */
package renrilor.com;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class ManipulaArquivo {

	private byte[] valores;
		private String Texto;
	private String NomeArquivo;

	public ManipulaArquivo() {
	}

	public void setNomeArquivo(final String pNome) {
		NomeArquivo = pNome;
	}

	public String getNomeArquivo() {
		return NomeArquivo;
	}

	public void setValores(final byte[] valor) {
		valores = valor;
	}

		public byte[] getValores() {
		return valores;
	}

		public void setTexto(final String pTexto) {
			Texto = pTexto;
	}

	public String getTexto() {
		return Texto;
	}

	/**
	 * The path is recorded and dados is kept in valores before writing. The file is opened in "rw"
	 * mode and cut to the new data, so no old trailing bytes stay after a shorter array.
	 */
	public void SalvarArquivoBin(final String pNome, final byte[] dados) {
		if (pNome.equals(""))
			return;

		setNomeArquivo(pNome);
		final File arquivoNome = new File(pNome);

		// A path whose last part is empty, such as a bare root, fails this check and goes to the
		// dialog.
		if ((arquivoNome != null) && !arquivoNome.getName().equals("")) {
			try {
				final RandomAccessFile file = new RandomAccessFile(arquivoNome, "rw");
				valores = dados;
				file.write(dados);
				file.setLength(dados.length);
				file.close();
			} catch (final Exception e) {
				JOptionPane.showMessageDialog(null, "File error: " + e.toString());
				throw new RuntimeException(e);
			}
		} else
			JOptionPane.showMessageDialog(null, "Nome de Arquivo Invalido", "Nome de Arquivo Invalido",
					JOptionPane.ERROR_MESSAGE);
	}

	public void SalvarArquivo(final String pNome) {
		if (pNome.equals(""))
			return;

		final File arquivoNome = new File(pNome);

		if ((arquivoNome != null) && !arquivoNome.getName().equals("")) {
			try {
				// Deleting first makes the new text replace the whole file instead of overwriting
				// only its first bytes.
				arquivoNome.delete();
				final RandomAccessFile file = new RandomAccessFile(arquivoNome, "rw");
				// Texto must be set beforehand by setTexto or AbreArquivo; a null Texto throws
				// inside the try and, like a failed write, is shown and passed on to the caller.
				file.write(Texto.getBytes());
				file.close();
			} catch (final Exception e) {
				JOptionPane.showMessageDialog(null, "File error: " + e.toString());
				throw new RuntimeException(e);
			}
		} else
			JOptionPane.showMessageDialog(null, "Nome de Arquivo Inv\ufffdlido", "Nome de Arquivo Inv\ufffdlido",
					JOptionPane.ERROR_MESSAGE);
	}

	public void SalvarArquivo() {
		SalvarArquivo(NomeArquivo);
	}

	/**
	 * Returns bare entry names, not full paths; listFiles returns null for a path that is not a
	 * directory, so its length call throws there.
	 */
	public String[] getArquivo(final String pasta) {
		final File file = new File(pasta);
		final int arq = file.listFiles().length;
		return file.list();
	}

	public boolean ExisteArquivo(final String arquivo) {
		// Checking also replaces NomeArquivo, so a later no-argument save or open acts on this
		// path.
		setNomeArquivo(arquivo);
		final File file = new File(getNomeArquivo());
		return file.exists();
	}

	public void AbreArquivo(final String pNome) {
		if (pNome.equals(""))
			return;

		setNomeArquivo(pNome);
		try {
			final File file = new File(getNomeArquivo());

			// A missing file yields an empty Texto instead of an error.
			if (!file.exists()) {
				Texto = "";
				return;
			}

			final FileInputStream isTwo = new FileInputStream(file.getPath());

			final DataInputStream dsTwo = new DataInputStream(isTwo);
			// The array is sized from available() and filled by a single read call.
			final byte[] data = new byte[dsTwo.available()];
			dsTwo.read(data);

			Texto = new String(data);
			dsTwo.close();
			isTwo.close();

		} catch (final IOException e) {
			JOptionPane.showMessageDialog(null, "File error: " + e.toString());
		}
	}

	/**
	 * Unlike AbreArquivo, a missing file raises FileNotFoundException, which is an IOException, so
	 * the dialog appears and valores keeps its previous content.
	 */
	public void AbreArquivoBinario(final String pNome) {
		if (pNome.equals(""))
			return;

		setNomeArquivo(pNome);
		try {
			final File file = new File(getNomeArquivo());

			final FileInputStream isTwo = new FileInputStream(file.getPath());
			final DataInputStream dsTwo = new DataInputStream(isTwo);
			final byte[] data = new byte[dsTwo.available()];

			dsTwo.read(data);
			valores = data;
			dsTwo.close();
			isTwo.close();

		} catch (final IOException e) {
			JOptionPane.showMessageDialog(null, "File error: " + e.toString());
		}
	}

	public void AbreArquivo() {
		AbreArquivo(NomeArquivo);
	}
}
