/*
 * Makes a round avatar. A square output the size of the shorter side is filled with a circle
 * painted by a clamped bitmap shader, shifted so the source is centred. An optional white ring is
 * then stroked over the edge.
 */
package com.xd.sdklib.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class XDImageHelper {
    /**
     * Crops the centre square of the bitmap to a circle and draws a white ring of borderWidth
     * pixels along its edge. Returns a new bitmap as wide as the shorter side; null gives null.
     */
    public static Bitmap getCircularBitmapWithWhiteBorder(Bitmap bitmap, int borderWidth) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        float radius = size / 2f;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The shift is half the excess on each axis: a 200x100 bitmap gives size 100 and a shift
        // of -50, 0, cutting 50 pixels from the left and the right.
        matrix.setTranslate(-(width - size) / 2f, -(height - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(radius, radius, radius, paint);

        // A zero or negative borderWidth draws no ring, and the circle alone is returned.
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            border.setStrokeWidth(borderWidth);
            // The stroke is centred on its path, so the path runs half a width inside the edge.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        return output;
    }
}
