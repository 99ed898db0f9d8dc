/*
 * Runs a Swing window that captures a device's serial debug output into a file. A port is picked
 * from the list or found by waiting for a new one to appear, and conectar then opens it on a
 * worker thread, sends the byte 0xDE and polls for any reply. The first reply starts leituraBuffer
 * on another thread, which appends timestamped text to the shared buffer every 100 ms until
 * habilitaDebug is cleared or a read throws. The port is then closed, a .bin file is chosen,
 * "DEBUG" plus the setCript output of the buffer is written, and the window is disposed.
 */
package renrilor;

import renrilor.com.ClasseBlowFish;
import renrilor.com.ManipulaArquivo;
import renrilor.com.SerialCOM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

public class RenriLorView2 extends JFrame {

    /**
     * Replaced by every initSerial call, so the port is opened and read through the instance that
     * produced the current list.
     */
    private SerialCOM serial = null;
    private Thread threadBuffer = null;
    private renrilor.com.clsUtil util = null;
    /**
     * Loop flag of leituraBuffer, read on the reader thread; the Desconectar button and a failed
     * read clear it, which ends capture and starts saving.
     */
    private boolean habilitaDebug = true;
    /**
     * Capture log written to the file; it is recreated by each conectar call, so the appends in
     * habilitaModoDebug and leituraBuffer need conectar to have run first.
     */
    private StringBuffer buffer = null;
    /**
     * Chooser of the last save dialog; criaSaveFile reads the target path from it, so
     * selectSaveFile must run before it.
     */
    private JFileChooser fs = null;
    private boolean conectado=false; 
    private Thread conexao=null;
    private Thread portaConexao=null;
    /**
     * Index 0 to 3 of the spinner character shown by setLabelAtivo.
     */
    private int posicao=0;
    /**
     * A second instance of the same helper type as util, used for the connection and
     * automatic-mode dialogs.
     */
    private renrilor.com.clsUtil clsutil=null;

