package GalriRel;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/** Настройки программы и список абонентов рассылки.
 * Сохраняется целиком (сериализацией) в файл GalriRel.dat при закрытии программы...
 */
public class Config implements Serializable {
    
    /** Список абонентов - объекты класса Recipient
     * @return - список абонентов в порядке показа в таблице...
     */
    public List getRecipients() {
        return recipients;
    }
    
    /** Адрес SMTP сервера, через который отправляются сообщения */
    public String getSmtpHost() {
        return smtpHost;
    }
    
    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }
    
    /** Адрес отправителя сообщений */
    public String getSender() {
        return sender;
    }
    
    public void setSender(String sender) {
        this.sender = sender;
    }
    
    /** Перемещение абонента на одну позицию вверх (обмен с предыдущим)
     * @param i - номер абонента в списке...
     */
    public void moveUp(int i) {
        recipients.add(i - 1, recipients.remove(i));
    }
    
    /** Перемещение абонента на одну позицию вниз (обмен со следующим)
     * @param i - номер абонента в списке...
     */
    public void moveDown(int i) {
        recipients.add(i + 1, recipients.remove(i));
    }
    
    // Переменные объявления
    /** Список абонентов */
    private Vector recipients = new Vector();
    /** Адрес SMTP сервера */
    private String smtpHost = "localhost";
    /** Адрес отправителя */
    private String sender = "";
    // Конец объявлений
}
