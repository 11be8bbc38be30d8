/*
 * Lets the user edit the SMTP host and sender address held in a Config. The fields are filled from
 * the config when the dialog is built, and only OK writes them back, setting result to 1 before
 * disposing. Cancel and the close box dispose without touching the config and leave result at 0,
 * so callers read getResult after a modal setVisible returns.
 */
package GalriRel;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Диалог настройки основных параметров программы: SMTP сервер и адрес отправителя */
public class SettingsDialog extends JDialog {
    
    /** Конструктор диалога
     * @param parent - родительское окно...
     * @param modal - модальность диалога...
     * @param config - настройки программы, в которые записывается ввод...
     */
    public SettingsDialog(Frame parent, boolean modal, Config config) {
        super(parent, "Настройка", modal);
        this.config = config;
        // Two rows of label and field pairs, with 4 pixel gaps between cells.
        JPanel fieldPanel = new JPanel(new GridLayout(2, 2, 4, 4));
        fieldPanel.add(new JLabel("SMTP сервер:"));
        smtpHostField.setText(config.getSmtpHost());
        fieldPanel.add(smtpHostField);
        fieldPanel.add(new JLabel("Адрес отправителя:"));
        senderField.setText(config.getSender());
        fieldPanel.add(senderField);
        getContentPane().add(fieldPanel, java.awt.BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Values are stored exactly as typed, with no trimming or checks, so an empty
                // field stores an empty string.
                SettingsDialog.this.config.setSmtpHost(smtpHostField.getText());
                SettingsDialog.this.config.setSender(senderField.getText());
                // result is set before dispose so it is already 1 when the modal setVisible call
                // returns to the caller.
                result = 1;
                dispose();
            }
        });
        buttonPanel.add(okButton);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Cancel leaves both the config and result untouched.
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }
    
    /** @return - 1, если пользователь подтвердил ввод, 0 - если отменил... */
    public int getResult() {
        // Stays 0 unless OK was pressed, and it is never reset, so a dialog shown again after OK
        // still reports 1.
        return result;
    }
    
    // Переменные объявления
    private JTextField smtpHostField = new JTextField(20);
    private JTextField senderField = new JTextField(20);
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Отмена");
    /** Настройки программы */
    private Config config;
    /** Результат диалога */
    private int result = 0;
    // Конец объявлений
}
