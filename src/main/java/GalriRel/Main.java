/*
 * Runs a Swing window for keeping a list of mail recipients and sending a typed subject and
 * message to the selected ones over SMTP with JavaMail. Settings and recipients live in one Config
 * object, which is read by Java deserialization from a file at startup and written back when the
 * window closes. Each table and button action reads or changes that object and then rebuilds the
 * table from it. Table row indexes match the Config list indexes, and that is how deleting,
 * moving, editing and sending find their Recipient. Key and mouse handlers keep the button states
 * and the length counter in step with the selection and the text, and sending can transliterate
 * Cyrillic or split long text into numbered mails for each recipient.
 */
package GalriRel;

import GalriRel.monitor.MonitorPanel;
import GalriRel.util.LogWriter;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The frame is both the view and the controller. Its GUI fields are created only in
 * initComponents, so any method that touches them must run after it.
 */
public class Main extends JFrame {
    
    /** Главный конструктор программы без использования аргументов командной строки */
    public Main() {
        // Config is loaded before the components are built because refreshTable, called further
        // down, reads the recipient list. If the file does not exist, the field's initial new
        // Config() is kept.
        System.out.print("==> Read Config to '" + configFile + "' file... ");
        try {
            if (new File(configFile).exists()) {
                ObjectInputStream inputStream = null;
                boolean oks = false;
                try {
                    inputStream = new ObjectInputStream(new FileInputStream(configFile));
                    // An I/O error, an unknown class or a failed cast here all fall to the catch,
                    // which puts in a fresh Config. A damaged file therefore starts the program
                    // with default settings and no recipients.
                    config = (Config) inputStream.readObject();
                    oks = true;
                } catch (Exception e) {
                    oks = false;
                    config = new Config();
                } finally {
                    // Errors from closing the stream are swallowed so that the result line is
                    // still printed.
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (oks) {
                            System.out.println("[Ok]");
                        } else {
                            System.out.println("[Error]");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        // initComponents must run before the lines below, because they use the left panel, table,
        // split pane and status field that it creates.
        initComponents();
        // The MonitorPanel goes into the south slot of the left panel, under the recipient table
        // that initComponents placed in the centre.
        leftPanel.add(new MonitorPanel(), java.awt.BorderLayout.SOUTH);
        // Filling the table from config also resets the buttons to the no-selection state, where
        // only add is enabled.
        refreshTable();
        // Puts the divider 200 pixels from the left, which gives the recipient list that much of
        // the 640-pixel-wide window.
        splitPane.setDividerLocation(200);
        try {
            // A logging failure is ignored so that it cannot stop the window from opening.
            new LogWriter(logFile).write("Start...");
        } catch (Exception e) {
        }
        showStatus(idleStatus);
    }
    
    /** Инициализация и построение интерфейса программы */
    private void initComponents() { // GEN-BEGIN:initComponents
        // Инициализация...
        toolbarPanel = new JPanel();
        helpButton = new JButton();
        settingsButton = new JButton();
        aboutButton = new JButton();
        splitPane = new JSplitPane();
        leftPanel = new JPanel();
        buttonPanel = new JPanel();
        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();
        separator = new JSeparator();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        tableScroll = new JScrollPane();
        recipientTable = new JTable();
        rightPanel = new JPanel();
        subjectPanel = new JPanel();
        subjectLabel = new JLabel();
        subjectField = new JTextField();
        countLabel = new JLabel();
        textScroll = new JScrollPane();
        messageArea = new JTextArea();
        sendPanel = new JPanel();
        sendButton = new JButton();
        statusPanel = new JPanel();
        statusField = new JTextField();
        // Устанавливаем главное окно приложения...
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("GalriRel && Mail light sender...");
        // DO_NOTHING_ON_CLOSE is set just above, so closing the window does nothing by itself.
        // This listener sends the close to onWindowClosing, which saves the config and ends the
        // JVM.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent event) {
                Main.this.onWindowClosing(event);
            }
        });
        // Верхняя кнопочная панелька...
        toolbarPanel.setLayout(new java.awt.BorderLayout());
        // The leading slash makes getResource look the image up from the classpath root. Each icon
        // file named in this method has to be there under img.
        helpButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Help.png")));
        helpButton.setText("\u041f\u043e\u043c\u043e\u0449\u044c");
        helpButton.setToolTipText("\u041e\u043a\u043e\u0448\u043a\u043e \u043f\u043e\u043c\u043e\u0449\u0438 \u043f\u043e \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0435 \u0438 \u044d\u043a\u0441\u043f\u043b\u0443\u0430\u0442\u0430\u0446\u0438\u0438 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b...");
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.showHelp(event);
            }
        });
        // With BorderLayout the three toolbar buttons sit west, centre and east, and the centre
        // button stretches to fill the width that is left.
        toolbarPanel.add(helpButton, java.awt.BorderLayout.WEST);
        settingsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Config.png")));
        settingsButton.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430");
        settingsButton.setToolTipText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u043e\u0441\u043d\u043e\u0432\u043d\u044b\u0445 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u043e\u0432 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b...");
        settingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.editSettings(event);
            }
        });
        toolbarPanel.add(settingsButton, java.awt.BorderLayout.CENTER);
        aboutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/About.png")));
        aboutButton.setText("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435");
        aboutButton.setToolTipText("\u041e\u043a\u043e\u0448\u043a\u043e \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438 \u043e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435 \u0438 \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u0440\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a\u0430...");
        aboutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.showAbout(event);
            }
        });
        toolbarPanel.add(aboutButton, java.awt.BorderLayout.EAST);
        getContentPane().add(toolbarPanel, java.awt.BorderLayout.NORTH);
        // Левая панелька...
        leftPanel.setLayout(new java.awt.BorderLayout());
        // Six equal rows hold, in the order they are added, the add, edit and remove buttons, the
        // separator and the two move buttons.
        buttonPanel.setLayout(new java.awt.GridLayout(6, 1));
        buttonPanel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Plus.png")));
        addButton.setToolTipText("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043d\u043e\u0432\u043e\u0433\u043e \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0430 \u0432 \u0441\u043f\u0438\u0441\u043e\u043a...");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.addRecipient(event);
            }
        });
        buttonPanel.add(addButton);
        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/User.png")));
        editButton.setToolTipText("\u041f\u0440\u0430\u0432\u043a\u0430 \u0434\u0430\u043d\u043d\u044b\u0445 \u043e\u0431 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u043c \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0435...");
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.editRecipient(event);
            }
        });
        buttonPanel.add(editButton);
        removeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Minus.png")));
        removeButton.setToolTipText("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0430 \u0438\u0437 \u0441\u043f\u0438\u0441\u043a\u0430...");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.deleteRecipient(event);
            }
        });
        buttonPanel.add(removeButton);
        buttonPanel.add(separator);
        moveUpButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Up.png")));
        moveUpButton.setToolTipText("\u041f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0432 \u0441\u043f\u0438\u0441\u043a\u0435 \u0438\u043c\u044f \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0430 \u043d\u0430 \u043e\u0434\u043d\u0443 \u043f\u043e\u0437\u0438\u0446\u0438\u044e \u0432\u0432\u0435\u0440\u0445...");
        moveUpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.moveRecipientUp(event);
            }
        });
        buttonPanel.add(moveUpButton);
        moveDownButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Down.png")));
        moveDownButton.setToolTipText("\u041f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0432 \u0441\u043f\u0438\u0441\u043a\u0435 \u0438\u043c\u044f \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0430 \u043d\u0430 \u043e\u0434\u043d\u0443 \u043f\u043e\u0437\u0438\u0446\u0438\u044e \u0432\u043d\u0438\u0437...");
        moveDownButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.moveRecipientDown(event);
            }
        });
        buttonPanel.add(moveDownButton);
        leftPanel.add(buttonPanel, java.awt.BorderLayout.WEST);
        tableScroll.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
        recipientTable.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        // This first model is empty, and refreshTable replaces it with one built from config. Both
        // models declare one String column and refuse in-place edits, so a name changes only
        // through the recipient dialog.
        recipientTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "\u0418\u043c\u044f" }) {
            Class[] columnClasses = new Class[] { String.class };
            boolean[] editable = { false };
            public Class getColumnClass(int column) {
                return columnClasses[column];
            }
            public boolean isCellEditable(int row, int column) {
                return editable[column];
            }
        });
        recipientTable.setToolTipText("\u0421\u043f\u0438\u0441\u043e\u043a \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u043e\u0432 - \u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u0435\u0439 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439...");
        // A spacing of 1 pixel across and 2 pixels down leaves a small gap between rows.
        recipientTable.setIntercellSpacing(new Dimension(1, 2));
        recipientTable.setMinimumSize(new Dimension(15, 48));
        // Both the key and mouse release handlers end in updateButtons, so the button state
        // follows the selection however it was changed.
        recipientTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent event) {
                Main.this.onTableKeyReleased(event);
            }
        });
        recipientTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent event) {
                Main.this.onTableMouseReleased(event);
            }
        });
        tableScroll.setViewportView(recipientTable);
        leftPanel.add(tableScroll, java.awt.BorderLayout.CENTER);
        splitPane.setLeftComponent(leftPanel);
        rightPanel.setLayout(new java.awt.BorderLayout());
        subjectPanel.setLayout(new java.awt.BorderLayout());
        subjectPanel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
        subjectLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 24));
        subjectLabel.setText("\u0422\u0435\u043c\u0430:");
        subjectPanel.add(subjectLabel, java.awt.BorderLayout.WEST);
        subjectField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 24));
        subjectField.setToolTipText("\u0422\u0435\u043c\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c\u043e\u0433\u043e \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f (\u043d\u0435 \u0431\u043e\u043b\u0435\u0435 15 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432)...");
        // On each key release the subject is cut to its limit and the counter is recomputed.
        subjectField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent event) {
                Main.this.onSubjectKeyReleased(event);
            }
        });
        subjectPanel.add(subjectField, java.awt.BorderLayout.CENTER);
        countLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 24));
        // This label shows the combined length from updateCounter and stays blank until that first
        // runs.
        subjectPanel.add(countLabel, java.awt.BorderLayout.EAST);
        rightPanel.add(subjectPanel, java.awt.BorderLayout.NORTH);
        messageArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 24));
        // Line wrapping keeps long text inside the visible width instead of scrolling sideways.
        messageArea.setLineWrap(true);
        messageArea.setToolTipText("\u0422\u0435\u043a\u0441\u0442 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f \u043b\u044e\u0431\u043e\u0439 \u0434\u043b\u0438\u043d\u044b...");
        messageArea.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent event) {
                Main.this.onMessageChanged(event);
            }
        });
        textScroll.setViewportView(messageArea);
        rightPanel.add(textScroll, java.awt.BorderLayout.CENTER);
        sendPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));
        sendButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/EnvelopeIn.png")));
        sendButton.setText("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c");
        sendButton.setToolTipText("\u041d\u0435\u043c\u0435\u0434\u043b\u0435\u043d\u043d\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0442\u0435\u043a\u0441\u0442 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u043c \u0430\u0431\u043e\u043d\u0435\u043d\u0442\u0430\u043c...");
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Main.this.sendMessages(event);
            }
        });
        sendPanel.add(sendButton);
        rightPanel.add(sendPanel, java.awt.BorderLayout.SOUTH);
        splitPane.setRightComponent(rightPanel);
        getContentPane().add(splitPane, java.awt.BorderLayout.CENTER);
        statusPanel.setLayout(new java.awt.BorderLayout());
        statusPanel.setBorder(new javax.swing.border.EtchedBorder());
        // The field is read-only; only showStatus writes to it.
        statusField.setEditable(false);
        statusField.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        statusField.setHorizontalAlignment(JTextField.LEFT);
        statusField.setToolTipText("\u041e\u0442\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435 \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439...");
        statusPanel.add(statusField, java.awt.BorderLayout.CENTER);
        getContentPane().add(statusPanel, java.awt.BorderLayout.SOUTH);
        
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 640 by 480 window. On a 1920 by 1080 screen the top-left corner lands at (640,
        // 300).
        setBounds((screenSize.width - 640) / 2, (screenSize.height - 480) / 2, 640, 480);
        
    } // GEN-END:initComponents
    
    /** Показ окна помощи */
    private void showHelp(ActionEvent evt) { // GEN-FIRST:event_showHelp
        // A new frame is made on every click, so two clicks open two help frames.
        new HelpFrame("").show();
    } // GEN-LAST:event_showHelp
    
    /** Показ окошка информации о программе */
    private void showAbout(ActionEvent evt) { // GEN-FIRST:event_showAbout
        // The status is set before the dialog opens and set back to idle after the show call
        // returns.
        showStatus("Просмотр информации о программе...");
        new AboutDialog(this, true).show();
        showStatus(idleStatus);
    } // GEN-LAST:event_showAbout
    
    /** Удаление абонента из списка рассылки */
    private void deleteRecipient(ActionEvent evt) { // GEN-FIRST:event_deleteRecipient
        showStatus("Удаление абонента из списка...");
        final ConfirmDialog dialog = new ConfirmDialog(this, true, "Удалить?", "Вы действительно хотите удалить абонента из списка?");
        dialog.setVisible(true);
        // Only a result of 1 removes anything. The selected table row is used directly as the list
        // index, which matches because refreshTable lays out the rows in list order.
        if (dialog.getResult() == 1) {
            config.getRecipients().remove(recipientTable.getSelectedRow());
            // Rebuilding the table clears the selection and turns off the buttons that need one.
            refreshTable();
        }
        showStatus(idleStatus);
    } // GEN-LAST:event_deleteRecipient
    
    /** Перемещение вниз в списке рассылки */
    private void moveRecipientDown(ActionEvent evt) { // GEN-FIRST:event_moveRecipientDown
        // Config does the reordering by index. The rebuilt table has no selection, so moving the
        // same entry again means selecting it again.
        config.moveDown(recipientTable.getSelectedRow());
        refreshTable();
    } // GEN-LAST:event_moveRecipientDown
    
    /** Перемещение вверх в списке рассылки */
    private void moveRecipientUp(ActionEvent evt) { // GEN-FIRST:event_moveRecipientUp
        config.moveUp(recipientTable.getSelectedRow());
        refreshTable();
    } // GEN-LAST:event_moveRecipientUp
    
    /** Отслеживание нажатий кнопок ввода в поле для ввода темы */
    private void onSubjectKeyReleased(java.awt.event.KeyEvent evt) { // GEN-FIRST:event_onSubjectKeyReleased
        // Keeps only the first 15 characters. A 20-character paste is cut back to characters 0 to
        // 14 once the key is released.
        if (subjectField.getText().length() > 15)
            subjectField.setText(subjectField.getText().substring(0, 15));
        // The counter and send button are refreshed after the cut, so the count reflects the
        // shortened subject.
        updateCounter();
    } // GEN-LAST:event_onSubjectKeyReleased
    
    /** Правка информации об абоненте */
    private void editRecipient(ActionEvent evt) { // GEN-FIRST:event_editRecipient
        showStatus("Правка данных об абоненте...");
        // The dialog gets the live recipient list and a position equal to the selected row plus
        // one, so the first row is passed as 1, while addRecipient passes 0.
        final RecipientDialog dialog = new RecipientDialog(this, true, "Правка", config.getRecipients(), recipientTable.getSelectedRow() + 1);
        dialog.setVisible(true);
        // The table is rebuilt only when the dialog reports 1.
        if (dialog.getResult() == 1)
            refreshTable();
        showStatus(idleStatus);
    } // GEN-LAST:event_editRecipient
    
    /** Отслеживание нажатия в списке рассылки */
    private void onTableMouseReleased(java.awt.event.MouseEvent evt) { // GEN-FIRST:event_onTableMouseReleased
        updateButtons();
    } // GEN-LAST:event_onTableMouseReleased
    
    /** Настройка параметров программы */
    private void editSettings(ActionEvent evt) { // GEN-FIRST:event_editSettings
        showStatus("Правка настроек программы...");
        // The dialog gets the same Config object that onWindowClosing serializes, so anything it
        // changes there is saved at exit.
        final SettingsDialog dialog = new SettingsDialog(this, true, config);
        dialog.setVisible(true);
        if (dialog.getResult() == 1) {
        }
        showStatus(idleStatus);
    } // GEN-LAST:event_editSettings
    
    /** Процедура отправки незабываемых айсэмэсок и эмэйлов...
     * @param evt - класс, содержащий в себе информацию о событии. Будет проигнорирован...
     *
     */
    private void sendMessages(ActionEvent evt) { // GEN-FIRST:event_sendMessages
        // This prefix starts every status line shown while sending.
        String s = "Отправка сообщения ";
        showStatus(s);
        try {
            // Selected rows are handled in the order getSelectedRows returns them. Each row index
            // picks the Recipient at the same index in the config list.
            for (int i = 0; i < recipientTable.getSelectedRowCount(); i++) {
                Recipient r = (Recipient) config.getRecipients().get(recipientTable.getSelectedRows()[i]);
                showStatus(s + r.getName());
                // A recipient with a null or empty address is passed over with no status, console
                // or log line.
                if (r.getAddress() != null && r.getAddress().length() > 0) {
                    // Транслитерируем тему и текст, если это требуется для абонента
                    String subject = (r.needsTranslit()) ? transliterate(subjectField.getText()) : subjectField.getText();
                    String text = (r.needsTranslit()) ? transliterate(messageArea.getText()) : messageArea.getText();
                    
                    // The console line shows the transliterated name, and the "[Ok]" printed at
                    // the end of this recipient completes the line.
                    System.out.print("==> Send mail to: " + transliterate(r.getName()) + " (" + r.getAddress() + ") ");
                    // A new LogWriter is made for each recipient. The logged subject and text are
                    // the ones actually sent, after any transliteration.
                    new LogWriter(logFile).write("Send mail to: " + transliterate(r.getName()) + " (" + r.getAddress() + ") [" + subject + "](" + text + ")");
                    // The limit is checked against subject plus text together, but only the text
                    // is split. With a limit of 20, a 5-character subject and 16 characters of
                    // text, 21 exceeds 20, yet only one 16-character piece goes out, as
                    // subject(1).
                    if (r.getMaxLength() > 0 && (text.length() + subject.length()) > r.getMaxLength()) {
                        // Only the text is cut, into pieces of at most getMaxLength() characters,
                        // and each piece gets the part number appended to the subject. With a
                        // limit of 70 and 150 characters of text the pieces are 0-70, 70-140 and
                        // 140-150, sent as subject(1), subject(2) and subject(3). An empty
                        // text still goes out once, as subject(1).
                        int j = 0;
                        while (j == 0 || j < text.length()) {
                            String sub_s = text.substring(j,
                                    ((j + r.getMaxLength() < text.length()) ? (j + r.getMaxLength()) : text.length()));
                            // Prints the part number of each piece. With a limit of 70 and j at
                            // 140 it prints 3.
                            System.out.print((1 + j / r.getMaxLength()) + " ");
                            // Определяем базовые параметры подключения к SMTP серверу...
                            Properties props = System.getProperties();
                            // The configured SMTP host is written into the JVM-wide system
                            // properties before each mail is built.
                            props.put("mail.smtp.host", config.getSmtpHost());
                            // Получаем сессию взаимодействия с сервером...
                            Session session = Session.getDefaultInstance(props, null);
                            // Создаём сообщение
                            MimeMessage message = new MimeMessage(session);
                            // Устанавливаем адрес отправителя
                            message.setFrom(new InternetAddress(config.getSender()));
                            // Устанавливаем адрес получателя...
                            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(r.getAddress(), false));
                            // Устанавливаем тему или заголовок письма...
                            message.setSubject(subject +
                                    "(" + (1 + j / r.getMaxLength()) + ")");
                            // Устанавливаем текст письма...
                            message.setText(sub_s);
                            // Устанавливаем X-Mailer...
                            message.setHeader("X-Mailer", "GalriRel && Mail light sender v 1.00 (c) John Smith!!!");
                            // Устанавливаем текущую дату...
                            message.setSentDate(new Date());
                            
                            // Отправляем сообщение
                            Transport.send(message);
                            // Advances by a full limit. The clamp on the substring end handles the
                            // last, shorter piece, and the loop ends once j reaches the text
                            // length.
                            j += r.getMaxLength();
                        }
                    }
                    else {
                        // Определяем базовые параметры подключения к SMTP серверу...
                        Properties props = System.getProperties();
                        // The short path sends one mail with the whole subject and text, set up
                        // the same way as each piece in the split path.
                        props.put("mail.smtp.host", config.getSmtpHost());
                        // Получаем сессию взаимодействия с сервером...
                        Session session = Session.getDefaultInstance(props, null);
                        // Создаём сообщение
                        MimeMessage message = new MimeMessage(session);
                        // Устанавливаем адрес отправителя
                        message.setFrom(new InternetAddress(config.getSender()));
                        // Устанавливаем адрес получателя...
                        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(r.getAddress(), false));
                        // Устанавливаем тему или заголовок письма...
                        message.setSubject(subject);
                        // Устанавливаем текст письма...
                        message.setText(text);
                        // Устанавливаем X-Mailer...
                        message.setHeader("X-Mailer", "GalriRel && Mail light sender v 1.00 (c) John Smith!!!");
                        // Устанавливаем текущую дату...
                        message.setSentDate(new Date());
                        
                        // Отправляем сообщение
                        Transport.send(message);
                    }
                    // Marks this recipient as done. The next recipient's status line soon
                    // overwrites it.
                    showStatus(s + r.getName() + "[Ok]");
                    System.out.println("[Ok]");
                }
            }
            // This is reached only when every selected recipient went through. The message text is
            // cleared but the subject is kept, so the recomputed count then covers the bracketed
            // subject alone.
            messageArea.setText("");
            updateCounter();
            showStatus(idleStatus);
        } catch (Exception e) {
            // Any exception ends the whole loop. Recipients handled before the failure have
            // already been sent to, and the message text stays in place, so pressing send again
            // sends to every selected recipient once more.
            showStatus(s + "Error: " + "Проверьте настройки и связь с сервером SMTP и попробуйте еще...");
            System.out.println(e);
        }
    }
    
    /** Попытка обработки нажатий в таблице рассылки
     * @param evt - класс, содержащий информацию о событии...
     */
    private void onTableKeyReleased(java.awt.event.KeyEvent evt) { // GEN-FIRST:event_onTableKeyReleased
        // Selection changes made with the keyboard, such as arrow keys, re-evaluate the buttons
        // here.
        updateButtons();
    } // GEN-LAST:event_onTableKeyReleased
    
    /** Отслеживание любых нажатий в поле сообщения
     * @param evt - класс, содержащий информацию о событии...
     */
    private void onMessageChanged(java.awt.event.KeyEvent evt) { // GEN-FIRST:event_onMessageChanged
        // Recomputes the count and the send button after each key release in the message area.
        updateCounter();
    } // GEN-LAST:event_onMessageChanged
    
    /** Предобработчик закрытия приложения...
     * @param evt - класс, содержащий информацию о событии...
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt) { // GEN-FIRST:event_onWindowClosing
        // The window is hidden first, so it disappears while the config is written out.
        setVisible(false);
        if (config != null) {
            System.out.print("==> Write Config to '" + configFile + "' file... ");
            ObjectOutputStream outputStream = null;
            boolean oks = false;
            try {
                // Replaces the config file with the serialized Config. The relative name resolves
                // against the process's working directory.
                outputStream = new ObjectOutputStream(new FileOutputStream(configFile));
                outputStream.writeObject(config);
                oks = true;
            } catch (Exception e) {
                oks = false;
            } finally {
                try {
                    // Errors from closing the stream are ignored so that the result line still
                    // prints.
                    outputStream.close();
                } catch (Exception e) {
                }
                try {
                    if (oks)
                        System.out.println("[Ok]");
                    else
                        System.out.println("[Error]");
                } catch (Exception e) {
                }
            }
        }
        else
            System.out.println("Config is 'null'...");
        // After dispose, the stop entry is logged and exit(0) ends the JVM, which also closes any
        // help or other windows still open.
        dispose();
        try {
            new LogWriter(logFile).write("Stop...");
        } catch (Exception e) {
        }
        System.exit(0);
    } // GEN-LAST:event_onWindowClosing
    
    /** Обработчик добавления нового абонента в список рассылки
     * @param evt - класс, содержащий информацию о событии...
     */
    private void addRecipient(ActionEvent evt) { // GEN-FIRST:event_addRecipient
        showStatus("Добавление нового абонента...");
        // Adding passes position 0 along with the live list, and the table is rebuilt only when
        // the dialog reports 1.
        final RecipientDialog dialog = new RecipientDialog(this, true, "Добавление", config.getRecipients(), 0);
        dialog.setVisible(true);
        if (dialog.getResult() == 1)
            refreshTable();
        showStatus(idleStatus);
    } // GEN-LAST:event_addRecipient
    
    /** Обновление таблицы рассылки после изменения состава абонентов...
     */
    private void refreshTable() {
        // When the list is empty this empty array is kept, so the table gets zero rows.
        Object[][] data = new Object[][] {};
        // The new model below starts with no selection, so every button that needs one is turned
        // off and only add stays on.
        addButton.setEnabled(true);
        removeButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        editButton.setEnabled(false);
        sendButton.setEnabled(false);
        moveUpButton.setEnabled(false);
        if (config.getRecipients().size() > 0) {
            // One row per recipient, with the name in the single column, so row i always stands
            // for list entry i.
            data = new Object[config.getRecipients().size()][1];
            for (int i = 0; i < config.getRecipients().size(); i++)
                data[i][0] = ((Recipient) config.getRecipients().get(i)).getName();
        }
        // Setting a new model replaces the previous one and drops any selection it had.
        recipientTable.setModel(new javax.swing.table.DefaultTableModel(data, new String[] { "Имя" }) {
            Class[] columnClasses = new Class[] { String.class };
            boolean[] editable = { false };
            public Class getColumnClass(int column) {
                return columnClasses[column];
            }
            public boolean isCellEditable(int row, int column) {
                return editable[column];
            }
        });
    }
    
    /** Обновление кнопочных панелек в зависимости от действий пользователя...
     */
    private void updateButtons() {
        addButton.setEnabled(true);
        // getSelectedRow gives the first selected row, and the move buttons are judged by that row
        // alone.
        if (recipientTable.getSelectedRowCount() > 0) {
            removeButton.setEnabled(true);
            editButton.setEnabled(true);
            // The send button is left to updateCounter, since it needs both a selection and some
            // text.
            updateCounter();
            moveDownButton.setEnabled(false);
            // With 3 recipients and row 2 selected, 3 < 3 fails, so down stays off; with row 0
            // selected, up stays off.
            if (recipientTable.getSelectedRow() + 1 < config.getRecipients().size())
                moveDownButton.setEnabled(true);
            moveUpButton.setEnabled(false);
            if (recipientTable.getSelectedRow() > 0)
                moveUpButton.setEnabled(true);
        }
        else {
            // With nothing selected, every action that needs a recipient is turned off, send
            // included.
            removeButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            editButton.setEnabled(false);
            sendButton.setEnabled(false);
            moveUpButton.setEnabled(false);
        }
        // Any click or key in the table puts the idle text back in the status field.
        showStatus(idleStatus);
    }
    
    /** Обновление счетчика суммарной длины сообщения...
     */
    private void updateCounter() {
        // The count covers the bracketed subject plus the message. Subject "Hi" and message "abc"
        // give "(Hi)" at 4 plus 3, shown as 7, and an empty subject adds 0.
        countLabel.setText(Integer.toString(formatSubject().length() +
                getMessageText().length()));
        sendButton.setEnabled(false);
        // Send is enabled only when the subject or the message is non-empty and at least one row
        // is selected. Text made only of spaces counts as non-empty.
        if (((formatSubject() != null && formatSubject().length() > 0) ||
                (getMessageText() != null && getMessageText().length() > 0)) &&
                recipientTable.getSelectedRowCount() > 0)
            sendButton.setEnabled(true);
    }
    
    /** Заключение текста темы в скобки, если таковая имеется...
     * @return - возвращает текст темы в скобках, если он имеется, или ничего если таковой отсутствует...
     */
    private String formatSubject() {
        String s = "";
        // Brackets are added only when there is text, so an empty subject adds nothing to the
        // count.
        if (subjectField.getText() != null && subjectField.getText().length() > 0)
            s = "(" + subjectField.getText() + ")";
        return s;
    }
    
    /** Получение текста сообщения...
     * @return - текст сообщения...
     */
    private String getMessageText() {
        return messageArea.getText();
    }
    
    /** Отображение состояния отправки сообщения...
     * @param s - строка с сообщением о состоянии...
     */
    private void showStatus(String s) {
        // Every status change in this class goes through here.
        statusField.setText(s);
    }
    
    /** Транслитерация кириллицы латиницей
     * @param s - исходная строка
     * @return - транслитерированная строка
     */
    private String transliterate(String s) {
        // There are 64 pairs, 32 uppercase and 32 lowercase. Both hard and soft signs become an
        // apostrophe, and multi-letter outputs such as SCH make the result longer than the input.
        final String[][] keys = new String[][] { {"Й", "J"}, {"Ц", "TS"}, {"У", "U"}, {"К", "K"}, {"Е", "E"},
        {"Н", "N"}, {"Г", "G"}, {"Ш", "SH"}, {"Щ", "SCH"}, {"З", "Z"}, {"Х", "H"}, {"Ъ", "'"}, {"Ф", "F"},
        {"Ы", "Y"}, {"В", "V"}, {"А", "A"}, {"П", "P"}, {"Р", "R"}, {"О", "O"}, {"Л", "L"}, {"Д", "D"},
        {"Ж", "ZH"}, {"Э", "E"}, {"Я", "YA"}, {"Ч", "CH"}, {"С", "S"}, {"М", "M"}, {"И", "I"},
        {"Т", "T"}, {"Ь", "'"}, {"Б", "B"}, {"Ю", "YU"}, {"й", "j"}, {"ц", "ts"}, {"у", "u"}, {"к", "k"},
        {"е", "e"}, {"н", "n"}, {"г", "g"}, {"ш", "sh"}, {"щ", "sch"}, {"з", "z"}, {"х", "h"}, {"ъ", "'"},
        {"ф", "f"}, {"ы", "y"}, {"в", "v"}, {"а", "a"}, {"п", "p"}, {"р", "r"}, {"о", "o"}, {"л", "l"},
        {"д", "d"}, {"ж", "zh"}, {"э", "e"}, {"я", "ya"}, {"ч", "ch"}, {"с", "s"}, {"м", "m"}, {"и", "i"},
        {"т", "t"}, {"ь", "'"}, {"б", "b"}, {"ю", "yu"} };
        String str = "";
        // A null or empty input returns an empty string.
        if (s != null && s.length() > 0) {
            for (int i = 0; i < s.length(); i++) {
                // Each character is checked against the table in order, and the first match wins.
                // Characters not in the table, such as Latin letters, digits or Ё, are copied
                // unchanged.
                String s1 = "" + s.charAt(i);
                for (int j = 0; j < keys.length; j++)
                    if (s1.equals(keys[j][0])) {
                        s1 = keys[j][1];
                        break;
                    }
                // For example, "Щука" builds up as "SCH", "u", "k", "a", giving "SCHuka".
                str += s1;
            }
        }
        return str;
    }
    
    /**
     * Собственно метод, который стартует приложение
     * @param args - аргументы командной строки...
     */
    public static void main(String[] args) {
        System.out.println("GalriRel && Mail light sender v1.0 by John Smith!!!\n");
        // The frame is built and shown on the event dispatch thread rather than on the main
        // thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Main().setVisible(true);
            }
        });
    }
    
    // Переменные объявления - не изменяйте
    private JButton addButton;
    private JPanel buttonPanel;
    private JButton editButton;
    private JPanel toolbarPanel;
    private JButton settingsButton;
    private JPanel subjectPanel;
    private JSplitPane splitPane;
    private JScrollPane tableScroll;
    private JLabel countLabel;
    private JPanel sendPanel;
    private JLabel subjectLabel;
    private JPanel statusPanel;
    private JButton helpButton;
    private JButton aboutButton;
    private JTextField subjectField;
    private JTextField statusField;
    private JPanel leftPanel;
    private JTextArea messageArea;
    private JButton removeButton;
    private JSeparator separator;
    private JPanel rightPanel;
    /**
     * Row i of this table always shows entry i of the config's recipient list, as refreshTable
     * builds it.
     */
    private JTable recipientTable;
    private JButton sendButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JScrollPane textScroll;
    /** Файл настроек - сериализованный класс Config */
    private String configFile = "GalriRel.dat";
    /** Файл для протоколирования работы программы */
    private String logFile = "GalriRel.log";
    /** Настройки программы и список абонентов */
    private Config config = new Config();
    /** Текст строки состояния по умолчанию */
    String idleStatus = "Выбор абонентов и набор текста сообщения...";
    // Конец объявлений
}
