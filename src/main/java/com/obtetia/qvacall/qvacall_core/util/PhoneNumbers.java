/*
 * Converts Cuban phone numbers between dialed, local, normalized and full +53 forms, maps
 * two-digit area codes to province names and back, and classifies numbers as mobile, special,
 * star-code or invalid. Every method is static and keeps no state, and they chain into each other:
 * isMobile and isNumeric run through normalizeNumber, isNotMobile uses toLocalNumber and
 * isSpecialNumber, and formatNumber picks toFullNumber for mobiles and otherwise extractAreaCode
 * then formatWithAreaCode. isInvalidNumber unwraps special numbers and hands the rest to
 * libphonenumber with region CU.
 */
package com.obtetia.qvacall.qvacall_core.util;

import android.content.res.Resources;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.obtetia.qvacall.qvacall_core.R;

public class PhoneNumbers {
    /**
     * Unknown codes come back unchanged, so a mobile prefix such as 52 is returned as is; null
     * gives an empty string.
     */
    public static String getProvinceName(String areaCode){
        if(areaCode==null) return "";
        if(areaCode.length()>0){
            if(areaCode.equals("7")){
                return "La Habana";
            }else if(areaCode.equals("74")){
                return "Mayabeque";
            }else if(areaCode.equals("48")){
                return "Pinar del Río";
            }else if(areaCode.equals("47")){
                return "Artemisa";
            }else if(areaCode.equals("46")){
                return "Isla de la Juventud";
            }else if(areaCode.equals("45")){
                return "Matanzas";
            }else if(areaCode.equals("43")){
                return "Cienfuegos";
            }else if(areaCode.equals("42")){
                return "Villa Clara";
            }else if(areaCode.equals("41")){
                return "Sancti Spíritus";
            }else if(areaCode.equals("33")){
                return "Ciego de Ávila";
            }else if(areaCode.equals("32")){
                return "Camagüey";
            }else if(areaCode.equals("31")){
                return "Las Tunas";
            }else if(areaCode.equals("24")){
                return "Holguín";
            }else if(areaCode.equals("23")){
                return "Granma";
            }else if(areaCode.equals("22")){
                return "Santiago de Cuba";
            }else if(areaCode.equals("21")){
                return "Guantánamo";
            }
        }
        return areaCode;
    }

    /**
     * Matches name fragments case-sensitively and the first match wins, so "La Habana" gives 7.
     * Text of five characters or fewer, or matching no fragment, gives an empty string. The "sla"
     * fragment is checked early, so any longer name containing it maps to 46.
     */
    public static String getProvinceCode(String areaCode){
        if(areaCode == null) return "";
        if(areaCode.length()>5){
            if(areaCode.contains("abana")){
                return "7";
            }else if(areaCode.contains("Pinar")){
                return "48";
            }else if(areaCode.contains("rtemisa")){
                return "47";
            }else if(areaCode.contains("ayabeq")){
                return "74";
            }else if(areaCode.contains("sla")){
                return "46";
            }else if(areaCode.contains("atanza")){
                return "45";
            }else if(areaCode.contains("ienfuego")){
                return "43";
            }else if(areaCode.contains("Clara")){
                return "42";
            }else if(areaCode.contains("ritu")){
                return "41";
            }else if(areaCode.contains("Ciego")){
                return "33";
            }else if(areaCode.contains("Camag")){
                return "32";
            }else if(areaCode.contains("Tunas")){
                return "31";
            }else if(areaCode.contains("Holgu")){
                return "24";
            }else if(areaCode.contains("Granma")){
                return "23";
            }else if(areaCode.contains("Santiago")){
                return "22";
            }else if(areaCode.contains("Guant")){
                return "21";
            }
        }
        return "";
    }

