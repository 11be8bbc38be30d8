package GalriRel;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/** Диалог добавления нового абонента и правки данных о существующем */
public class RecipientDialog extends JDialog {
    
    /** Конструктор диалога
     * @param parent - родительское окно...
     * @param modal - модальность диалога...
     * @param title - заголовок диалога...
     * @param recipients - список абонентов (объекты Recipient)...
     * @param index - 0 для нового абонента, иначе номер абонента в списке, увеличенный на единицу...
     */
    public RecipientDialog(Frame parent, boolean modal, String title, List recipients, int index) {
        super(parent, title, modal);
        this.recipients = recipients;
        this.index = index;
        initComponents();
        if (index > 0) {
            Recipient r = (Recipient) recipients.get(index - 1);
            nameField.setText(r.getName());
            addressField.setText(r.getAddress());
            translitBox.setSelected(r.needsTranslit());
            maxLengthSpinner.setValue(Integer.valueOf(r.getMaxLength()));
        }
    }
    
    /** Инициализация и построение интерфейса диалога */
    private void initComponents() {
        JPanel fieldPanel = new JPanel(new GridLayout(4, 2, 4, 4));
        fieldPanel.add(new JLabel("Имя:"));
        fieldPanel.add(nameField);
        fieldPanel.add(new JLabel("Адрес:"));
        fieldPanel.add(addressField);
        fieldPanel.add(new JLabel("Транслитерация:"));
        fieldPanel.add(translitBox);
        fieldPanel.add(new JLabel("Макс. длина (0 - не разбивать):"));
        fieldPanel.add(maxLengthSpinner);
        getContentPane().add(fieldPanel, java.awt.BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                RecipientDialog.this.onOk(event);
            }
        });
        buttonPanel.add(okButton);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(getParent());
    }
    
    /** Запись полей в абонента (нового - в конец списка) */
    private void onOk(ActionEvent evt) {
        try {
            // Число, набранное в поле и ещё не принятое, принимается сейчас
            maxLengthSpinner.commitEdit();
        } catch (java.text.ParseException e) {
        }
        Recipient r = (index > 0) ? (Recipient) recipients.get(index - 1) : new Recipient();
        r.setName(nameField.getText());
        r.setAddress(addressField.getText());
        r.setTranslit(translitBox.isSelected());
        r.setMaxLength(((Integer) maxLengthSpinner.getValue()).intValue());
        if (index == 0)
            recipients.add(r);
        result = 1;
        dispose();
    }
    
    /** @return - 1, если пользователь подтвердил ввод, 0 - если отменил... */
    public int getResult() {
        return result;
    }
    
    // Переменные объявления
    private JTextField nameField = new JTextField(20);
    private JTextField addressField = new JTextField(20);
    private JCheckBox translitBox = new JCheckBox();
    private JSpinner maxLengthSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Отмена");
    /** Список абонентов */
    private List recipients;
    /** 0 - новый абонент, иначе номер в списке плюс один */
    private int index;
    /** Результат диалога */
    private int result = 0;
    // Конец объявлений
}
