/*
 * Wraps one serial port opened through the gnu.io API, sending bytes and collecting received ones
 * in a shared public buffer. AbrirPorta opens the port with 8 data bits, 1 stop bit, no parity and
 * no flow control, and registers this object as the event listener; serialEvent then appends each
 * arriving chunk to buffer. Readers either take the whole buffer with getBuffer or poll with
 * getBufferByte for a reply ending in CR LF, and both empty buffer. Two boolean flags let a text
 * send wait for a receive in progress and let a read wait for a send in progress.
 */
package renrilor.com;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class SerialCOM implements Runnable,SerialPortEventListener{
	/**
	 * Read only when AbrirPorta sets the port parameters, so a change takes effect at the next
	 * open.
	 */
	public int baudrate = 28800;				
	/**
	 * Milliseconds that cp.open waits for the port to become free before failing.
	 */
	private int timeout=100;
	private CommPortIdentifier cp;
	private SerialPort serial; 
	private OutputStream saida; 
	private InputStream entrada;
	private String porta = "COM1";		
	private Thread threadLeitura;			
	/**
	 * Set while serialEvent_old appends received data; Envia(String) waits on it.
	 */
	private volatile boolean serialRXLock = false;
	/**
	 * Set during the write in Envia(byte[]); getBufferByte waits on it before polling.
	 */
	private volatile boolean serialTXLock = false;
	private boolean bConectado;

	
	
	/**
	 * Holds all bytes received since the last clear or read; it is replaced by a new array on each
	 * change instead of being grown in place.
	 */
	public byte[] buffer = new byte[0];
	
	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

	protected synchronized void clearBuffer() {
		buffer = new byte[0];
	}

	/**
	 * If closing entrada or saida throws, the remaining closes and the reset of bConectado are
	 * skipped.
	 */
	public void closePort(){
		try {
			if (entrada!= null) {
				entrada.close();
                System.out.println("Porta " + porta + " fechada com sucesso");
			}else{
				System.out.println("Porta " + porta + " ja estava fechada");
			}
			if (saida != null) {
				saida.close();
			}if (serial != null) {
				serial.close();
			}
			bConectado = false;
		} catch (IOException e) {}
	}
	
	/**
	 * Uses a 500 ms timeout.
	 */
	protected byte[] getBufferByte(int tamanho){
		return getBufferByte(tamanho,500);
	}
	
	/**
	 * Takes a copy and empties buffer whatever its size, but returns the copy only when it holds
	 * more than two bytes. For example, a received "OK" of 2 bytes gives an empty array and is
	 * discarded.
	 */
	public synchronized byte[] getBuffer() {
			byte[] temp = null;
			try {
				int buffer_size = buffer.length;
				temp = new byte[buffer_size];
			
				System.arraycopy(buffer, 0, temp, 0, buffer_size);
			
				buffer = new byte[0];
				
				if (temp.length>2){
					return temp;
				}
				return new byte[0];
			} catch (Exception e) {
				e.printStackTrace();
				return new byte[0];
			}
	}
	
	public byte[] getBufferByte(int tamanho, int tOut){
		
		long initTime = System.currentTimeMillis();
		boolean timeOut = false;
		byte[] temp = null;
		
		// Spins without sleeping while a send is in progress, for at most tOut ms, then restarts
		// the clock for the polling phase.
		while (serialTXLock && !timeOut) {
			System.out.println("lock do tx no getbufferserial");
			timeOut = ((System.currentTimeMillis() - initTime) > tOut);
		}

		initTime = System.currentTimeMillis();
		timeOut = false;
		
		
		while (!timeOut) {
			synchronized (this) {
				int buffer_size = buffer.length;
				temp = new byte[buffer_size];
			
				System.arraycopy(buffer, 0, temp, 0, buffer_size);
			
				// A snapshot counts as a reply only when it ends in 13, 10, and only then is buffer
				// emptied; a reply still arriving stays for the next poll. With tamanho 4 and a
				// 10-byte snapshot, the last 4 bytes (two data bytes plus CR LF) are returned; a
				// 3-byte snapshot ending in CR LF is returned whole.
				if ((buffer_size > 2) && (temp[buffer_size - 2] == 13) && (temp[buffer_size - 1] == 10)) {
					buffer = new byte[0];
					if (buffer_size >= tamanho) {
						byte[] retorno = new byte[tamanho];
						System.arraycopy(temp, buffer_size - tamanho, retorno, 0, tamanho);
						System.out.println("Retorno >>" + new String(retorno)+"<< em :"+(System.currentTimeMillis()-initTime)); 
						return retorno;
					} else {
						byte[] retorno = new byte[buffer_size];
						System.arraycopy(temp, 0, retorno, 0, buffer_size);
						return retorno;
					}
				}
			}
			timeOut = (System.currentTimeMillis() - initTime) > tOut;
			//aguarda 10ms e confere novamente
			delay_ms(10);
		}

		// On timeout, takes and returns what has arrived, which may be empty or an incomplete reply.
		synchronized (this) {
			temp = buffer;
			buffer = new byte[0];
		}
		return temp;
	}

		
	/**
	 * Collects the names of serial-type ports only; if enumeration fails, the exception text is
	 * added to the list in place of a name.
	 */
	public Vector getPortList() {
		Vector portas = new Vector();
		Enumeration listaDePortas;
		CommPortIdentifier ips;
		
		try {
			listaDePortas = CommPortIdentifier.getPortIdentifiers();
	        
			while(listaDePortas.hasMoreElements()){
	            ips = (CommPortIdentifier)listaDePortas.nextElement();
		        
		        if (ips.getPortType() == CommPortIdentifier.PORT_SERIAL) {
		        	portas.addElement(ips.getName());
		        }
		    }
		} catch (Exception e) {
			portas.addElement(e.toString());
		}
        return portas;
	}

	public synchronized void serialEvent_old(SerialPortEvent ev) {
		
		switch (ev.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
		{
			try {
				 serialRXLock = true;
				 // Reads exactly the count that available() reports at this moment.
				 byte[] readBuffer = new byte[entrada.available()];
				 entrada.read(readBuffer);
				 
				 if (buffer.length>0)
				{
					 int total = readBuffer.length;					 
					 total += buffer.length;
					 byte[] aux;
					 aux = new byte[total];
					 System.arraycopy(buffer, 0, aux, 0, buffer.length);
					 System.arraycopy(readBuffer, 0, aux, buffer.length, readBuffer.length);
					 buffer = aux;

				}else{
					 buffer = readBuffer;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				serialRXLock = false;
			}
		}break;
		}
	}

	/**
	 * Reads the bytes currently available into a new array and appends them to buffer through a
	 * temporary array. Unlike serialEvent_old, this handler leaves serialRXLock untouched.
	 */
	public synchronized void serialEvent(SerialPortEvent event) {
		byte[] readBuffer = new byte[0];

		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE: {
			try {
				int numBytes = 0;
				if(entrada.available()>0)
					numBytes = entrada.read(readBuffer = new byte[entrada.available()]);
				String result=new String(readBuffer);
				result=result.substring(0,numBytes);
				if (buffer.length>0)
				{
					 int total = readBuffer.length;					 
					 total += buffer.length;
					 byte[] aux;
					 aux = new byte[total];
					 System.arraycopy(buffer, 0, aux, 0, buffer.length);
					 System.arraycopy(readBuffer, 0, aux, buffer.length, readBuffer.length);
					 buffer = aux;

				}else{
					 buffer = readBuffer;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			break;
		}
	}

	public boolean Conectado() {
		return bConectado;
	}
	
	/**
	 * Tenta abrir a porta serial
	 * e cria os Streams
	 * 
	 */

	public boolean AbrirPorta(String port) {		
		try {
			porta = port;
			cp = CommPortIdentifier.getPortIdentifier(porta);
			// If the port stays owned past timeout, open throws and the catch reports the failure
			// and returns false.
			serial = (SerialPort) cp.open(porta, timeout);
			
			serial.setSerialPortParams(baudrate,
					SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);
			
			serial.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
	
			saida = serial.getOutputStream();
			entrada = serial.getInputStream();
			// Registering the listener and enabling notifyOnDataAvailable makes the library call
			// serialEvent whenever data arrives.
			serial.addEventListener(this);									
			serial.notifyOnDataAvailable(true);
			
// Cria a thread que lê a porta			
			
			threadLeitura = new Thread(this);							
			threadLeitura.setPriority(Thread.MAX_PRIORITY);
			threadLeitura.start();
			
			bConectado=true;
			return true;
		} catch (Exception e) {
			bConectado = false;
			// A port opened before the failure, such as a speed it refuses, is released again.
			if (serial != null)
				serial.close();
            Mensagem("Erro ao abrir porta serial " + porta + " !\nDescription: " + e);
        }
        return false;
	}

	/**
	 * Only prints to standard output.
	 */
	public void Mensagem(String msg) {
		System.out.println(msg);
	}


	public void limpaBuffer() {
		limpaBufferEntrada();
		limpaBufferSaida();
	}
	
	public synchronized void limpaBufferEntrada() {
		buffer = new byte[0];
	}
	
	/**
	 * Exceptions are ignored, including the one raised when saida is still null before a port is
	 * opened.
	 */
	public void limpaBufferSaida() {	// descarrega o buffer de saída
		
		try{
			saida.flush();
		}catch(Exception e){
		}
	}

	protected void delay_ms(int tempo) {
		try {
			Thread.sleep(tempo);
		} catch (Exception e) {
		}
	}
	
	protected void delay_s(int tempo) {
		try {
			Thread.sleep(tempo*1000);
		} catch (Exception e) {
		}
	}

	protected boolean Envia(String valor) {
		
		long initTime = System.currentTimeMillis();
		boolean timeOut = false;
		// Polls every 50 ms for up to 1 s; after the timeout the send still goes ahead, with a
		// console note.
		while (serialRXLock && !timeOut) {
			delay_ms(50);
			timeOut = ((System.currentTimeMillis() - initTime) > 1000);
		}
		if (timeOut)
			System.out.println("TimOut ao enviar pela serial");
		if (serialRXLock)
			System.out.println("Com rxlock");
		
		return Envia(valor.getBytes());
	}
	
	/**
	 * The finally block clears the TX flag on both the success path and the failure path; a
	 * failure prints the trace and returns false.
	 */
	public boolean Envia(byte[] valor) {
		try {
			serialTXLock = true;
			saida.write(valor, 0, valor.length);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
            System.out.println("Erro ao enviar serial: " + e.toString());
            return false;
        } finally{
        	serialTXLock = false; 
        }
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5);
		} catch (Exception e) {
		}
	
	}

}
