/*
 * Exercises the main window end to end, acting through its buttons, fields, table and dialogs and
 * reading private fields by reflection. Each test starts from a fresh Main with no saved config or
 * log file. It then checks the table, status text, saved Config, log file and the mail caught by
 * one shared GreenMail SMTP server. The edt helper runs each UI step on the event thread and
 * rethrows its failures. answer handles modal dialogs from a second thread, and restart writes a
 * serialized Config before building a new Main.
 */
package GalriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import GalriRel.monitor.MonitorPanel;

/** Drives Main through its buttons, fields and dialogs, as a user would; runs in target/. */
class MainTest {
    /**
     * Lets lambdas throw checked exceptions, which Runnable does not allow.
     */
    interface Step { void run() throws Exception; }
    /**
     * A step that receives the dialog that answer found showing.
     */
    interface DialogStep { void run(JDialog dialog) throws Exception; }

    /**
     * Static and started once, so every test shares one server and must purge its mailboxes first.
     */
    static GreenMail greenMail;
    Main main;

    @BeforeAll
    static void startSmtp() {
        // Port 0 with dynamicPort lets GreenMail choose a free port, so no fixed SMTP port has to
        // be available.
        greenMail = new GreenMail(new ServerSetup(0, "localhost", "smtp").dynamicPort());
        greenMail.start();
        // The chosen port is handed over through this system property, and
        // noServerShowsErrorAndKeepsText temporarily points the same property at a closed port.
        System.setProperty("mail.smtp.port", "" + greenMail.getSmtp().getPort());
    }

    @AfterAll
    static void stopSmtp() {
        greenMail.stop();
    }

    @BeforeEach
    void start() throws Exception {
        // Without this, mail from earlier tests would show up in getReceivedMessages, which send
        // returns whole.
        greenMail.purgeEmailFromAllMailboxes();
        // Removing both files means Main starts with an empty list, and log() sees only entries
        // from this test.
        new File("GalriRel.dat").delete();
        new File("GalriRel.log").delete();
        edt(() -> { main = new Main(); main.setVisible(true); });
    }

