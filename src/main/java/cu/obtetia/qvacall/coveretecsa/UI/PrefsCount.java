package cu.obtetia.qvacall.coveretecsa.UI;

/**
 * How often each kind of action was used (internet packages, plans, balance transfers, recharges,
 * calls and SMS from the widget). Saved as JSON by Preferences.ModifyPrefsCount; a new one, all
 * zero, clears the counts.
 */
public class PrefsCount {
    private int internetCount;
    private int plansCount;
    private int donationCount;
    private int rechargeCount;
    private int callCount;
    private int smsCount;

    public int getInternetCount() {
        return internetCount;
    }

    public void setInternetCount(int internetCount) {
        this.internetCount = internetCount;
    }

    public int getPlansCount() {
        return plansCount;
    }

    public void setPlansCount(int plansCount) {
        this.plansCount = plansCount;
    }

    public int getDonationCount() {
        return donationCount;
    }

    public void setDonationCount(int donationCount) {
        this.donationCount = donationCount;
    }

    public int getRechargeCount() {
        return rechargeCount;
    }

    public void setRechargeCount(int rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }
}
