/*
 * Runs SerialCOM against the device script on a pseudo-terminal. It checks that the port list is
 * refreshed, that the 0xDE handshake returns "MODO DEBUG\r\n", and how getBuffer and getBufferByte
 * treat short, split and empty data. The buffer field is set directly, and the private port is
 * read by reflection.
 */
package renrilor.com;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;

import renrilor.Dispositivo;

public class SerialCOMTest {

	@Test
	public void portaQueSurgeDepoisEListadaNaProximaChamada() throws Exception {
		// A delay of 2 makes the port appear only after the first getPortList, and the same object
		// must list it on the second call.
		Process dispositivo = Dispositivo.inicia("/dev/ttyUSB7", 2);
		try {
			SerialCOM serial = new SerialCOM();
			assertFalse(serial.getPortList().contains("/dev/ttyUSB7"));
			Dispositivo.aguardaPorta("/dev/ttyUSB7");
			assertTrue(serial.getPortList().contains("/dev/ttyUSB7"));
		} finally {
			dispositivo.destroy();
			dispositivo.waitFor();
		}
	}

	@Test
	public void abrePortaEnviaDEERecebeResposta() throws Exception {
		Process dispositivo = Dispositivo.inicia("/dev/ttyUSB6", 0);
		SerialCOM serial = new SerialCOM();
		try {
			Dispositivo.aguardaPorta("/dev/ttyUSB6");
			assertTrue(serial.AbrirPorta("/dev/ttyUSB6"));
			assertTrue(serial.Envia(new byte[] { (byte) 0xDE }));
			String[] resposta = { "" };
			// The reads are joined until the line end, because a reply may arrive in several
			// pieces.
			Dispositivo.espera(() -> (resposta[0] += new String(serial.getBuffer())).endsWith("\r\n"));
			assertEquals("MODO DEBUG\r\n", resposta[0]);

			// uma resposta de 2 bytes ou menos é descartada
			serial.buffer = "OK".getBytes();
			assertEquals(0, serial.getBuffer().length);

			// uma resposta que chega em partes é devolvida inteira
			serial.buffer = "parte ".getBytes();
			// The preset "parte " must stay at the front, with the script's next line appended up
			// to "\r\n".
			String linha = new String(serial.getBufferByte(100, 3000));
			assertTrue(linha, linha.startsWith("parte debug ") && linha.endsWith("\r\n"));

			// um aviso de dados sem bytes disponíveis não acrescenta nada
			Field porta = SerialCOM.class.getDeclaredField("serial");
			porta.setAccessible(true);
			// A DATA_AVAILABLE event with no pending bytes must leave the buffer empty.
			serial.serialEvent(new SerialPortEvent((SerialPort) porta.get(serial), SerialPortEvent.DATA_AVAILABLE, false, true));
			assertEquals(0, serial.buffer.length);
		} finally {
			serial.closePort();
			dispositivo.destroy();
			dispositivo.waitFor();
		}
	}

	@Test
	public void portaInexistenteNaoAbre() {
		SerialCOM serial = new SerialCOM();
		// A failed open must also leave Conectado false.
		assertFalse(serial.AbrirPorta("/dev/ttyNAOEXISTE"));
		assertFalse(serial.Conectado());
	}
}
