package com.soldador.themelodymaster.psajf.ui.managers;

/**
 * Keeps the haptic effect chosen in Settings, one of MenuActivity.hapticSettingValues.
 */
public class HapticManager {

    private static String hapticEffect;

    public static void setHapticEffect(String effect) {
        hapticEffect = effect;
    }
}
