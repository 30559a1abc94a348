/*
 * Resolves lengths to pixels through a fixed LayoutContext and checks the unit conversions and the
 * static registry of custom unit resolvers.
 */
package style.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

class LengthTest {
    /** 96 dpi across, 72 dpi down; the parent is 200 by 50. */
    static final LayoutContext LAYOUT = new LayoutContext() {
        public float getParentSize(boolean horizontal) {
            return horizontal ? 200 : 50;
        }

        public float getDpiX() {
            return 96;
        }

        public float getDpiY() {
            return 72;
        }

        public float getFontEm() {
            return 16;
        }

        public float getFontEx() {
            return 8;
        }

        public Map getResources() {
            return Map.of();
        }

        public float getOffsetX() {
            return 0;
        }

        public float getOffsetY() {
            return 0;
        }
    };

    private static float px(float value, int unit) {
        // The 200 passed here is the reference that percentages are taken of.
        return new Length(value, unit, "").resolve(200, LAYOUT, null);
    }

    @Test
    void lengthsResolveToPixelsAtTheDisplayResolution() {
        // Absolute units go through the 96 dpi of getDpiX, not the 72 of getDpiY: 72 pt is one
        // inch, so it gives 96 px.
        assertEquals(96, px(1, Length.UNIT_INCH), 0.01);
        assertEquals(96, px(2.54f, Length.UNIT_CM), 0.01);
        assertEquals(96, px(25.4f, Length.UNIT_MM), 0.01);
        assertEquals(96, px(72, Length.UNIT_PT), 0.01);
        // 25 percent of the reference 200 gives 50. The parent-width unit instead takes
        // getParentSize(true), so 0.5 of 200 gives 100.
        assertEquals(50, px(25, Length.UNIT_PERCENT), 0.01);
        assertEquals(100, px(0.5f, Length.UNIT_PARENT_WIDTH), 0.01);
        // toPixels gives whole pixels: 1 cm is 96 / 2.54 = 37.8, returned as 38, not the truncated
        // 37.
        assertEquals(38, new Length(1, Length.UNIT_CM, "").toPixels(0, LAYOUT, null));
    }

    @Test
    void customResolverIsRegisteredAndRemoved() {
        // Triples values given in furlong and returns one fixed value for any other unit.
        CustomResolver furlongs = (value, unit, horizontal, reference, layout, measure) ->
                "furlong".equals(unit) ? value * 3 : -8.765431E07F;
        Length.registerResolver(furlongs);
        // A unit name with a registered resolver makes the length UNIT_CUSTOM, and 2 furlong then
        // resolves to 6.
        Length length = new Length(2, "furlong", true, Length.OP_VALUE, null);
        assertEquals(Length.UNIT_CUSTOM, length.getUnitType());
        assertEquals(6, length.resolve(10, LAYOUT, null), 0.01);
        // The registry is static, so the resolver is removed here and the registry is left empty.
        // Once it is removed, the unit name is rejected when a Length is built.
        assertTrue(Length.unregisterResolver(furlongs));
        assertFalse(Length.unregisterResolver(furlongs));
        assertEquals(0, Length.getResolvers().length);
        assertThrows(IllegalArgumentException.class,
                () -> new Length(2, "furlong", true, Length.OP_VALUE, null));
    }
}
