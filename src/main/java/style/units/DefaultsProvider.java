/*
 * Holds the process-wide values that Length falls back on: an optional default resolution per
 * axis, the marker for an unresolved unit, the fallback font size, the unit code for an empty unit
 * name and the length that viewport units resolve through. The resolution defaults start as null
 * and are set only through Length.setDefaults. While they are null, physical units use the layout
 * context's resolution alone. Every member is static, and the private constructor keeps instances
 * from being made.
 */
package style.units;

/**
 * The defaults of length resolution: the display resolution that physical units are scaled by,
 * the length that viewport units stand for, the font size and the unit of a length with no unit
 * name.
 */
final class DefaultsProvider {
    /** "Not resolved". */
    static final float UNRESOLVED = -8.765431E07F;
    private static final float DEFAULT_FONT_SIZE = 12f;

    /**
     * Null until set; Length then scales by the context's resolution alone.
     */
    private static Float defaultDpiX;
    private static Float defaultDpiY;

    private DefaultsProvider() {
    }

    static Float getDefaultDpiX() {
        return defaultDpiX;
    }

    static Float getDefaultDpiY() {
        return defaultDpiY;
    }

    static void setDefaultDpiX(float dpi) {
        defaultDpiX = Float.valueOf(dpi);
    }

    static void setDefaultDpiY(float dpi) {
        defaultDpiY = Float.valueOf(dpi);
    }

    /** The length that a viewport unit resolves to: all of the reference. */
    static Length getDefaultLength() {
        // Since FULL_PERCENT is 100 percent of the reference, a reference of 480 resolves to 480.
        return Length.FULL_PERCENT;
    }

    static float getDefaultFontSize() {
        // Multiplied by the reference for default and unresolved custom units, e.g. a reference of
        // 2 gives 24.
        return DEFAULT_FONT_SIZE;
    }

    /** Resolves a unit that no custom resolver knew: no default does, so it stays unresolved. */
    static float resolveDefault(float value, String unitName, boolean horizontal, float reference,
            LayoutContext layout, MeasureContext measure) {
        return UNRESOLVED;
    }

    static int getDefaultUnitType() {
        // The unit code for an empty unit name; both orientations get UNIT_NUMBER.
        return Length.UNIT_NUMBER;
    }

    static int getDefaultVerticalUnitType() {
        return Length.UNIT_NUMBER;
    }
}
