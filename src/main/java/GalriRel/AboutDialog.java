/*
 * Builds a small dialog with three centered lines of program information above one close button.
 * The button and the window's close box both dispose the dialog, and it hands no result back to
 * the caller.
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

/** Окошко информации о программе и её разработчике */
public class AboutDialog extends JDialog {
    
    /** Конструктор диалога
     * @param parent - родительское окно...
     * @param modal - модальность диалога...
     */
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, "О программе", modal);
        // Three rows with one label each stack the lines vertically at equal height.
        JPanel textPanel = new JPanel(new GridLayout(3, 1));
        textPanel.setBorder(new javax.swing.border.EmptyBorder(10, 20, 10, 20));
        textPanel.add(new JLabel("GalriRel && Mail light sender", JLabel.CENTER));
        textPanel.add(new JLabel("v1.0", JLabel.CENTER));
        textPanel.add(new JLabel("by John Smith", JLabel.CENTER));
        getContentPane().add(textPanel, java.awt.BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // closeButton is declared below the constructor, but its initializer runs right after
        // super, so it is already set here.
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Disposing also ends a modal setVisible call, so the code that opened the dialog
                // continues.
                dispose();
            }
        });
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // pack must follow all add calls so the size fits the finished content, and centering on
        // the parent needs that final size.
        pack();
        setLocationRelativeTo(parent);
    }
    
    // Переменные объявления
    private JButton closeButton = new JButton("Закрыть");
    // Конец объявлений
}
