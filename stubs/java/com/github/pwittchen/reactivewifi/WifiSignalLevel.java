// Stands in for com.github.pwittchen.reactivewifi.WifiSignalLevel (the ReactiveWifi library, not served here):
// the strengths that WifiSignalView names.
package com.github.pwittchen.reactivewifi;

public enum WifiSignalLevel {
    POOR, FAIR, GOOD, EXCELLENT
}
