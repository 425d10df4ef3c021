/*
 * Runs XBorderFilter through PropertySettingFilterWrapper with String-valued maps from vars. Each
 * test checks picture sizes, chosen pixels, messages on System.err and the bean's properties.
 * Inputs are black pictures, so any other pixel came from the filter. Later calls within a test
 * wrap a fresh XBorderFilter, so each call starts from the bean's defaults plus only its own
 * settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs XBorderFilter as the album program does: wrapped, with its settings given as Strings.
 */
public class XBorderFilterTest {
  @Rule
  public TemporaryFolder folder=new TemporaryFolder();

  /**
   * JUnit 4 builds a new test object for each test method, so this wrapper is never shared between
   * tests.
   */
  private final PropertySettingFilterWrapper filter=new PropertySettingFilterWrapper(new XBorderFilter());

  /** settings: name, value, name, value, ... */
  private Map vars(String... settings) {
    // An odd number of arguments makes settings[i+1] throw ArrayIndexOutOfBoundsException, and a
    // repeated name keeps its last value.
    Map vars=new HashMap();
    for (int i=0; i<settings.length; i+=2) {
      vars.put(settings[i], settings[i+1]);
    }
    return vars;
  }

  /** a black picture */
  private BufferedImage picture(int w, int h) {
    return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
  }

  private Color at(BufferedImage image, int x, int y) {
    // Color(int) makes the colour opaque, so the result can equal constants such as Color.black.
    return new Color(image.getRGB(x, y));
  }

  @Test
  public void bordersColourTheEdgeOfThePicture() {
    BufferedImage result=filter.filter(picture(40, 30), vars("boWidth", "3", "boCol", "red", "boTrans", "50"));
    assertEquals(40, result.getWidth());
    assertEquals(30, result.getHeight());
    // half transparent red over the black picture
    assertEquals(128, at(result, 1, 15).getRed(), 2);
    assertEquals(0, at(result, 1, 15).getBlue());
    assertEquals(Color.black, at(result, 20, 15));

    // With two blended colours, the first one listed is expected at the outer edge (x=0) and the
    // second further in (x=6).
    BufferedImage blended=new PropertySettingFilterWrapper(new XBorderFilter()).filter(picture(40, 30),
      vars("boWidth", "8", "boCol", "red,blue", "boTrans", "0", "boBlend", "true"));
    Color outer=at(blended, 0, 15);
    Color inner=at(blended, 6, 15);
    assertTrue(outer.getRed()>outer.getBlue());
    assertTrue(inner.getBlue()>inner.getRed());
  }

  @Test
  public void framesEnlargeTheCanvasAndClipRoundsThePicture() {
    BufferedImage result=filter.filter(picture(40, 30), vars("frWidth", "3,2", "frWidthN", "1", "frCol", "red"));
    // Frame widths add up on each side, 3+2=5, except the top, where frWidthN replaces the first
    // width, 1+2=3; so the picture's corner lands at (5,3).
    assertEquals(40+5+5, result.getWidth());
    assertEquals(30+3+5, result.getHeight());
    assertEquals(Color.black, at(result, 5, 3));
    assertTrue(at(result, 4, 3).getRed()>250 && at(result, 4, 3).getGreen()<5);
    assertTrue(at(result, 5, 2).getRed()>250 && at(result, 5, 2).getGreen()<5);

    BufferedImage clipped=new PropertySettingFilterWrapper(new XBorderFilter()).filter(picture(40, 30),
      vars("frWidth", "4", "frCol", "red", "clip", "16"));
    // (4,4) is the picture's corner inside the 4-pixel frame, where rounding with radius 16 lets
    // frame red show; the centre (20+4,15+4) stays black.
    assertTrue(at(clipped, 4, 4).getRed()>100);
    assertEquals(Color.black, at(clipped, 24, 19));
  }

  @Test
  public void dropShadowPutsThePictureOnTheLeadingSide() {
    Map settings=vars("shWidth", "8", "shExX", "2", "shExY", "2", "shCol", "red", "shTrans", "0", "bgCol", "white");
    BufferedImage result=filter.filter(picture(40, 30), settings);
    // 2 pixels of extent on the leading side and 8 of shadow on the far side give 2+40+8=50 and
    // 2+30+8=40, with the picture at (2,2).
    assertEquals(50, result.getWidth());
    assertEquals(40, result.getHeight());
    assertEquals(Color.black, at(result, 2, 2));
    // The picture ends at x=41, so (45,20) must be shadow and (0,20) must be white background.
    Color shadow=at(result, 45, 20);
    assertTrue(shadow.getRed()>shadow.getGreen()+50);
    assertTrue(at(result, 0, 20).getGreen()>200);

    // The second picture of a run gets the same shadow as the first.
    settings.put("shDir", "SW");
    PropertySettingFilterWrapper west=new PropertySettingFilterWrapper(new XBorderFilter());
    // Both calls on one wrapper must agree: with the shadow to the west, the picture moves right
    // to x=8 and the column at x=7 is shadow.
    for (int run=0; run<2; run++) {
      result=west.filter(picture(40, 30), settings);
      assertEquals(50, result.getWidth());
      assertEquals(Color.black, at(result, 8, 2));
      assertTrue(at(result, 7, 2).getRed()>200);
    }
  }

