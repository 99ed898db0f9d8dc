/*
 * Gathers helpers for a Swing application: centring windows, pausing, cleaning and formatting
 * phone numbers, checking, formatting and shifting dates and times, locating the program folder
 * and showing Portuguese yes/no and OK dialogs. Date text comes in several fixed layouts: yyyyMMdd
 * as input to dataAdiciona and dataDiferenca, ddMMyyyy for most date output, dd/MM/yyyy for
 * checking, and HH:mm or HH:mm:ss for time differences. Each SimpleDateFormat is created inside
 * the call that uses it, so no formatter is shared between calls.
 */
package renrilor.com;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class clsUtil {

	/**
	 * Pattern with no separators, used for date output by DataAtual, getDataFormatada,
	 * dataAdiciona and DataAtual(int).
	 */
	private String data = "ddMMyyyy";
	private String dataFormatada = "dd/MM/yyyy";
	private String hora = "HHmmss";
	private String horaFormatada = "HH:mm:ss.SSS";
	/**
	 * Button labels for getRetornoConfirmacao; index 0, "Sim", is the default button.
	 */
	private Object[] options = {"Sim","Não"};
	private Object[] options1 = {"OK"};
    
    
	/**
	 * Example: with a 1920x1080 screen and an 800x600 frame, the frame moves to (560, 240); a
	 * frame larger than the screen gets negative coordinates.
	 */
	public void Centralizar(JFrame pTela){
		// Pega as dimensões da tela
		final Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();

		// Move a janela para o centro da tela
		pTela.setLocation((tela.width - pTela.getSize().width) / 2, (tela.height - pTela.getSize().height) / 2);
	}

  /**
   * Example: "(011) 2345-6789" becomes "01123456789", which is numeric and so becomes "1123456789"
   * with the leading zero dropped. Text that still holds letters is returned with only the
   * punctuation and spaces removed.
   */
  public String LimpaStrFone(String fone){
    long aux=0;
    String saida = fone.replace("(", "");
    saida = saida.replace(")","");
    saida = saida.replace("-","");
    saida = saida.replace(" ","");

    if (isNumeric(saida)) {
      aux = Long.parseLong(saida);
      saida = String.valueOf(aux);
    }
    return saida;
  }

  /**
   * Only values that fit in a long count as numeric, so an all-digit string of 20 characters is
   * rejected.
   */
  public boolean isNumeric(String valor) {
    try {
      Long.parseLong(valor);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

	public void CentralizarDialog(JDialog pTela){
		// Pega as dimensões da tela
		final Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();

		// Move a janela para o centro da tela
		pTela.setLocation((tela.width - pTela.getSize().width) / 2, (tela.height - pTela.getSize().height) / 2);
	}

	public void delay_s(int pTempo){
		delay_ms(pTempo*1000);
	}

	public void delay_ms(int pTempo){
		try{
			Thread.sleep(pTempo);
		} catch (final Exception ex) {}
	}

  /**
   * Returns "D" when the date part fails the dd/MM/yyyy check, "H" when the time part fails, and
   * "" when both pass. Input without a space throws at index 1.
   */
  public String verificaDataHora(String DataHora) {
     String[] DataeHora = DataHora.split(" ");
     if (!verificaData(DataeHora[0]))
         return "D";
     else
         if (!verificaHora(DataeHora[1]))
             return "H";
         else
             return "";
 }

  public static boolean verificaHora(final String hora) {
  return verificaHora(hora, false);
}

 /**
  * Reads HH:mm or HH:mm:ss, as horaDiferenca does. For example, "25:30" fails because 25 is over
  * 23, unless ignorarValor is true, which skips every range limit.
  */
 public static boolean verificaHora(final String hora, final boolean ignorarValor) {
  // verifica se a hora tem de 4 a 8 digitos
  if ((hora.length() < 4)
   || (hora.length() > 8))
   return false;
  try {
   // verifica se a hora é válida
   int lhora = Integer.parseInt(hora.substring(0, 2));
   if ((lhora > 23)
     && (!ignorarValor))
    return false;
   final int minuto = Integer.parseInt(hora.substring(3, 5));
   if ((minuto > 59)
     && (!ignorarValor))
    return false;
   else if (hora.length() == 8) {
    final int segundo = Integer.parseInt(hora.substring(6, 8));
    if ((segundo > 59)
      && (!ignorarValor))
     return false;
   }
  } catch (final Exception e) {
   return false;
  }
  return true;
 }

/**
 * HHmmss on the 24-hour clock.
 */
public String HoraAtual(){
	Date agora = new Date();
	SimpleDateFormat formata = new SimpleDateFormat(hora);
	return formata.format(agora);
}

public String HoraAtualFormatada(){
	Date agora = new Date();
	SimpleDateFormat formata = new SimpleDateFormat(horaFormatada);
	return formata.format(agora);
}

public String getAgora(){
	Date agora = new Date();
	SimpleDateFormat formata = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
	return formata.format(agora);
}

public String DataAtual(){
	Date agora = new Date();
	SimpleDateFormat formata = new SimpleDateFormat(data);
	return formata.format(agora);
}

public String DataAtualFormatada(){
	Date agora = new Date();
	SimpleDateFormat formata = new SimpleDateFormat(dataFormatada);
	return formata.format(agora);
}

public String getDataFormatada(Date valor){
	SimpleDateFormat formata = new SimpleDateFormat(data);
	return formata.format(valor);
}

/**
 * The input is yyyyMMdd and the output is ddMMyyyy, and GregorianCalendar carries over month and
 * year ends. For example, month 01, day 31 plus 1 gives "0102" followed by the year; a negative
 * adicionar moves back.
 */
public String dataAdiciona(String pdata,int adicionar){
	int dia = Integer.parseInt(pdata.substring(6, 8));
	int mes = Integer.parseInt(pdata.substring(4, 6));
	int ano = Integer.parseInt(pdata.substring(0, 4));

	// o mes do Calendar comeca em 0
	Calendar date = new GregorianCalendar(ano,mes - 1,dia);

	date.add(Calendar.DATE, adicionar);

	SimpleDateFormat formata = new SimpleDateFormat(data);
	return formata.format(date.getTime());
}

/**
 * Returns phora minus phora2 in seconds, so the result is negative when phora is earlier. Example:
 * "10:30" and "09:15:10" give ((10-9)*60 + 15)*60 + (0-10) = 4490.
 */
public int horaDiferenca(String phora, String phora2){
		int dif=0;

	// 1
	int hora = Integer.parseInt(phora.substring(0, 2));
	int minuto = Integer.parseInt(phora.substring(3, 5));
	int segundo=0;
	if(phora.length()==8){
		segundo = Integer.parseInt(phora.substring(6, 8));
	}
	
	// 2
	int hora2 = Integer.parseInt(phora2.substring(0, 2));
	int minuto2 = Integer.parseInt(phora2.substring(3, 5));
	int segundo2=0;
	if(phora2.length()==8){
		segundo2 = Integer.parseInt(phora2.substring(6, 8));
	}

    dif = (hora-hora2)*60;
    dif = dif+(minuto-minuto2);
    dif = dif*60;
    dif = dif+(segundo-segundo2);
    
    return dif;
}

/**
 *
 * Converte uma data do formato dd/mm/yyyy para  yyyymmdd
 *
 * @param pdata dd/mm/yyyy
 * @return yyyymmdd
 *
 */
public String LimpaStrData(String pdata){
			// After slashes are removed, characters 0-1 are the day, 2-3 the month and 4-7 the
			// year; fewer than eight characters makes substring throw.
			pdata = pdata.replace("/", "");
			String saida  = pdata.substring(4, 8) + pdata.substring(2, 4) + pdata.substring(0, 2);
		return saida;
}


/**
 * Example: 3,725,000 ms is 3725 s, giving "01:02:05". Hours beyond 99 keep all their digits, and
 * each part is padded at most once because a one-digit value reaches two digits on the first pass.
 */
private String msecsToHora(long timeMillis) {
	long time = timeMillis / 1000;
	String seconds = Integer.toString((int) (time % 60));
	String minutes = Integer.toString((int) ((time % 3600) / 60));
	String hours = Integer.toString((int) (time / 3600));
	for (int i = 0; i < 2; i++) {
	if (seconds.length() < 2) {
	seconds = "0" + seconds;
	}
	if (minutes.length() < 2) {
	minutes = "0" + minutes;
	}
	if (hours.length() < 2) {
	hours = "0" + hours;
	}
	}
	return hours + ":" + minutes+ ":" + seconds;
	}


/**
 * Both inputs are yyyyMMdd. When both dates fall in the same month, the loop does not run and the
 * result is only the day difference; for example, day 10 and day 25 give 15.
 */
public int dataDiferenca(String pdata,String pdata2){
		int dia = Integer.parseInt(pdata.substring(6, 8));
		int mes = Integer.parseInt(pdata.substring(4, 6));
		int ano = Integer.parseInt(pdata.substring(0, 4));

		Date dataLow = new Date(ano - 1900,mes - 1,dia);


		dia = Integer.parseInt(pdata2.substring(6, 8));
		mes = Integer.parseInt(pdata2.substring(4, 6));
		ano = Integer.parseInt(pdata2.substring(0, 4));

		Date dataHigh = new Date(ano - 1900,mes - 1,dia);

				GregorianCalendar startTime = new GregorianCalendar();
         GregorianCalendar endTime = new GregorianCalendar();

         GregorianCalendar curTime = new GregorianCalendar();
         GregorianCalendar baseTime = new GregorianCalendar();

         startTime.setTime(dataLow);
         endTime.setTime(dataHigh);

		int dif_multiplier = 1;

         // Always walk from the older date to the younger one.
         // The multiplier gives the sign of the month part of the result.
         if ( dataLow.compareTo(dataHigh) < 0 ) {
             baseTime.setTime(dataHigh);
             curTime.setTime(dataLow);
             dif_multiplier = 1;
         } else {
             baseTime.setTime(dataLow);
             curTime.setTime(dataHigh);
             dif_multiplier = -1;
         }

         int result_years = 0;
         int result_months = 0;
         int result_days = 0;

         // Sum the days of each whole month until the month of the
         // other date is reached.
         while ( (curTime.get(GregorianCalendar.YEAR) <
                 baseTime.get(GregorianCalendar.YEAR)) ||
                 (curTime.get(GregorianCalendar.MONTH) <
                 baseTime.get(GregorianCalendar.MONTH)) ) {

             // Each pass adds that month's length in days, so result_months accumulates a count of
             // days.
             int max_day = curTime.getActualMaximum(GregorianCalendar.DATE);
             result_months += max_day;

             curTime.add(GregorianCalendar.MONTH, 1);

         }

         result_months *= dif_multiplier;

         // Add the difference between the days of the month
         result_days += (endTime.get(GregorianCalendar.DATE) -
         		startTime.get(GregorianCalendar.DATE));

	    int dif = result_years+result_months+result_days;
	return dif;
}

/**
 * Today shifted by adicionar days, written as ddMMyyyy.
 */
public String DataAtual(int adicionar){
	Calendar date = GregorianCalendar.getInstance();
	date.add(Calendar.DATE, adicionar);

	SimpleDateFormat formata = new SimpleDateFormat(data);
	return formata.format(date.getTime());
}

public static boolean verificaData(final String texto) {
  final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
  // Non-lenient parsing rejects impossible dates, such as day 31 in a 30-day month or month 13.
  sdf.setLenient(false);
  try {
   sdf.parse(texto);
  }  catch (final ParseException ex) {
   return false;
  }
  return true;
 }

public static String getDataFormat(final Date valor) {
 final SimpleDateFormat formata = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
 return formata.format(valor);
}

public String getSO(){
	return System.getProperty("os.name");
}

/**
 * On Linux, "//home/" is put before the class path. If a ';' appears after the first character,
 * only the text after it is kept. Finally the fixed jar file name is removed, leaving its folder.
 */
public String getPath(){
	String so = getSO();
	String path;
	if (so.equals("Linux")){
		path = "//home/" + System.getProperty("java.class.path");
	}else{
		path = System.getProperty("java.class.path");
	}
	
	int pos = path.indexOf(";");
	if (pos>0){
		path = path.substring(pos+1);
	}
	path = path.replace("SoftCall-Concept.jar", "");
	
	return path;
}


public String FormataNumeroTelefone(String numero, String ddd_config){
	String retorno="";
	if (numero==null||numero.equals("")){
		return retorno;
	}else{
		// Leading zeros are stripped one at a time; a number made only of zeros runs out of
		// characters, and substring then throws.
		while(numero.substring(0,1).equals("0")){
			numero = numero.substring(1,numero.length());
		}

		// Example: "01122223333" becomes "1122223333" (10 digits) and then "(11)22223333". A
		// 12-digit "551122223333" gives "55(11)22223333". Any other length is prefixed with
		// ddd_config in parentheses.
		switch (numero.length()){
		case 11:
		case 10:
			retorno = "("+numero.substring(0,2)+")"+numero.substring(2,numero.length());break;
		case 13:
		case 12:
			retorno = (numero.substring(0,2)+"("+numero.substring(2,4)+")"+numero.substring(4,numero.length()));break;
		default:
			retorno = ("(" +
					ddd_config+")"+numero);
			break;				
		
	}
		return retorno;
	}
}

/**
 * Returns 0 for "Sim", 1 for "Não" and JOptionPane.CLOSED_OPTION (-1) when the dialog is closed.
 */
public int getRetornoConfirmacao(Component comp, String mensagem, String titulo){ 
	int selecionado = JOptionPane.showOptionDialog(comp,
			mensagem,
			titulo,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,         
			options[0]);
	return selecionado;
}

/**
 * Returns 0 when OK is pressed and -1 when the dialog is closed.
 */
public int getRetornoInformacao(Component comp, String mensagem, String titulo){
	int selecionado = JOptionPane.showOptionDialog(comp,
			mensagem,
			titulo,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE,
			null,
			options1,         
			options1[0]);
	return selecionado;
}

}
