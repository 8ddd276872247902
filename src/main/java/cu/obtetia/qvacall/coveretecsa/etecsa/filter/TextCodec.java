/*
 * Two string helpers: isMostlyWide tests whether at least half the characters lie above 255, and
 * scramble shifts and complements each character, then reverses the string.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.filter;

public class TextCodec {

    public static boolean isMostlyWide(String text) {
        if (text == null || text.length() == 0) return false;
        char[] massive = text.toCharArray();
        int total = massive.length;
        int count = 0;
        for (char ch : massive) if (ch > 255) count++;
        // Integer division rounds the threshold down, so for 5 characters 2 wide ones are enough.
        return count >= total / 2;
    }

    public static String scramble(String text) {
        if (text == null || text.length() == 0) return "";
        char[] massive = text.toCharArray();
        for (int t = 0; t < massive.length; t++)
            massive[t] = (char) (0xFFFF ^ massive[t] + ((char) t % 9));
        String cadena = new String(massive);
        return new StringBuffer(cadena).reverse().toString();
    }
}
