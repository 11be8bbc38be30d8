package GalriRel.util;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Протоколирование работы программы в текстовый файл */
public class LogWriter {
    
    /** @param fileName - имя файла протокола (создаётся, если его нет)... */
    public LogWriter(String fileName) {
        this.fileName = fileName;
    }
    
    /** Дописывание в конец файла одной строки: дата, время и текст
     * @param text - текст записи...
     */
    public void write(String text) throws IOException {
        FileWriter writer = new FileWriter(fileName, true);
        try {
            writer.write(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " " + text
                    + System.getProperty("line.separator"));
        } finally {
            writer.close();
        }
    }
    
    /** Имя файла протокола */
    private String fileName;
}