    /**
     * Strips spaces, dashes and stars, then decides by length. 7 digits give 7, and 8 digits give
     * 7 when they start with 7, else the first two, as 48123456 gives 48. 10 digits give the two
     * after the first two, as 5348123456 gives 48, and 11 characters with +537 give 7, else
     * characters 3 and 4. Any other length gives an empty string.
     */
    public static String extractAreaCode(String num){
        String number = num.replace(" ", "");
        number = number.replace("-", "");
        number = number.replace("*", "");
        if(number.length()>5){
            //numero de Cuba
            if(number.length() == 7){
                return "7";
            }else if(number.length()==8){
                //celular
                if(number.startsWith("7")){
                    return "7";
                }
                return number.substring(0,2);
            }else if(number.length()==10){
                //fijo
                if(number.startsWith("537")){
                    return "7";
                }
                return number.substring(2, 4);
            }else if(number.length()==11){
                if(number.startsWith("+537")) return "7";
                return number.substring(3, 5);
            }
        }
        return "";
    }

    /**
     * Prepends +53 without checking what the number already holds.
     */
    public static String toInternational(String number){
        return "+53"+number;
    }

    public static String stripSeparators(String number){
        return number.replace(" ", "").replace("-","");
    }

    /**
     * Same result as stripSeparators; removeFormatting also drops parentheses.
     */
    public static String stripFormatting(String number){
        return number.replace(" ", "").replace("-", "");
    }

    /**
     * Reduces a dialed number to its subscriber digits. After separators and parentheses go and a
     * leading 00 is dropped, a 10-character result gets a +, so 5351234567 is handled as
     * +5351234567. Only results longer than five characters are then trimmed, by the first prefix
     * branch that matches. The private-number label passes through untouched, and null gives an
     * empty string.
     */
    public static String normalizeNumber(String num){
        if(num==null) return "";
        if(num.equals("Número privado")){
            return "Número privado";
        }
        String number = num.replace(" ", "");
        number = number.replace("-", "");
        number = number.replace("(", "");
        number = number.replace(")", "");
        if(number.startsWith("00")){
            number = number.substring(2);
        }
        if(number.length()==10){
            number = "+"+number;
        }
        if(number.length()>5){
            if(number.startsWith("00535")){
                String partial = number.substring(3);
                number = partial.substring(1, partial.length()-2);
            }else if(number.startsWith("99535")){
                String partial = number.substring(3);
                number = partial.substring(1, partial.length() - 2);
            }else if(number.startsWith("+53995")){
                number = number.substring(5, number.length()-2);
            }else if(number.startsWith("+535")){
                number = number.substring(3);
            }else if(number.startsWith("+537")){
                number = number.substring(4);
            }else if(number.startsWith("+5348")){
                number = number.substring(5);
            }else if(number.startsWith("+5347")){
                number = number.substring(5);
            }else if(number.startsWith("+5346")){
                number = number.substring(5);
            }else if(number.startsWith("+5345")){
                number = number.substring(5);
            }else if(number.startsWith("+5343")){
                number = number.substring(5);
            }else if(number.startsWith("+5342")){
                number = number.substring(5);
            }else if(number.startsWith("+5341")){
                number = number.substring(5);
            }else if(number.startsWith("+5333")){
                number = number.substring(5);
            }else if(number.startsWith("+5332")){
                number = number.substring(5);
            }else if(number.startsWith("+5331")){
                number = number.substring(5);
            }else if(number.startsWith("+5324")){
                number = number.substring(5);
            }else if(number.startsWith("+5323")){
                number = number.substring(5);
            }else if(number.startsWith("+5322")){
                number = number.substring(5);
            }else if(number.startsWith("+5321")){
                number = number.substring(5);
            }else if(number.startsWith("07")){
                number = number.substring(2);
            }else if(number.startsWith("*99")){
                number = number.substring(3);
            }else if(number.startsWith("*+99")){
                number = number.substring(4);
            }else if(number.startsWith("+")){
                number = number.substring(1);
            }
        }
        return number;
    }

