package cu.obtetia.qvacall.coveretecsa.Phone.Manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the figures out of the carrier's SMS notices: balance transfers received or sent, the
 * balance and line dates some notices end with, and plan purchases. Each method gives null for a
 * text that does not match.
 */
public class SmsCubacelParsel {

    private static final String AMOUNT = "\\$?(\\d+(?:\\.\\d+)?)";
    private static final String NUMBER = "(\\+?\\d{8,})";

    private static final Pattern recivePattern = Pattern.compile("^Usted ha recibido " + AMOUNT + "\\D*?" + NUMBER);
    private static final Pattern sendPattern = Pattern.compile("^Usted ha transferido " + AMOUNT + "\\D*?" + NUMBER);
    private static final Pattern balancePattern = Pattern.compile("[Ss]aldo\\D*?" + AMOUNT
            + ".*?linea activa hasta (\\d{2}-\\d{2}-\\d{2}) vence (\\d{2}-\\d{2}-\\d{2})");
    private static final Pattern planPattern = Pattern.compile("^Usted ha comprado un plan de (\\d+(?:\\.\\d+)?) ?(\\S+?)[\\s.,]");

    /**
     * "Usted ha recibido 5.00 CUC del 5351234567..." gives [amount, number of the sender].
     */
    public static String[] parseRecive(String body) {
        return groups(recivePattern, body);
    }

    /**
     * "Usted ha transferido 5.00 CUC al 5351234567..." gives [amount, number of the receiver].
     */
    public static String[] parseSend(String body) {
        return groups(sendPattern, body);
    }

    /**
     * A notice that ends with the balance, "... Saldo $12.50, linea activa hasta 10-10-19 vence
     * 10-11-19.", gives [balance without "$", line active until, expiry date]; dates as DD-MM-YY.
     */
    public static String[] extractMoneyTransfData(String body) {
        return groups(balancePattern, body);
    }

    /**
     * "Usted ha comprado un plan de 40 SMS ..." gives [quantity, unit].
     */
    public static String[] extractPlan(String body) {
        return groups(planPattern, body);
    }

    private static String[] groups(Pattern pattern, String body) {
        if (body == null)
            return null;
        Matcher matcher = pattern.matcher(body);
        if (!matcher.find())
            return null;
        String[] result = new String[matcher.groupCount()];
        for (int i = 0; i < result.length; i++)
            result[i] = matcher.group(i + 1);
        return result;
    }
}
