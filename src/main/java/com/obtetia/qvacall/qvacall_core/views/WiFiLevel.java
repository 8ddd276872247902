package com.obtetia.qvacall.qvacall_core.views;

/**
 * The five strengths that WifiSignalView draws (one icon and colour each) and RadarActivity names.
 */
public enum WiFiLevel {
    NO_SIGNAL("Sin señal"),
    POOR("Débil"),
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
     * A level from 0 to totalLevels - 1 (as Android's WifiManager.calculateSignalLevel gives it)
     * spread over the five strengths: with 5 levels each level is its own strength, with 10 levels
     * 0-1 are NO_SIGNAL ... 8-9 EXCELLENT (a single level, always 0, is NO_SIGNAL).
     */
    public static WiFiLevel fromLevel(int level, int totalLevels) {
        WiFiLevel[] levels = values();
        return levels[Math.round(level * (levels.length - 1) / (float) (totalLevels - 1))];
    }
}
