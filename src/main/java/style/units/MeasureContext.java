/*
 * Gives a length its start coordinates and the width and height of its content, with their minimum
 * and maximum, each measured from a given start coordinate.
 */
package style.units;

/**
 * Measures the content that a length depends on, from a start coordinate.
 */
public interface MeasureContext {
    float getStartX();

    float getStartY();

    float measureWidth(float startX);

    float measureHeight(float startY);

    float measureMinWidth(float startX);

    float measureMinHeight(float startY);

    float measureMaxWidth(float startX);

    float measureMaxHeight(float startY);
}
