/*
 * Numbers the call and message actions from 1 to 9 so they can be passed as plain ints and mapped
 * back with fromCode.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.sms;

public enum CallAction {
    CALLNORMAL(1),
    CALLFREE(2),
    CALLHIDE(3),
    TRANSFER(4),
    SENDSMS(5),
    ADD_CONTACT(6),
    QRREMOTECONTACT(7),
    QRREMOTECALL(8),
    SENDSMSTEXT(9);


    private int code;

    CallAction(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }

    /**
     * Inverse of getCode; any code outside 1 to 9, such as 0 or 10, returns null.
     */
    public static CallAction fromCode(int code) {
        switch (code) {
            case 1:
                return CALLNORMAL;
            case 2:
                return CALLFREE;
            case 3:
                return CALLHIDE;
            case 4:
                return TRANSFER;
            case 5:
                return SENDSMS;
            case 6:
                return ADD_CONTACT;
            case 7:
                return QRREMOTECONTACT;
            case 8:
                return QRREMOTECALL;
            case 9:
                return SENDSMSTEXT;
        }
        return null;
    }
}
