package GalriRel;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Диалог подтверждения действия: вопрос и кнопки Да / Нет */
public class ConfirmDialog extends JDialog {
    
    /** Конструктор диалога
     * @param parent - родительское окно...
     * @param modal - модальность диалога...
     * @param title - заголовок диалога...
     * @param message - текст вопроса...
     */
    public ConfirmDialog(Frame parent, boolean modal, String title, String message) {
        super(parent, title, modal);
        JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(new javax.swing.border.EmptyBorder(10, 10, 10, 10));
        getContentPane().add(messageLabel, java.awt.BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        yesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                result = 1;
                dispose();
            }
        });
        buttonPanel.add(yesButton);
        noButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        buttonPanel.add(noButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }
    
    /** @return - 1, если пользователь ответил "Да", иначе 0... */
    public int getResult() {
        return result;
    }
    
    // Переменные объявления
    private JButton yesButton = new JButton("Да");
    private JButton noButton = new JButton("Нет");
    /** Результат диалога */
    private int result = 0;
    // Конец объявлений
}