    @AfterEach
    void stop() throws Exception {
        // Closes dialogs and help frames too, so answer in the next test cannot pick up a leftover
        // showing JDialog.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    // --- issue 2: start, restart, order, compose ---

    @Test
    void startShowsIdleStatusMonitorAndLogsStart() throws Exception {
        assertTrue(main.isShowing());
        assertEquals(main.idleStatus, text("statusField"));
        boolean monitor = false;
        // The monitor is only checked for presence among the direct children of leftPanel.
        for (Component c : ((JPanel) get(main, "leftPanel")).getComponents())
            monitor |= c instanceof MonitorPanel;
        assertTrue(monitor);
        assertTrue(log().endsWith("Start..."));
    }

    @Test
    void restartReadsSavedListAndSettingsAndSurvivesBadFile() throws Exception {
        restart("mail.example", "me@example", recipient("A", "a@example"), recipient("B", "b@example"));
        assertEquals("[A, B]", names());
        Config config = (Config) get(main, "config");
        assertEquals("mail.example", config.getSmtpHost());
        assertEquals("me@example", config.getSender());
        // Bytes that are not a serialized object must make a new Main fall back to an empty list
        // instead of failing.
        Files.write(new File("GalriRel.dat").toPath(), "not a config".getBytes());
        edt(() -> { main.dispose(); main = new Main(); });
        assertEquals("[]", names());
    }

    @Test
    void moveUpAndDownReorderTableAndSavedList() throws Exception {
        restart("localhost", "", recipient("A", ""), recipient("B", ""), recipient("C", ""));
        // Row 2 is the last row, so moving it down has to be disabled.
        select(2);
        assertFalse(button("moveDownButton").isEnabled());
        edt(() -> button("moveUpButton").doClick());
        assertEquals("[A, C, B]", names());
        select(0);
        assertFalse(button("moveUpButton").isEnabled());
        // Row 0 holds A here, so moving it down swaps it with C, giving C, A, B.
        edt(() -> button("moveDownButton").doClick());
        assertEquals("[C, A, B]", names());
        // Checks that the Config list itself was reordered, not only the table.
        assertEquals("C", ((Recipient) ((Config) get(main, "config")).getRecipients().get(0)).getName());
    }

    @Test
    void composeCutsSubjectCountsAndEnablesSend() throws Exception {
        restart("localhost", "", recipient("A", "a@example"));
        // Twenty characters are typed, and the field is expected to keep only the first 15.
        type("subjectField", "12345678901234567890");
        assertEquals("123456789012345", text("subjectField"));
        assertEquals("17", ((JLabel) get(main, "countLabel")).getText());
        // Send stays off without a selected row, and again once subject and text are both empty;
        // text alone is enough to enable it.
        assertFalse(button("sendButton").isEnabled());
        select(0);
        assertTrue(button("sendButton").isEnabled());
        type("subjectField", "");
        assertFalse(button("sendButton").isEnabled());
        type("messageArea", "abc");
        assertEquals("3", ((JLabel) get(main, "countLabel")).getText());
        assertTrue(button("sendButton").isEnabled());
    }

    // --- issue 3: recipient, confirmation and settings dialogs ---

    @Test
    void addTwoRecipientsAppendsInOrder() throws Exception {
        // Each add goes through the dialog's OK path, which appends a new Recipient at the end of
        // the list.
        add("Ivan", "ivan@example", false, 0);
        add("Petr", "petr@example", true, 70);
        assertEquals("[Ivan, Petr]", names());
        Recipient petr = (Recipient) ((Config) get(main, "config")).getRecipients().get(1);
        assertEquals("petr@example", petr.getAddress());
        assertTrue(petr.needsTranslit());
        assertEquals(70, petr.getMaxLength());
    }

    @Test
    void editShowsValuesSavesOnOkAndCancelKeeps() throws Exception {
        restart("localhost", "", recipient("A", "a@example"), recipient("B", "b@example", true, 70));
        select(1);
        // Row 1 opens B, so the fields must show its saved address, translit flag and length
        // before the name is changed.
        answer("editButton", d -> {
            assertEquals("Правка", d.getTitle());
            assertEquals("b@example", ((JTextComponent) get(d, "addressField")).getText());
            assertTrue(((JCheckBox) get(d, "translitBox")).isSelected());
            assertEquals(70, ((JSpinner) get(d, "maxLengthSpinner")).getValue());
            ((JTextComponent) get(d, "nameField")).setText("B2");
            ((AbstractButton) get(d, "okButton")).doClick();
        });
        assertEquals("[A, B2]", names());
        select(1);
        // Cancel must keep B2, because RecipientDialog writes fields into the Recipient only in
        // its OK handler.
        answer("editButton", d -> {
            ((JTextComponent) get(d, "nameField")).setText("B3");
            ((AbstractButton) get(d, "cancelButton")).doClick();
        });
        assertEquals("[A, B2]", names());
    }

    @Test
    void deleteAsksNoKeepsYesRemoves() throws Exception {
        restart("localhost", "", recipient("A", ""), recipient("B", ""));
        select(0);
        // No disposes the confirmation with result 0, so nothing is removed.
        answer("removeButton", d -> ((AbstractButton) get(d, "noButton")).doClick());
        assertEquals("[A, B]", names());
        select(0);
        answer("removeButton", d -> ((AbstractButton) get(d, "yesButton")).doClick());
        assertEquals("[B]", names());
    }

    @Test
    void settingsShowSavedValuesAndAreWhatSendingUses() throws Exception {
        restart("saved.example", "saved@example", recipient("A", "a@example"));
        // The dialog is first checked for the saved host, then OK stores localhost and me@example.
        answer("settingsButton", d -> {
            assertEquals("saved.example", ((JTextComponent) get(d, "smtpHostField")).getText());
            ((JTextComponent) get(d, "smtpHostField")).setText("localhost");
            ((JTextComponent) get(d, "senderField")).setText("me@example");
            ((AbstractButton) get(d, "okButton")).doClick();
        });
        // A cancelled change of sender must not reach the config.
        answer("settingsButton", d -> {
            ((JTextComponent) get(d, "senderField")).setText("other@example");
            ((AbstractButton) get(d, "cancelButton")).doClick();
        });
        // The From address proves that the OK values were used and the cancelled one was dropped.
        MimeMessage[] sent = send("Hi", "text", 0);
        assertEquals("me@example", sent[0].getFrom()[0].toString());
    }

    // --- issue 4: help and about ---

    @Test
    void helpOpensReadablePageAndClosingKeepsMain() throws Exception {
        // The help window is not modal, so no answering thread is needed; it is found among the
        // open windows afterwards.
        edt(() -> button("helpButton").doClick());
        HelpFrame help = null;
        for (Window w : Window.getWindows())
            if (w instanceof HelpFrame && w.isShowing())
                help = (HelpFrame) w;
        JEditorPane pane = (JEditorPane) get(help, "helpPane");
        // JEditorPane.setPage may load the page in the background, so this polls up to 100 times
        // at 50 ms, about 5 seconds, for page text.
        for (int i = 0; i < 100 && !pane.getDocument().getText(0, pane.getDocument().getLength()).contains("GalriRel.dat"); i++)
            Thread.sleep(50);
        assertTrue(pane.getDocument().getText(0, pane.getDocument().getLength()).contains("Транслитерация"));
        final HelpFrame frame = help;
        // Sending WINDOW_CLOSING acts like the close box, and DISPOSE_ON_CLOSE must make only the
        // help frame undisplayable.
        edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertFalse(frame.isDisplayable());
        assertTrue(main.isShowing());
    }

    @Test
    void aboutShowsVersionAndCloseRestoresIdleStatus() throws Exception {
        answer("aboutButton", d -> {
            String shown = "";
            // Component 0 of the content pane is AboutDialog's text panel, and each label's text
            // is joined with a trailing space.
            for (Component c : ((JPanel) d.getContentPane().getComponent(0)).getComponents())
                shown += ((JLabel) c).getText() + " ";
            assertEquals("GalriRel && Mail light sender v1.0 by John Smith ", shown);
            // Checked while the dialog is still open, because the status returns to idle once it
            // closes.
            assertEquals("Просмотр информации о программе...", text("statusField"));
            ((AbstractButton) get(d, "closeButton")).doClick();
        });
        assertEquals(main.idleStatus, text("statusField"));
    }

    // --- issue 5: sending through GreenMail ---

    @Test
    void sendToTwoSelectedClearsTextKeepsSubjectAndLogs() throws Exception {
        restart("localhost", "me@example", recipient("A", "a@example"), recipient("B", "b@example"));
        MimeMessage[] sent = send("Hello", "Какой-то текст", 0, 1);
        assertEquals(2, sent.length);
        assertEquals("a@example", sent[0].getAllRecipients()[0].toString());
        assertEquals("b@example", sent[1].getAllRecipients()[0].toString());
        assertEquals("Hello", sent[1].getSubject());
        assertEquals("Какой-то текст", sent[1].getContent());
        assertEquals("", text("messageArea"));
        assertEquals("Hello", text("subjectField"));
        assertEquals(main.idleStatus, text("statusField"));
        // Splitting on the marker yields one more piece than the number of entries, so 3 means two
        // send entries.
        assertEquals(3, log().split("Send mail to: ").length);
    }

    @Test
    void translitRecipientGetsLatin() throws Exception {
        restart("localhost", "me@example", recipient("A", "a@example", true, 0));
        // The recipient has translit on, so both subject and text must arrive in Latin letters.
        MimeMessage[] sent = send("Щука", "Щука ест", 0);
        assertEquals("SCHuka", sent[0].getSubject());
        assertEquals("SCHuka est", sent[0].getContent());
    }

    @Test
    void maxLengthSplitsTextIntoNumberedParts() throws Exception {
        restart("localhost", "me@example", recipient("A", "a@example", false, 10));
        // 23 characters with a maximum of 10 split into 10, 10 and 3, which gives three messages
        // with subjects S(1) to S(3).
        MimeMessage[] sent = send("S", "0123456789abcdefghijKLM", 0);
        assertEquals(3, sent.length);
        String whole = "";
        for (int i = 0; i < sent.length; i++) {
            assertEquals("S(" + (i + 1) + ")", sent[i].getSubject());
            whole += sent[i].getContent();
        }
        assertEquals("0123456789abcdefghijKLM", whole);
    }

    @Test
    void emptyAddressIsSkippedOthersStillSent() throws Exception {
        // The recipient with an empty address is skipped, and the other one is still sent without
        // an error status.
        restart("localhost", "me@example", recipient("Nobody", ""), recipient("B", "b@example"));
        MimeMessage[] sent = send("Hi", "text", 0, 1);
        assertEquals(1, sent.length);
        assertEquals("b@example", sent[0].getAllRecipients()[0].toString());
        assertEquals(main.idleStatus, text("statusField"));
    }

    @Test
    void noServerShowsErrorAndKeepsText() throws Exception {
        restart("localhost", "me@example", recipient("A", "a@example"));
        String port = System.getProperty("mail.smtp.port");
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
        // SMTP connection fails.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("mail.smtp.port", "" + free.getLocalPort());
        free.close();
        try {
            send("Hi", "text", 0);
        } finally {
            // Restored even if send throws, so later tests reach GreenMail again.
            System.setProperty("mail.smtp.port", port);
        }
        assertTrue(text("statusField").contains("Проверьте настройки и связь с сервером SMTP"));
        // On failure the message text must stay for another try, unlike a successful send, which
        // clears it.
        assertEquals("text", text("messageArea"));
    }

    // --- helpers ---

    static Recipient recipient(String name, String address) {
        // Defaults to no translit and no splitting.
        return recipient(name, address, false, 0);
    }

    static Recipient recipient(String name, String address, boolean translit, int maxLength) {
        Recipient r = new Recipient();
        r.setName(name);
        r.setAddress(address);
        r.setTranslit(translit);
        r.setMaxLength(maxLength);
        return r;
    }

    /** Writes GalriRel.dat as a closed program would, then starts Main again. */
    void restart(String host, String sender, Recipient... recipients) throws Exception {
        // The file is written by plain serialization, in the same form Main is expected to read
        // back.
        Config config = new Config();
        config.setSmtpHost(host);
        config.setSender(sender);
        for (Recipient r : recipients)
            config.getRecipients().add(r);
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("GalriRel.dat"));
        out.writeObject(config);
        out.close();
        // The old window is disposed first so that only one Main is open.
        edt(() -> { main.dispose(); main = new Main(); main.setVisible(true); });
    }

