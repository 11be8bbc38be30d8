package GalriRel;

import java.io.Serializable;

/** Абонент - получатель сообщений */
public class Recipient implements Serializable {
    
    /** Имя абонента, показываемое в таблице рассылки */
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /** Адрес электронной почты абонента */
    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    /** Нужна ли транслитерация темы и текста латиницей */
    public boolean needsTranslit() {
        return translit;
    }
    
    public void setTranslit(boolean translit) {
        this.translit = translit;
    }
    
    /** Максимальная длина сообщения: 0 - не разбивать, иначе текст уходит пронумерованными частями */
    public int getMaxLength() {
        return maxLength;
    }
    
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
    
    // Переменные объявления
    private String name = "";
    private String address = "";
    private boolean translit = false;
    private int maxLength = 0;
    // Конец объявлений
}
