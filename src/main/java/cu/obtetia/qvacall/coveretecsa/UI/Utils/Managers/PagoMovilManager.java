package cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers;

/**
 * Reads the PAGOxMOVIL messages that SMSmanager turns into notifications. The bank is told by the
 * same words OperationHelper.getTipoBanco looks for; a received transfer's first line is read by
 * word position, as OperationHelper reads it: the word after "cuenta" is the account, words 10
 * and 11 the amount and currency, word 14 the transaction number.
 */
public class PagoMovilManager {

    /**
     * The bank named in an authentication message ("Usted se ha autenticado en la plataforma ...").
     */
    public static String extractBanc(String body) {
        if (body.contains("Metropolitano")) return "Banco Metropolitano";
        if (body.contains("Bandec")) return "BANDEC";
        if (body.contains("Popular")) return "BPA";
        return "Transfermóvil";
    }

    /**
     * Account, amount with currency and transaction number of a "Se ha realizado una transferencia
     * a la cuenta ..." message; an empty array when the message has another form.
     */
    public static String[] extractTransfNotificationDestinatario(String body) {
        try {
            String line = body.trim().split("\n")[0].trim();
            String[] words = line.split(" ");
            String account = line.split("cuenta")[1].trim().split(" ")[0].trim();
            return new String[]{account, words[10].trim() + " " + words[11].trim(), words[14].trim()};
        } catch (Exception e) {
            return new String[0];
        }
    }
}
