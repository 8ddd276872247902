/*
 * Appends a fixed suffix to a name, treating null as an empty name, and removes it again by
 * cutting off that many trailing characters without checking what they are.
 */
package cu.obtetia.qvacall.apnOnOff;

final class ApnNameCodec {
    static final String APN_POSTFIX = "apndroid";
    
    static String encode(String input) {
        return  input == null ? APN_POSTFIX : input + APN_POSTFIX;
    }
    
    static String decode(String input) {
        int cutIndex = input.length() - APN_POSTFIX.length();
        return input.substring(0, cutIndex);
    }
}
