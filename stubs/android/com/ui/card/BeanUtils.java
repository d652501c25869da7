/*
 * Stand-in for the camera helpers of the ID-card OCR SDK (com.ui.card), which no registry serves:
 * round button images, setting a field by reflection, and the largest preview size.
 */
package com.ui.card;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;

import java.lang.reflect.Field;

public class BeanUtils {

    /** A w x h image holding a disc of the colour, kept the given margin inside the edges. */
    public static Bitmap getCircleBitmap(int w, int h, int margin, int argbColor) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(argbColor);
        new Canvas(bitmap).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - margin, paint);
        return bitmap;
    }

    /**
     * Sets the named field, private or inherited, on the target. A field that is not there or
     * cannot be set is left alone.
     */
    public static void setFieldValue(Object target, String fieldName, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return;
            }
        }
    }

    public static Camera.Size getSizeForPreSize(Camera.Parameters parameters) {
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        return largest;
    }
}