    /** Creates new form RenriLorView2 */
    public RenriLorView2() {
        initComponents();
        // Must follow initComponents, because it fills cbxPortas, which exists only afterwards.
        initSerial();
        util = new renrilor.com.clsUtil();
        btDesconectar.setEnabled(false);
        clsutil = new renrilor.com.clsUtil();
        setTitle("ITC Debug Build 18062013");
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        cbxPortas = new JComboBox();
        btConectar = new JButton();
        btAtualizarCom = new JButton();
        btAutomatico = new JButton();
        lblStatus = new JLabel();
        btDesconectar = new JButton();
        jProgressBar1 = new JProgressBar();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        jPanel1.setBorder(BorderFactory.createTitledBorder("Conexão"));

        jLabel1.setText("Porta do dispositivo:");

        btConectar.setText("Conectar");
        btConectar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btConectarActionPerformed(evt);
            }
        });

        btAtualizarCom.setText("Atualizar lista de portas");
        btAtualizarCom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btAtualizarComActionPerformed(evt);
            }
        });

        btAutomatico.setText("Conexão automática");
        btAutomatico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btAutomaticoActionPerformed(evt);
            }
        });

        lblStatus.setText("Status:");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(cbxPortas, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btConectar)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btAtualizarCom)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 57, Short.MAX_VALUE)
                        .addComponent(btAutomatico)
                        .addGap(39, 39, 39))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(lblStatus)
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cbxPortas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btConectar)
                    .addComponent(btAtualizarCom)
                    .addComponent(btAutomatico))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addComponent(lblStatus))
        );

        btDesconectar.setText("Desconectar");
        btDesconectar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btDesconectarActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btDesconectar))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 139, Short.MAX_VALUE)
                .addComponent(btDesconectar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btConectarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btConectarActionPerformed
        conectar();
    }//GEN-LAST:event_btConectarActionPerformed

    /**
     * The connection runs on a new thread so that opening the port and polling for a reply in
     * iniciaModoDebug, up to ten sends of twenty 50 ms waits, do not block the caller.
     */
    public void conectar() {
        try {
            // Starts a fresh log for this connection; previously captured text is dropped.
            buffer = new StringBuffer();

            // Read before the thread starts and captured as final for the anonymous Thread.
            final String porta = (String) cbxPortas.getSelectedItem();
            
            conexao=new Thread() {
                public void run() {
                    iniciaConexao(porta);
                }
            };
            conexao.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null, empty or literal "null" port name; if AbrirPorta fails, only the
     * status text has changed.
     */
    private void iniciaConexao(String porta){
                if (porta != null && !porta.equals("null") && !porta.equals("")) {
                    lblStatus.setText("Abrindo porta de comunicação.");
                    boolean retorno = serial.AbrirPorta(porta);
                    if (retorno) {
                        lblStatus.setText("Porta de comunicação aberta. Habilitando modo debug.");
                        habilitaDebug = true;
                        // Once the port is open, connecting and refreshing are locked and
                        // Desconectar becomes usable.
                        btConectar.setEnabled(false);
                        btAtualizarCom.setEnabled(false);
                        btDesconectar.setEnabled(true);
                        if (!habilitaModoDebug()) {
                            // Only Sim (YES_OPTION) enters the retry loop; ret does not change in
                            // it, so the loop repeats habilitaModoDebug until it returns true.
                            int ret = clsutil.getRetornoConfirmacao(fs, "Não foi possível habilitar o modo debug.\r\n Tentar novamente?", "Erro");
                            if (ret == JOptionPane.YES_OPTION) {
                                boolean habilitado = false;
                                do {
                                    habilitado = habilitaModoDebug();
                                } while (ret == JOptionPane.NO_OPTION || !habilitado);
                            } else {
                                // Declining closes the port and frees the controls for another
                                // connection.
                                serial.closePort();
                                lblStatus.setText("Não foi possível habilitar o modo debug.");
                                btConectar.setEnabled(true);
                                btAtualizarCom.setEnabled(true);
                                btDesconectar.setEnabled(false);
                            }
                        }
                    }
                }        
    }
    private void btAtualizarComActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btAtualizarComActionPerformed
        // Rebuilds serial and the combo from the ports present now, dropping the previous
        // selection.
        initSerial();
    }//GEN-LAST:event_btAtualizarComActionPerformed

    private void btDesconectarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btDesconectarActionPerformed
        // The reader thread sees this on its next polling pass, about 100 ms later, stops
        // capturing and goes on to the save dialog.
        habilitaDebug = false;
        if (!habilitaDebug) {
            System.out.println("não conectado");
        }
    }//GEN-LAST:event_btDesconectarActionPerformed

    private void btAutomaticoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btAutomaticoActionPerformed
        // A worker thread keeps the caller free while automaticoAction waits on dialogs and polls
        // ports for about 30 seconds.
        portaConexao=new Thread(){
            public void run(){
                automaticoAction();        
            }
        };
        portaConexao.start();
    }//GEN-LAST:event_btAutomaticoActionPerformed

    private void automaticoAction(){
        String mensagem="No modo de conexão automática, certifique-se de que :\r\n" +
        " - o driver já está instalado corretamente \r\n" +
        " - a antena está conectada \r\n" +
        " - o conector USB está conectado no dispositivo e no computador \r\n" +
        " - a alimentação está desconectada. ";
        clsutil.getRetornoInformacao(this,mensagem,"Aviso");
        // Controls are re-enabled only when detection fails; on success getPortaNova has already
        // started conectar.
        btConectar.setEnabled(false);
        btAtualizarCom.setEnabled(false);
        btAutomatico.setEnabled(false);
        cbxPortas.setEnabled(false);
        if(!getPortaNova()){
            lblStatus.setText("Não foi possível detectar a porta. Por favor, tente novamente.");
            btConectar.setEnabled(true);
            btAtualizarCom.setEnabled(true);
            btAutomatico.setEnabled(true);
            cbxPortas.setEnabled(true);
        }
    }
    

    /**
     * Each call builds a new SerialCOM and replaces every combo entry with its port names.
     */
    private void initSerial() {
        serial = new SerialCOM();
        Vector lista = serial.getPortList();
        Iterator it = lista.iterator();
        cbxPortas.removeAllItems();
        while (it.hasNext()) {
            cbxPortas.addItem(it.next());
        }
    }

    private void abreDialogoSalvar(){
            try {
                
                // Closing and freeing the controls come before the dialogs, so a new capture can
                // start even if the user cancels the save or it fails.
                serial.closePort();
                btAtualizarCom.setEnabled(true);
                btConectar.setEnabled(true);
                btDesconectar.setEnabled(false);

                    if (selectSaveFile()){
                        if (criaSaveFile()) {
                            System.out.println("Arquivo criado com sucesso!");
                            lblStatus.setText("Arquivo gerado com sucesso. Encerrando a aplicação");
                            // Keeps the success message visible for two seconds before the window
                            // is disposed.
                            Thread.sleep(2000);
                            dispose();
                            
                        }

                    }

            } catch (Exception e) {
                System.out.println("não conectado");
            }
    }

    private boolean habilitaModoDebug(){
        // Any non-empty reply counts as success; an empty string means iniciaModoDebug used up its
        // attempts or hit an exception.
        String retorno = iniciaModoDebug();
        if(retorno.length()!=0){
                lblStatus.setText("Modo Debug habilitado.");
                System.out.println("================================================================");
                System.out.println(util.getAgora() + " >> Inicio Modo DEBUG");
                buffer.append(util.getAgora() + " >> Inicio Modo DEBUG\r\n");
                // The first reply follows its timestamp directly, with no separator or line break.
                buffer.append(util.getAgora() + retorno);
                lblStatus.setText("Modo Debug habilitado.");
                System.out.println(retorno);

                // Reading continues on its own thread so the connection thread can return; it runs
                // while habilitaDebug stays true.
                threadBuffer = new Thread() {

                    @Override
                    public void run() {
                        leituraBuffer();
                    }
                };
                threadBuffer.start();
                // Switches the bar from the reply countdown to an endless animation for the rest
                // of the capture.
                jProgressBar1.setIndeterminate(true);
                return true;
        }
        return false;
    }

    /**
     * Called after each logged chunk; the trailing character cycles through |, /, - and a
     * backslash to show that data keeps arriving.
     */
    private void setLabelAtivo(){
        String caracter="";
        switch (posicao){
            case 0: caracter="|"; break;
            case 1: caracter="/";break;
            case 2: caracter="-";break;
            case 3: caracter="\\";break;
        }



        lblStatus.setText("Modo Debug habilitado."+caracter);
        // From posicao 3 the label gets the backslash, posicao becomes 4 and is reset to 0, so the
        // next call shows | again.
        posicao++;

        if(posicao==4)
            posicao=0;
        
    }

    /**
     * Sends the single byte 0xDE up to ten times, and after each send polls the serial buffer
     * twenty times at 50 ms intervals, so one send waits about one second and all ten about ten
     * seconds; the first non-empty text read is returned at once.
     */
    private String iniciaModoDebug(){
        int TENTATIVAS_ENVIO = 10;
        int TENTATIVA_RESPOSTA = 20;
        String retorno="";

        jProgressBar1.setMaximum(TENTATIVA_RESPOSTA);
        jProgressBar1.setValue(0);

        int cont_envio=1;
        int cont_resposta=1;
        boolean ret_serial=false;
        
              try{
                    do{
                        byte[] comando = new byte[1];
                        comando[0] = (byte) 0xDE;

                        if(serial.Envia(comando)){
                        cont_resposta=1;
                         do{
                            Thread.sleep(50);
                            // The bar maximum is 20, so it fills once per send as cont_resposta
                            // goes from 1 to 20.
                            jProgressBar1.setValue(cont_resposta);
                                byte[] ret = serial.getBuffer();
                                retorno=new String(ret);
                              
                                if(!retorno.equals("")){
                                    return retorno;
                                }
                                cont_resposta++;
                                System.out.println("iteração envio:"+cont_envio  +" resposta:"+cont_resposta);
                        }while (retorno.equals("")&&cont_resposta<=TENTATIVA_RESPOSTA);
                        }else{
                            System.out.println("não enviou envio:"+cont_envio  +" resposta:"+cont_resposta);
                        }               
                        // A failed send counts as an attempt too, so a port that cannot be written
                        // gives up after TENTATIVAS_ENVIO sends.
                        cont_envio++;
                    }while (retorno.equals("")&&cont_envio<=TENTATIVAS_ENVIO);

              }catch(Exception e){
                
              }
            // An exception, such as from new String on a null buffer, ends the attempts; any
            // non-empty reply was already returned, so the result here is empty.
            return retorno;
    }



    /**
     * Runs on threadBuffer: every 100 ms it reads the serial buffer and logs non-blank text, and
     * after the loop it writes closing lines and calls abreDialogoSalvar on this same thread.
     */
    private void leituraBuffer() {

        long lastGet = 0;
        do {
            try {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // An interrupt is only logged; polling goes on.
                    Logger.getLogger(RenriLorView2.class.getName()).log(Level.SEVERE, null,ex);
                }
                byte[] ret = serial.getBuffer();
                if(ret != null){
                    String retorno = new String(ret);

                    // Whitespace-only reads are dropped and move neither lastGet nor the spinner.
                    if (retorno.trim().length() != 0) {
                        buffer.append((util.getAgora() + ">>" + retorno) + "\r\n");
                        setLabelAtivo();
                        lastGet = System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                // A read failure is recorded in the capture and ends the loop the same way
                // Desconectar does.
                buffer.append(util.getAgora() + ">> Erro ao receber pela serial.\r\n Dispositivo desconectado, desligado ou em processo de reset.");
                habilitaDebug = false;
            }


        } while (habilitaDebug);


        System.out.println(util.getAgora() + " >> Fim Modo DEBUG");

        // If nothing was ever logged, lastGet is still 0, so this figure is the current epoch time
        // in milliseconds, not a gap.
        buffer.append((System.currentTimeMillis() - lastGet) + " mSecs desde a última informação recebida " + "\r\n");
        buffer.append(util.getAgora() + " >> Fim Modo DEBUG\r\n");
        abreDialogoSalvar();
    }

    /**
     * Returns true when the user approves a file, unless it already exists and the overwrite
     * question returns NO_OPTION (Não); any other answer proceeds.
     */
    private boolean selectSaveFile() {
        fs = new JFileChooser();
        fs.setDialogType(JFileChooser.SAVE_DIALOG);
        fs.setDialogTitle("Salvar Arquivo");
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Arquivo Itcell Debug .bin", "bin");
        fs.setFileFilter(filter);

        File fileName = null;
        fs.setCurrentDirectory(new File("*.bin"));

        int userSelection = fs.showSaveDialog(fs);
        if (userSelection == JFileChooser.APPROVE_OPTION) {
            fileName = fs.getSelectedFile();
            // Adds the extension when it is missing, before the overwrite question: a chosen name
            // log becomes log.bin, while dados.bin is kept as it is.
            if(!fileName.getName().toLowerCase().endsWith("bin")){
                fs.setSelectedFile(new File(fileName.getAbsoluteFile()+".bin"));
            }
            if (fs.getSelectedFile().exists()) {
                int selecionado = util.getRetornoConfirmacao(this, "Deseja sobrescrever o arquivo ?", "O arquivo já existe");
                if (selecionado == JOptionPane.NO_OPTION) {
                    return false;
                }
            }

            
        } else {
            return false;
        }

        return true;
    }
    /**
     * Writes DEBUG and CRLF followed by ClasseBlowFish.setCript of the whole buffer to the
     * chooser's selected file, which may carry the added .bin; any exception returns false, so
     * abreDialogoSalvar neither reports success nor closes the window.
     */
    private boolean criaSaveFile() {
        ManipulaArquivo arquivo = new ManipulaArquivo();

        try {
            arquivo.setTexto("DEBUG\r\n"+ClasseBlowFish.setCript(buffer.toString()));
            String strArquivo = fs.getSelectedFile().getAbsolutePath();
            arquivo.SalvarArquivo(strArquivo);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Snapshots the port list, has the user power the device, then checks once a second for a port
     * not in the snapshot; the first new name found is selected in a rebuilt list and conectar is
     * called.
     */
    private boolean getPortaNova(){
        boolean encontrou=false;
        boolean timeout=false;
        int timeout_size=30;
        String portaNova="";
        int cont=1;
        Vector antes=serial.getPortList();
        JOptionPane.showMessageDialog(this, "Clique em ok e conecte a alimentação", "Aviso", JOptionPane.INFORMATION_MESSAGE);
        lblStatus.setText("Aguarde a detecção da porta.");        
        long tempo_inicial=System.currentTimeMillis();
        jProgressBar1.setMaximum(timeout_size);
        jProgressBar1.setValue(0);
        while(!encontrou&&!timeout){
            jProgressBar1.setValue(cont);
            System.out.println("iteracao");
            Vector depois=serial.getPortList();
            // Names are compared only when the list grew, so a new port that appears while another
            // disappears leaves the size equal and goes unnoticed.
            if(depois.size()>antes.size()){
                
                Iterator it=depois.iterator();
                while(it.hasNext()){
                    Object item=it.next();
                    if(!antes.contains(item)){
                        portaNova=(String) item;
                        encontrou=true;
                        System.out.println("achou");
                        break;
                    }
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(RenriLorView2.class.getName()).log(Level.SEVERE, null, ex);
            }  
        long tempo_meio=System.currentTimeMillis();  
        // Whole seconds from integer division must exceed 30: at 30999 ms the quotient is 30 and
        // polling continues, at 31000 ms it is 31 and stops, so about 31 checks run and the
        // 30-step bar ends full.
        timeout=((tempo_meio-tempo_inicial)/1000)>timeout_size;
        
         cont++;
        }
        if(encontrou){
            // The list is rebuilt first so that the new port exists in cbxPortas before it is
            // selected; conectar then reads that selection.
            initSerial();
            cbxPortas.setSelectedItem(portaNova);
            conectar();
            return true;

        }
        // Reached only on timeout, so the result is false.
        return false;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btAtualizarCom;
    private JButton btAutomatico;
    private JButton btConectar;
    private JButton btDesconectar;
    /**
     * Holds port names as Strings; conectar casts the selected item back to String.
     */
    private JComboBox cbxPortas;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JProgressBar jProgressBar1;
    private JLabel lblStatus;
    // End of variables declaration//GEN-END:variables
}
