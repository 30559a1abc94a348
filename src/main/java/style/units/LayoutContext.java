/*
 * Supplies what Length.resolve reads for one layout: the parent size per axis, the resolution, the
 * font metrics, the integer resource tables and the x and y offsets.
 */
package style.units;

import java.util.Map;

/**
 * What a length is resolved against: the parent's size, the display resolution, the font and the
 * resources.
 */
public interface LayoutContext {
    float getParentSize(boolean horizontal);

    float getDpiX();

    float getDpiY();

    float getFontEm();

    float getFontEx();

    /** Integer values by key, as int[]. */
    Map getResources();

    float getOffsetX();

    float getOffsetY();
}