    void add(String name, String address, boolean translit, int maxLength) throws Exception {
        answer("addButton", d -> {
            assertEquals("Добавление", d.getTitle());
            ((JTextComponent) get(d, "nameField")).setText(name);
            ((JTextComponent) get(d, "addressField")).setText(address);
            ((JCheckBox) get(d, "translitBox")).setSelected(translit);
            ((JSpinner) get(d, "maxLengthSpinner")).setValue(maxLength);
            ((AbstractButton) get(d, "okButton")).doClick();
        });
    }

    /**
     * Returns every message received since the purge in start, not only those from this call.
     */
    MimeMessage[] send(String subject, String text, int... rows) throws Exception {
        type("subjectField", subject);
        type("messageArea", text);
        select(rows);
        edt(() -> button("sendButton").doClick());
        return greenMail.getReceivedMessages();
    }

    /** Sets a field's text and releases a key in it, as typing does. */
    void type(String field, String text) throws Exception {
        edt(() -> {
            JTextComponent c = (JTextComponent) get(main, field);
            // setText alone fires no key event, so a KEY_RELEASED follows; the key code and
            // character are arbitrary, and a release inserts no text.
            c.setText(text);
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        });
    }

    /** Selects table rows and releases the mouse over the table, as a click does. */
    void select(int... rows) throws Exception {
        edt(() -> {
            JTable table = (JTable) get(main, "recipientTable");
            table.clearSelection();
            for (int row : rows)
                table.addRowSelectionInterval(row, row);
            // Selecting rows in code fires no mouse event, so a release at 1,1 with one click is
            // dispatched.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        });
    }

    /** Clicks a button of Main that opens a modal dialog, and answers the dialog from another thread. */
    void answer(String mainButton, DialogStep step) throws Exception {
        // Collects a failure from the answering thread so it can be rethrown on the test thread.
        final Throwable[] failure = new Throwable[1];
        Thread answering = new Thread(() -> {
            try {
                JDialog dialog = null;
                // Polls up to 200 times at 50 ms, about 10 seconds, for a showing JDialog; if none
                // appears, shown stays null, step.run fails, and that failure is reported.
                for (int i = 0; i < 200 && dialog == null; i++) {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing())
                            dialog = (JDialog) w;
                }
                final JDialog shown = dialog;
                // The finally dispose ends the modal loop even when an assertion fails, so the
                // click below can return.
                edt(() -> { try { step.run(shown); } finally { shown.dispose(); } });
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        // Started before the click, because doClick blocks inside the modal dialog's setVisible
        // until the dialog is disposed.
        answering.start();
        edt(() -> button(mainButton).doClick());
        // The dialog has been handled once the thread ends, so any failure can be reported here.
        answering.join();
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
    }

    String names() throws Exception {
        JTable table = (JTable) get(main, "recipientTable");
        List<String> names = new java.util.ArrayList<>();
        // Column 0 holds the recipient names.
        for (int i = 0; i < table.getRowCount(); i++)
            names.add((String) table.getValueAt(i, 0));
        return names.toString();
    }

    String text(String field) throws Exception {
        return ((JTextComponent) get(main, field)).getText();
    }

    AbstractButton button(String name) throws Exception {
        return (AbstractButton) get(main, name);
    }

    static String log() throws Exception {
        // Trimmed so that endsWith checks ignore the final line separator.
        return new String(Files.readAllBytes(new File("GalriRel.log").toPath()), StandardCharsets.UTF_8).trim();
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the exact class of owner, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void edt(Step step) throws Exception {
        final Throwable[] failure = new Throwable[1];
        // Failures are caught inside so they come back with their own type, instead of wrapped in
        // InvocationTargetException.
        EventQueue.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        // Any Throwable that is not an Exception is cast to Error and rethrown.
        if (failure[0] != null)
            throw (Error) failure[0];
    }
}
