package com.soltador.utilities;

public final class SafeConverter {

    private SafeConverter() {
    }

    /**
     * Parses a decimal number, accepting a comma as separator. Null, empty or malformed text
     * gives 0.
     */
    public static float safeStringToFloat(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
