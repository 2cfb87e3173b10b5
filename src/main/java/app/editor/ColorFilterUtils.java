/*
 * Builds a hue-rotation colour matrix and either wraps it in a ColorFilter or concatenates it onto
 * a caller's ColorMatrix.
 */
package app.editor;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public abstract class ColorFilterUtils {
  public static ColorFilter createHueRotateFilter(float degrees) {
    ColorMatrix matrix = new ColorMatrix();
    applyHueRotate(matrix, degrees);
    return new ColorMatrixColorFilter(matrix);
  }

  public static void applyHueRotate(ColorMatrix matrix, float degrees) {
    // Clamps the angle to [-360, 360] and converts it to radians: 90 gives about 1.571, and 400 is
    // clamped to 360, giving about 6.283.
    degrees = clamp(degrees, 360.0F) / 180.0F * 3.1415927F;
    // A zero angle returns early and leaves the matrix unchanged, while 360 still applies a
    // near-identity rotation.
    if (degrees == 0.0F) {
      return;
    }
    float cosVal = (float) Math.cos(degrees);
    float sinVal = (float) Math.sin(degrees);
    // With cos 1 and sin 0 these weights cancel out, leaving the identity matrix.
    float lumR = 0.213F;
    float lumG = 0.715F;
    float lumB = 0.072F;
    float[] mat =
        new float[] {
          lumR + cosVal * (1.0F - lumR) + sinVal * (-lumR),
          lumG + cosVal * (-lumG) + sinVal * (-lumG),
          lumB + cosVal * (-lumB) + sinVal * (1.0F - lumB),
          0.0F,
          0.0F,
          lumR + cosVal * (-lumR) + sinVal * 0.143F,
          lumG + cosVal * (1.0F - lumG) + sinVal * 0.14F,
          lumB + cosVal * (-lumB) + sinVal * -0.283F,
          0.0F,
          0.0F,
          lumR + cosVal * (-lumR) + sinVal * (-(1.0F - lumR)),
          lumG + cosVal * (-lumG) + sinVal * lumG,
          lumB + cosVal * (1.0F - lumB) + sinVal * lumB,
          0.0F,
          0.0F,
          0.0F,
          0.0F,
          0.0F,
          1.0F,
          0.0F,
          0.0F,
          0.0F,
          0.0F,
          0.0F,
          1.0F
        };
    // postConcat applies the rotation after whatever transform the matrix already holds.
    matrix.postConcat(new ColorMatrix(mat));
  }

  protected static float clamp(float value, float max) {
    return Math.min(max, Math.max(-max, value));
  }
}
