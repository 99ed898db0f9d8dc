/*
 * Wraps JOptionPane option dialogs with fixed button labels and converts a pair of bytes to an
 * int.
 */
package renrilor;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Classe Util
 * 
 */

public class clsUtil{
    private Object[] options = {"Sim", "Não"};
    private Object[] options1 = {"OK"};

    /**
     * Returns the index of the pressed button, 0 for Sim and 1 for Não, or
     * JOptionPane.CLOSED_OPTION, -1, when the dialog is closed.
     */
    public int getRetornoConfirmacao(Component comp, String mensagem, String titulo) {
        int selecionado = JOptionPane.showOptionDialog(comp, mensagem, titulo, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[0]); //default button title
        return selecionado;
    }

      public int getRetornoInformacao(Component comp, String mensagem, String titulo) {
          int selecionado = JOptionPane.showOptionDialog(comp, mensagem, titulo, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null,     //do not use a custom Icon
                options1,  //the titles of buttons
                options1[0]); //default button title
        return selecionado;
    }

    /**
     * Reads only bytes[0] and bytes[1] and adds 128 to each signed byte, giving 0 to 255 per byte;
     * for example, {0, 0} yields 128*256 + 128 = 32896.
     */
    public static int bytetoInt(byte[] bytes)
    {
        int result = 0;
        for (int i=0; i<2; i++)
            result = (result << 8) - Byte.MIN_VALUE + bytes[i];
        return result;
    }
}
