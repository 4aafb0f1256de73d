/*
 * Holds the MLKitImageUtils logger and one shared ImageUtils instance.
 */
package app.vision;

import gms.GmsLogger;

public final class ImageUtils {
  public static final GmsLogger logger =
      new GmsLogger("MLKitImageUtils", 4, "");

  public static final ImageUtils INSTANCE = new ImageUtils();
}