    /**
     * Like normalizeNumber but keeps the area code, so +5348123456 gives 48123456 and 071234567
     * gives 71234567. It adds no + to 10-character numbers and has no *+99 branch.
     */
    public static String toLocalNumber(String num){
        if(num==null) return "";
        if(num.equals("Número privado")){
            return "Número privado";
        }
        String number = num.replace(" ", "");
        number = number.replace("-", "");
        number = number.replace("(", "");
        number = number.replace(")", "");
        if(number.startsWith("00")){
            number = number.substring(2);
        }
        if(number.length()>5){
            if(number.startsWith("00535")){
                String partial = number.substring(3);
                number = partial.substring(1, partial.length()-2);
            }else if(number.startsWith("99535")){
                String partial = number.substring(3);
                number = partial.substring(1, partial.length() - 2);
            }else if(number.startsWith("+99535")){
                String partial = number.substring(4);
                number = partial.substring(1, partial.length() - 2);
            }else if(number.startsWith("+5399")){
                String partial = number.substring(4);
                number = partial.substring(1, partial.length() - 2);
            }else if(number.startsWith("+535")){
                number = number.substring(3);
            }else if(number.startsWith("+537")){
                number = number.substring(3);
            }else if(number.startsWith("+5348")){
                number = number.substring(3);
            }else if(number.startsWith("+5347")){
                number = number.substring(3);
            }else if(number.startsWith("+5346")){
                number = number.substring(3);
            }else if(number.startsWith("+5345")){
                number = number.substring(3);
            }else if(number.startsWith("+5343")){
                number = number.substring(3);
            }else if(number.startsWith("+5342")){
                number = number.substring(3);
            }else if(number.startsWith("+5341")){
                number = number.substring(3);
            }else if(number.startsWith("+5333")){
                number = number.substring(3);
            }else if(number.startsWith("+5332")){
                number = number.substring(3);
            }else if(number.startsWith("+5331")){
                number = number.substring(3);
            }else if(number.startsWith("+5324")){
                number = number.substring(3);
            }else if(number.startsWith("+5323")){
                number = number.substring(3);
            }else if(number.startsWith("+5322")){
                number = number.substring(3);
            }else if(number.startsWith("+5321")){
                number = number.substring(3);
            }else if(number.startsWith("07")){
                number = number.substring(1);
            }else if(number.startsWith("*99")){
                number = number.substring(3);
            }else if(number.startsWith("+")){
                number = number.substring(1);
            }
        }
        return number;
    }

    /**
     * True for the *99, *+99 and +539953 prefixes; null gives false.
     */
    public static boolean isStarCode(String number){
        if(number == null) return false;
        if(number.startsWith("*99")|| number.startsWith("*+99")|| number.startsWith("+539953")){
            return true;
        }
        return false;
    }

    /**
     * True when the local form, area code kept, does not start with 5, or when the number is
     * special.
     */
    public static boolean isNotMobile(String number){
        if(!PhoneNumbers.toLocalNumber(number).startsWith("5") || PhoneNumbers.isSpecialNumber(number)){
            return true;
        }
        return false;
    }

    /**
     * Taken case by case, this is true exactly when the number ends in 99 and starts with 99, +99
     * or +5399, as 99535123456799 does.
     */
    public static boolean isSpecialNumber(String number){
        if((number.startsWith("99") && number.endsWith("99"))||(number.startsWith("+5399")&&number.endsWith("99"))){
            return true;
        }else{
            if(number != null &&(number.startsWith("+5399") || number.startsWith("9953") || number.startsWith("+99")) && number.endsWith("99")){
                return true;
            }
        }
        return false;
    }

