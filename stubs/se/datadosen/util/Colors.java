// Stand-in for the album program's API: parses colours as HTML writes them.
package se.datadosen.util;

import java.awt.Color;

public class Colors {
  private static final String[] NAMES={
    "black", "000000", "silver", "c0c0c0", "gray", "808080", "white", "ffffff",
    "maroon", "800000", "red", "ff0000", "purple", "800080", "fuchsia", "ff00ff",
    "green", "008000", "lime", "00ff00", "olive", "808000", "yellow", "ffff00",
    "navy", "000080", "blue", "0000ff", "teal", "008080", "aqua", "00ffff"
  };

  /**
   * @param color "#rrggbb" or one of the sixteen HTML colour names, in any case
   * @return the colour
   * @throws IllegalArgumentException for any other text
   */
  public static Color getHTMLColor(String color) {
    if (color.matches("#[0-9a-fA-F]{6}")) {
      return new Color(Integer.parseInt(color.substring(1), 16));
    }
    for (int i=0; i<NAMES.length; i+=2) {
      if (NAMES[i].equalsIgnoreCase(color)) {
        return new Color(Integer.parseInt(NAMES[i+1], 16));
      }
    }
    throw new IllegalArgumentException("Not an HTML colour: "+color);
  }
}
