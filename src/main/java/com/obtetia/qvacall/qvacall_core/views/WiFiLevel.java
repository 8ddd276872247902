package com.obtetia.qvacall.qvacall_core.views;

/**
 * The five grades of a Wi-Fi signal that the radar shows, from a level out of any number of levels.
 */
public enum WiFiLevel {
    NO_SIGNAL("Sin se\u00f1al"),
    POOR("D\u00e9bil"),
    FAIR("Regular"),
    GOOD("Buena"),
    EXCELLENT("Excelente");

    private final String description;

    WiFiLevel(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Spreads levels 0 to totalLevels - 1 over the five grades: with 5 levels, level 3 is GOOD.
     */
    public static WiFiLevel fromLevel(int signalLevel, int totalLevels) {
        if (totalLevels < 2) {
            return NO_SIGNAL;
        }
        int grade = signalLevel * (values().length - 1) / (totalLevels - 1);
        return values()[Math.max(0, Math.min(grade, values().length - 1))];
    }
}