  @Test
  public void backgroundFillsAndTilesWhatNothingCovers() throws Exception {
    BufferedImage result=filter.filter(picture(10, 10), vars("frWidth", "20", "frTrans", "100", "bgCol", "lime"));
    // Colors maps lime, not green, to 00ff00, which equals Color.green; the fully transparent
    // frame lets the background show at the corner.
    assertEquals(Color.green, at(result, 0, 0));

    BufferedImage tile=new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    for (int x=0; x<10; x++) {
      for (int y=0; y<10; y++) {
        tile.setRGB(x, y, x<5 && y<5 ? 0x00ff00 : 0x0000ff);
      }
    }
    File tileFile=folder.newFile("tile.png");
    ImageIO.write(tile, "png", tileFile);
    BufferedImage tiled=new PropertySettingFilterWrapper(new XBorderFilter()).filter(picture(10, 10),
      vars("frWidth", "20", "frTrans", "100", "bgFile", tileFile.getPath(), "bgXOffset", "5", "bgYOffset", "5"));
    // The offset moves the tile's origin to (5,5). So (0,0) maps to tile pixel (5,5), blue;
    // (45,15) maps to (0,0), green; and (44,49) maps to (9,4), blue.
    assertEquals(Color.blue, at(tiled, 0, 0));
    assertEquals(Color.green, at(tiled, 5, 5));
    assertEquals(Color.green, at(tiled, 45, 15));
    assertEquals(Color.blue, at(tiled, 44, 49));
  }

  @Test
  public void unreadableBackgroundFileFallsBackToTheColour() throws Exception {
    BufferedImage result=filter.filter(picture(10, 10),
      vars("frWidth", "20", "frTrans", "100", "bgFile", new File(folder.getRoot(), "none.png").getPath(), "bgCol", "#ff0000"));
    assertEquals(Color.red, at(result, 0, 0));

    // An empty file, which no ImageIO reader recognises.
    File notAPicture=folder.newFile("notes.txt");
    result=new PropertySettingFilterWrapper(new XBorderFilter()).filter(picture(10, 10),
      vars("frWidth", "20", "frTrans", "100", "bgFile", notAPicture.getPath(), "bgCol", "#ff0000"));
    assertEquals(Color.red, at(result, 0, 0));
  }

  @Test
  public void wrapperBindsTheVariablesAndReportsWhatItCannot() {
    assertTrue(filter.getName().endsWith(" (wrapped)"));
    // Captures what the wrapper prints; finally puts System.err back even if filter throws.
    PrintStream err=System.err;
    ByteArrayOutputStream printed=new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    BufferedImage result;
    try {
      // boMargin "abc" can't be converted and albumTitle matches no property, yet a picture is
      // still expected, along with a message that names boMargin.
      result=filter.filter(picture(40, 30), vars("boMargin", "abc", "albumTitle", "Summer"));
    } finally {
      System.setErr(err);
    }
    assertNotNull(result);
    assertTrue(printed.toString(), printed.toString().contains("boMargin"));

    XBorderFilter bean=new XBorderFilter();
    new PropertySettingFilterWrapper(bean).filter(picture(4, 4), vars("boMargin", "3", "boBlend", "true", "albumTitle", "Summer"));
    assertEquals(3, bean.getBoMargin());
    assertTrue(bean.getBoBlend());
  }

  @Test
  public void shadowDirectionAndDropAcceptTheirSpellings() {
    XBorderFilter bean=new XBorderFilter();
    // Input and expected pairs: case and underscores don't matter. "up" expects SOUTH_EAST, which
    // SE had just set, so a kept value and a default look alike here.
    String[] directions={"SW", "SOUTH_WEST", "sw", "SOUTH_WEST", "SouthWest", "SOUTH_WEST",
      "nw", "NORTH_WEST", "NORTHWEST", "NORTH_WEST", "North_West", "NORTH_WEST",
      "NE", "NORTH_EAST", "northeast", "NORTH_EAST", "north_east", "NORTH_EAST",
      "SE", "SOUTH_EAST", "up", "SOUTH_EAST"};
    for (int i=0; i<directions.length; i+=2) {
      bean.setShDir(directions[i]);
      assertEquals(directions[i], directions[i+1], bean.getShDir());
    }
    assertEquals("NORM", bean.getShDrop());
    String[] drops={"hard", "HARD", "Norm", "NORM", "SOFT", "SOFT", "steep", "SOFT"};
    for (int i=0; i<drops.length; i+=2) {
      bean.setShDrop(drops[i]);
      assertEquals(drops[i], drops[i+1], bean.getShDrop());
    }
  }
}