    /**
     * Null, empty or under ten characters counts as valid, so only longer numbers are checked.
     * Special numbers are unwrapped first, 99535123456799 becoming +5351234567. A leading 00 is
     * then turned into + for parsing, and libphonenumber uses CU for numbers without a country
     * code; a parsed number not valid for CU is invalid.
     */
    public static boolean isInvalidNumber(String num){
        if(num == null || num.equals("")) return false;
        if(num.length()<10) return false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String number = num;
        if(PhoneNumbers.isSpecialNumber(number)){
            number = "+"+number.substring(2, number.length()-2);
        }
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(toInternationalPrefix(number), "CU");
            if(!phoneUtil.isValidNumberForRegion(phoneNumber, "CU")){
                return true;
            }
            return false;
        } catch (NumberParseException e) {
            e.printStackTrace();
            if(PhoneNumbers.isSpecialNumber(number)){
                number = "+"+number.substring(2);
            }
            if(number.startsWith("00") || (number.length()>10) && !number.startsWith("+53")){
                return true;
            }
        }
        return false;
    }

    /**
     * Only a leading 00 becomes +, as 005351234567 gives +5351234567; null is returned as is.
     */
    public static String toInternationalPrefix(String number) {
        if(number==null) return number;
        if(number.startsWith("00")){
            number = number.replaceFirst("00", "+");
        }
        return number;
    }

    /**
     * Finds the country case-insensitively and returns the continent at the same index, so both
     * resource arrays must list entries in the same order; no match gives NA.
     */
    public static String getContinent(Resources res,String p_pais) {
        String[] countries = res.getStringArray(R.array.country);
        String[] continents = res.getStringArray(R.array.continent);
        for (int i = 0; i < countries.length; i++) {
            if(p_pais.equalsIgnoreCase(countries[i])){
                return continents[i];
            }
        }
        return "NA";
    }

    /**
     * Drops one leading 0, then requires the normalized form to be eight digits starting with 5:
     * +53 5123 4567 and 051234567 both normalize to 51234567 and count as mobile.
     */
    public static boolean isMobile(String num){
        if(num.startsWith("0")){
            num = num.substring(1);
        }
        if(normalizeNumber(num).startsWith("5") && normalizeNumber(num).length()==8){
            return true;
        }
        return false;
    }

    public static boolean startsWith2(String num, String prefix){
        return num.startsWith(prefix);
    }

    /**
     * Replaces every 05 in the string, not only a leading one.
     */
    public static String replaceTrunkPrefix(String num){
        return num.replace("05", "+535");
    }

    /**
     * Parses the normalized form as an int, so letters or a value beyond the int range give false,
     * and so does a normalized form shorter than five characters.
     */
    public static boolean isNumeric(String num){
        num = PhoneNumbers.normalizeNumber(num);
        try {
            Integer.parseInt(num);
        } catch (Exception e) {
            return false;
        }

        if(num.length() < 5) return false;
        return true;
    }

    /**
     * Lengths are tested on the raw text while the appended digits are normalized. A 7-character
     * number gets +537 whatever areaCode says, as 1234567 gives +5371234567, and shorter ones get
     * +53 and areaCode, as 123456 with 48 gives +5348123456. Ten characters get a +, and other
     * lengths or an areaCode of 0 come back unchanged.
     */
    public static String formatWithAreaCode(String number, int areaCode){
        if(areaCode == 0) return number;
        if(number.length() == 7){
            //numero fijo a formatear
            return "+537"+PhoneNumbers.normalizeNumber(number);
        }else if(number.length() < 8){
            //completar codigo de areaCode faltante
            return "+53"+areaCode+PhoneNumbers.normalizeNumber(number);
        }else if(number.length() == 10){
            //otro tipo de numero
            return "+"+number;
        }
        return number;
    }

    /**
     * Mobiles go to toFullNumber on the raw text. Other numbers take their code from
     * extractAreaCode, so 1234567 yields 7 and becomes +5371234567, and an empty code leaves the
     * number unchanged.
     */
    public static String formatNumber(String number){
        if(PhoneNumbers.isMobile(number)){
            return PhoneNumbers.toFullNumber(number);
        }else{
            String areaCode = PhoneNumbers.extractAreaCode(number);
            if(!areaCode.equals("")){
                return formatWithAreaCode(number, Integer.parseInt(areaCode));
            }
        }
        return number;
    }

    /**
     * Same as formatNumber except that the caller supplies the area code instead of it being
     * extracted.
     */
    public static String formatWithCountryCode(String number, int areaCode){
        if(PhoneNumbers.isMobile(number)){
            return PhoneNumbers.toFullNumber(number);
        }
        return formatWithAreaCode(number, areaCode);
    }

    public static String removeFormatting(String number){
        return number.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
    }

    /**
     * Eight characters get +53, as 51234567 gives +5351234567, ten get a +, and any other length
     * is returned unchanged.
     */
    public static String toFullNumber(String number){
        if(number.length() == 8){
            return "+53"+number;
        }
        if(number.length()==10){
            return "+"+number;
        }
        return number;
    }

}
