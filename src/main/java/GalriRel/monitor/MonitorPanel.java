package GalriRel.monitor;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/** Панелька наблюдения за работающей программой: занятая и выделенная память JVM,
 * обновляется раз в секунду...
 */
public class MonitorPanel extends JPanel {
    
    public MonitorPanel() {
        add(memoryLabel);
        updateMemory();
        new Timer(1000, new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                MonitorPanel.this.updateMemory();
            }
        }).start();
    }
    
    /** Обновление показаний памяти */
    private void updateMemory() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory() / 1024;
        memoryLabel.setText("Память: " + (total - runtime.freeMemory() / 1024) + " / " + total + " Кб");
    }
    
    /** Показания памяти */
    private JLabel memoryLabel = new JLabel();
}
