package GalriRel;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/** Окошко помощи по настройке и эксплуатации программы (страница help/index.html) */
public class HelpFrame extends JFrame {
    
    /** Конструктор окна помощи
     * @param anchor - метка на странице, к которой прокручивается текст; пустая строка - начало страницы...
     */
    public HelpFrame(String anchor) {
        super("Помощь");
        helpPane.setEditable(false);
        try {
            URL page = getClass().getResource("/help/index.html");
            helpPane.setPage((anchor != null && anchor.length() > 0) ? new URL(page, "#" + anchor) : page);
        } catch (Exception e) {
            helpPane.setText("Страница помощи недоступна: " + e);
        }
        getContentPane().add(new JScrollPane(helpPane), java.awt.BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(560, 480);
    }
    
    // Переменные объявления
    private JEditorPane helpPane = new JEditorPane();
    // Конец объявлений
}
