package app.vision;

import C5.f_2;

public final class ImageUtils {
  public static final f_2 logger =
      new f_2("MLKitImageUtils", 4, "");

  /**
   * Stateless holder for the shared logger and one instance.
   */
  public static final ImageUtils INSTANCE = new ImageUtils();
}
