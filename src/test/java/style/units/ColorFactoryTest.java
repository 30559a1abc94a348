package style.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

class ColorFactoryTest {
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
        return new ColorFactory(value, unit, "").resolve(200, LAYOUT, null);
    }

    @Test
    void lengthsResolveToPixelsAtTheDisplayResolution() {
        assertEquals(96, px(1, ColorFactory.UNIT_INCH), 0.01);
        assertEquals(96, px(2.54f, ColorFactory.UNIT_CM), 0.01);
        assertEquals(96, px(25.4f, ColorFactory.UNIT_MM), 0.01);
        assertEquals(96, px(72, ColorFactory.UNIT_PT), 0.01);
        assertEquals(50, px(25, ColorFactory.UNIT_PERCENT), 0.01);
        assertEquals(100, px(0.5f, ColorFactory.UNIT_PARENT_WIDTH), 0.01);
        assertEquals(38, new ColorFactory(1, ColorFactory.UNIT_CM, "").toPixels(0, LAYOUT, null));
    }

    @Test
    void customResolverIsRegisteredAndRemoved() {
        CustomResolver furlongs = (value, unit, horizontal, reference, layout, measure) ->
                "furlong".equals(unit) ? value * 3 : -8.765431E07F;
        ColorFactory.registerResolver(furlongs);
        ColorFactory length = new ColorFactory(2, "furlong", true, ColorFactory.OP_VALUE, null);
        assertEquals(ColorFactory.UNIT_CUSTOM, length.getUnitType());
        assertEquals(6, length.resolve(10, LAYOUT, null), 0.01);
        assertTrue(ColorFactory.unregisterResolver(furlongs));
        assertFalse(ColorFactory.unregisterResolver(furlongs));
        assertEquals(0, ColorFactory.getResolvers().length);
        assertThrows(IllegalArgumentException.class,
                () -> new ColorFactory(2, "furlong", true, ColorFactory.OP_VALUE, null));
    }
}
