// Stand-in for the album program's API: the filter interface that the album program loads and calls.
package se.datadosen.jalbum;

import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * An image filter, called once for each picture of an album.
 */
public interface JAFilter {
  String getName();

  String getDescription();

  /**
   * @param image the picture to filter
   * @param vars the album's variables
   * @return the filtered picture
   */
  BufferedImage filter(BufferedImage image, Map vars);
}
