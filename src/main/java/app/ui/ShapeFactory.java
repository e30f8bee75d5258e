package app.ui;

import android.graphics.drawable.GradientDrawable;

/**
 * Factory for creating GradientDrawable shapes with a fill color and corner radius.
 */
public class ShapeFactory {

    /**
     * Creates a shape drawable with a solid color and corner radius.
     *
     * @param shapeType     GradientDrawable.RECTANGLE, OVAL, etc
     * @param radius        Corner radius
     * @param fillColor     Background fill color
     * @return GradientDrawable
     */
    public static GradientDrawable createShape(int shapeType, int radius, int fillColor) {
        // Each call builds a new drawable, so a caller can change the color or radius of the
        // result without touching shapes handed to other views.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(shapeType);
        gd.setColor(fillColor);
        gd.setCornerRadius(radius);
        return gd;
    }
}
