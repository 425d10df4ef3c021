/*
 * Adds decorative layers around an image as a JAFilter: a tiled background, a fading drop shadow,
 * concentric rounded frames outside the image, and translucent borders painted over the image's
 * own edge. The setters only store raw values. On the first filter call, interpretParams parses
 * the comma lists, loads the background tile and settles the shadow extents, and the
 * paramsInterpreted flag stops that from running again. Each filter call then has refreshCache
 * rebuild the background, shadow, frame and border images for the incoming size and record them in
 * LRU-indexed maps. filter then paints those layers and the image, with rounded corners, onto a
 * new RGB canvas enlarged by the frame and shadow extents.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;

import se.datadosen.jalbum.JAFilter;
import se.datadosen.util.Colors;

/**
 * 
 * Title:       XBorderFilter<br>
 * Description: <br>
 * <paran>This is a class for applying a border around an image. It is intended
 * to be used as a JAlbum filter. It provides a big pile of features and is highly
 * configurable through its parameters.
 * <br>
 * <br>
 * The key features are:<br>
 * <br>
 * &nbsp;&nbsp;  a) multicolored borders,<br>
 * <br>
 * &nbsp;&nbsp;  b) blended borders that fade from one color to an other one,<br>
 * <br>
 * &nbsp;&nbsp;  c) multicolored frames between the borders,<br>
 * <br>
 * &nbsp;&nbsp;  d) fading shadows, to show of the frames and borders in more visible 3D way,<br>
 * <br>
 * &nbsp;&nbsp;  e) tiled background rendering.<br>
 * </paran>
 */

public class XBorderFilter implements JAFilter {
 private final String versionString="XBorderFilter V0.94 - 2004 A.Sample";

  /**
   *Border filter
   */
  public String getName() {
    return "eXtended Border filter";
  }

  /**
   * JAFilter: providing a Description for the filter
   * @return a description of the Border filter
   */
  public String getDescription() {
    return "Add a variety of borders to images";
  }

  /**
   * Defining the border widths.
   * @param borderWidths a comma separated list of border widths
   */
  public void setBoWidth(String borderWidths) {
    // Comma-separated integers, one per border part, applied to all four sides. Only
    // interpretParams reads this, on the first filter call, so setting it later changes nothing
    // drawn.
    this.borderWidths=borderWidths;
  }
  public void setBoWidthN(String borderWidthsN) {
    // North-side list that interpretParams lays over the common list position by position, so "6"
    // with a common "4,2" gives north widths 6,2. The east, south and west setters below follow
    // the same rule.
    this.borderWidthsN=borderWidthsN;
  }
  public void setBoWidthE(String borderWidthsE) {
    this.borderWidthsE=borderWidthsE;
  }
  public void setBoWidthS(String borderWidthsS) {
    this.borderWidthsS=borderWidthsS;
  }
  public void setBoWidthW(String borderWidthsW) {
    this.borderWidthsW=borderWidthsW;
  }
  public void setBoTrans(String borderTranss) {
    // Transparency percentages per part, where 0 is opaque and 100 invisible; the last value
    // repeats for parts that have none.
    this.borderTranss=borderTranss;
  }
  public void setBoCol(String borderColors) {
    // One colour per part, each parsed with Colors.getHTMLColor; the last colour repeats for the
    // remaining parts.
    this.borderColors=borderColors;
  }
  public void setBoBlend(boolean borderBlend) {
    // When true, each border part fades from its own colour and transparency to those of the next
    // part.
    this.borderBlend=borderBlend;
  }
  public void setBoMargin(int borderMargin) {
    // Inset from the image edge where the outermost border part starts; createBorderCache reads it
    // on every filter call.
    this.borderMargin=borderMargin;
  }
  public void setBoClip(int borderClip) {
    // Corner radius for the border rings, read on every call; any positive value also halves the
    // alpha of every border ring.
    this.borderClip=borderClip;
  }
  public void setFrWidth(String frameWidths) {
    // Frame parts lie outside the image and enlarge the result; the list rules are the same as for
    // the border widths.
    this.frameWidths=frameWidths;
  }
  public void setFrWidthN(String frameWidthsN) {
    this.frameWidthsN=frameWidthsN;
  }
  public void setFrWidthE(String frameWidthsE) {
    this.frameWidthsE=frameWidthsE;
  }
  public void setFrWidthS(String frameWidthsS) {
    this.frameWidthsS=frameWidthsS;
  }
  public void setFrWidthW(String frameWidthsW) {
    this.frameWidthsW=frameWidthsW;
  }
  public void setFrTrans(String frameTranss) {
    this.frameTranss=frameTranss;
  }
  public void setFrCol(String frameColors) {
    this.frameColors=frameColors;
  }
  public void setFrBlend(boolean frameBlend) {
    this.frameBlend=frameBlend;
  }
  public void setShWidth(int shadowWidth) {
    // Fallback extent for both shadow axes, used only where shadowWidthX or shadowWidthY is still
    // -1 when interpretParams runs.
    this.shadowWidth=shadowWidth;
  }
  public void setShWidthX(int shadowWidthX) {
    // interpretParams caps and swaps the shadow extents in place, so later calls must not undo that.
    if (!paramsInterpreted) {this.shadowWidthX=shadowWidthX;}
  }
  public void setShWidthY(int shadowWidthY) {
    if (!paramsInterpreted) {this.shadowWidthY=shadowWidthY;}
  }
  public void setShExX(int shadowExcessX) {
    if (!paramsInterpreted) {this.shadowExcessX=shadowExcessX;}
  }
  public void setShExY(int shadowExcessY) {
    if (!paramsInterpreted) {this.shadowExcessY=shadowExcessY;}
  }
  public void setShCol(String color) {
    // Parsed at once, and createShadowCache reads it on every call, so unlike the colour lists a
    // later change still affects images processed afterwards.
    shadowColor=Colors.getHTMLColor(color);
  }
  public void setShTrans(int shadowTrans) {
    // Shadow transparency percent; createShadowCache turns it into the peak shadow alpha on every
    // call.
    this.shadowTrans=shadowTrans;
  }
  public void setShDir(String direction) {
    // Matching ignores case and accepts the full name, the joined name or the two-letter code; any
    // other text gives SOUTH_EAST.
    shadowDir=SOUTH_EAST;
    if (direction.equalsIgnoreCase("SOUTH_WEST")) {shadowDir=SOUTH_WEST;}
    if (direction.equalsIgnoreCase("SOUTHWEST"))  {shadowDir=SOUTH_WEST;}
    if (direction.equalsIgnoreCase("SW"))         {shadowDir=SOUTH_WEST;}
    if (direction.equalsIgnoreCase("NORTH_WEST")) {shadowDir=NORTH_WEST;}
    if (direction.equalsIgnoreCase("NORTHWEST"))  {shadowDir=NORTH_WEST;}
    if (direction.equalsIgnoreCase("NW"))         {shadowDir=NORTH_WEST;}
    if (direction.equalsIgnoreCase("NORTH_EAST")) {shadowDir=NORTH_EAST;}
    if (direction.equalsIgnoreCase("NORTHEAST"))  {shadowDir=NORTH_EAST;}
    if (direction.equalsIgnoreCase("NE"))         {shadowDir=NORTH_EAST;}
  }
  public void setShDrop(String drop) {
    // Unrecognized text falls back to SOFT, even though the field starts out as NORM.
    shadowDrop=DROP_SOFT;
    if (drop.equalsIgnoreCase("SOFT")) {shadowDrop=DROP_SOFT;}
    if (drop.equalsIgnoreCase("NORM")) {shadowDrop=DROP_NORM;}
    if (drop.equalsIgnoreCase("HARD")) {shadowDrop=DROP_HARD;}
  }
  public void setBgFile(String bgFile) {
    // Local path or URL of the tile image, read only once by interpretParams.
    this.bgFile=bgFile;
  }
  public void setBgXOffset(int bgXOffset) {
    // Shifts the tile pattern left by this many pixels; it is read on every call and is part of
    // the cache key.
    this.bgXOffset=bgXOffset;
  }
  public void setBgYOffset(int bgYOffset) {
    this.bgYOffset=bgYOffset;
  }
  public void setBgCol(String color) {
    // bgColor only paints the fallback tile that interpretParams builds when bgFile cannot be read
    // as an image, so a change after the first filter call has no effect.
    bgColor=Colors.getHTMLColor(color);
  }
  public void setClip(int clip) {
    // Arc size for the image's rounded corners and for the frame's inner hole; read on every
    // filter call.
    this.clip=clip;
  }
  public void setCacheMax(int cacheMax) {
    // Zero stops refreshCache from recording entries. The maps' initial capacity was already taken
    // from this field's starting value of 4 when the object was built.
    this.cacheMax=cacheMax;
  }
  public String getBoWidth() {
    return borderWidths;
  }
  public String getBoWidthN() {
    return borderWidthsN;
  }
  public String getBoWidthE() {
    return borderWidthsE;
  }
  public String getBoWidthS() {
    return borderWidthsS;
  }
  public String getBoWidthW() {
    return borderWidthsW;
  }
  public String getBoTrans() {
    return borderTranss;
  }
  public String getBoCol() {
    return borderColors;
  }
  public boolean getBoBlend() {
    return borderBlend;
  }
  public int getBoMargin() {
    return borderMargin;
  }
  public int getBoClip() {
    return borderClip;
  }
  public String getFrWidth() {
    return frameWidths;
  }
  public String getFrWidthN() {
    return frameWidthsN;
  }
  public String getFrWidthE() {
    return frameWidthsE;
  }
  public String getFrWidthS() {
    return frameWidthsS;
  }
  public String getFrWidthW() {
    return frameWidthsW;
  }
  public String getFrTrans() {
    return frameTranss;
  }
  public String getFrCol() {
    return frameColors;
  }
  public boolean getFrBlend() {
    return frameBlend;
  }
  public int getShWidth() {
    return shadowWidth;
  }
  /**
   * After the first filter call, this and the next getter return the capped and direction-swapped
   * horizontal and vertical extents, not the values originally set.
   */
  public int getShWidthN() {
    return shadowWidthX;
  }
  public int getShWidthE() {
    return shadowWidthY;
  }
  public int getShExX() {
    return shadowExcessX;
  }
  public int getShExY() {
    return shadowExcessY;
  }
  public String getShCol() {
    return shadowColor.toString();
  }
  public int getShTrans() {
    return shadowTrans;
  }
  public String getShDir() {
    // Returns the underscore names, which setShDir accepts back.
    if (shadowDir==SOUTH_WEST) return "SOUTH_WEST";
    if (shadowDir==NORTH_WEST) return "NORTH_WEST";
    if (shadowDir==NORTH_EAST) return "NORTH_EAST";
    return "SOUTH_EAST";
  }
  public String getShDrop() {
    if (shadowDrop==DROP_NORM) return "NORM";
    if (shadowDrop==DROP_HARD) return "HARD";
    return "SOFT";
  }
  public String getBgFile() {
    return bgFile;
  }
  public int getBgXOffset() {
    return bgXOffset;
  }
  public int getBgYOffset() {
    return bgYOffset;
  }
  public String getBgCol() {
    return bgColor.toString();
  }
  public int getClip() {
    return clip;
  }
  public int getCacheMax() {
    return cacheMax;
  }

/**
 * Add a border around an input image
 * @param image is the BufferedImage to be modfied
 * @param param is a Map( as supplied by JAlbum)
 * @return the bordered BufferedImage
 */
  public BufferedImage filter(BufferedImage image, Map param) {

// interpret the parameters on first use
    if(!paramsInterpreted) {
      // Everything parsed here stays fixed from then on: widths, colours and the background tile
      // never change for later images.
      interpretParams();
    }
    
    // All four layer images are rebuilt for this size before any drawing, because the drawing
    // below reads backgroundCache, shadowCache, frameCache and borderCache directly.
    refreshCache(image.getWidth(), image.getHeight());
    
    // The canvas grows by the frame totals on both sides plus both shadow extents. A 400x300 image
    // with 5-pixel frames, shadowWidthX 8 and shadowExcessX 2 gives 400+5+5+8+2 = 420 pixels
    // across.
    int totalW=(image.getWidth()+frameWidthSumE+frameWidthSumW+shadowWidthX+shadowExcessX);
    int totalH=(image.getHeight()+frameWidthSumN+frameWidthSumS+shadowWidthY+shadowExcessY);
    // The image sits past the west frame and the shadow excess, 5+2 = 7 in that example, so the
    // wider shadow extent shows on the east side.
    int offsetX=frameWidthSumW+shadowExcessX;
    int offsetY=frameWidthSumN+shadowExcessY;
// create the resulting image wrapper
    BufferedImage result=new BufferedImage(totalW, totalH, BufferedImage.TYPE_INT_RGB);
    Graphics2D g= result.createGraphics();
    // SrcOver lets the translucent shadow, frame and border pixels blend with what lies beneath
    // them.
    g.setComposite(AlphaComposite.SrcOver);
// put the background cache in
    g.drawRenderedImage(backgroundCache, AffineTransform.getTranslateInstance(0,0));
// put the shadow in
    if (shadowParts>0){
      // The shadow image has the full canvas size; its centre is later covered by the image and
      // frame.
      g.drawRenderedImage(shadowCache, AffineTransform.getTranslateInstance(0,0));
    }

    // The rounded clip cuts the image's corners so background and shadow show through there; a
    // clip of 0 gives square corners.
    g.setClip(new RoundRectangle2D.Double(offsetX,offsetY, image.getWidth(),image.getHeight(), clip,clip));
// put the image in
    g.drawRenderedImage(image, AffineTransform.getTranslateInstance(offsetX,offsetY));
    // The clip is reset to the whole canvas so the frame, which lies outside the image, is not cut
    // away.
    g.setClip(new Rectangle(0,0,totalW, totalH));
// put the frame in
    if (frameParts>0){
      // The frame image spans the image plus the frame totals, so shifting it by the shadow excess
      // lines its hole up with the image at offsetX, offsetY.
      g.drawRenderedImage(frameCache, AffineTransform.getTranslateInstance(shadowExcessX, shadowExcessY));
    }
// put the border in
    if (borderParts>0){
      // The border image is image-sized and lands on top of the image itself, not outside it.
      g.drawRenderedImage(borderCache, AffineTransform.getTranslateInstance(offsetX,offsetY));
    }
    return result;
  }
// some convenience functions
  int max(int a, int b){ return Math.max(a,b); }
  int min(int a, int b){ return Math.min(a,b); }
  void swap(int a, int b){int c=a; a=b; b=c;}
  /**
   * Rounds and clamps to the 0..255 channel range, so 255.6 becomes 255 and -51 becomes 0. Int
   * arguments widen to float.
   */
  int check(float a){ return min(max(Math.round(a), 0), 255); }

// Constants
  private final int SOUTH_EAST=1;
  private final int SOUTH_WEST=2;
  private final int NORTH_WEST=3;
  private final int NORTH_EAST=4;
  /**
   * Direction codes and drop codes share values (4 is both NORTH_EAST and DROP_HARD), so each is
   * only meaningful against its own field.
   */
  private final int DROP_HARD=4;
  private final int DROP_NORM=3;
  private final int DROP_SOFT=2;

// Some session identifiers
  private boolean paramsInterpreted=false;
  /**
   * Counter increased on every refreshCache call. The smallest value in lruMap marks the oldest
   * recorded entry, and paramsInterpreted above guards the one-time parsing and the shadow
   * setters.
   */
  private int lru=0;
  private int cacheMax=4;
  private int lastCacheW=0;
  private int lastCacheH=0;

// the border parameters
  private Vector borderWidth=new Vector();
  /**
   * Raw comma lists that interpretParams splits into the Vector fields beside them, with matching
   * pixel totals per side.
   */
  private String borderWidths="";
  private int borderWidthSum=0;
  private Vector borderWidthN=new Vector();
  private String borderWidthsN="";
  private int borderWidthSumN=0;
  private Vector borderWidthE=new Vector();
  private String borderWidthsE="";
  private int borderWidthSumE=0;
  private Vector borderWidthS=new Vector();
  private String borderWidthsS="";
  private int borderWidthSumS=0;
  private Vector borderWidthW=new Vector();
  private String borderWidthsW="";
  private int borderWidthSumW=0;
  private Vector borderColor=new Vector();
  private String borderColors="white";
  private Vector borderTrans=new Vector();
  /**
   * The default of 50 percent gives an alpha of 255 - 12750/100 = 128.
   */
  private String borderTranss="50";
  private int borderMargin=0;
  private boolean borderBlend=false;
  /**
   * Number of border parts actually drawn: the length of the shortest of the five width lists.
   */
  private int borderParts=0;
  private int borderClip=0;

// the frame parameters
  private Vector frameWidth=new Vector();
  private String frameWidths="";
  private int frameWidthSum=0;
  private Vector frameWidthN=new Vector();
  private String frameWidthsN="";
  private int frameWidthSumN=0;
  private Vector frameWidthE=new Vector();
  private String frameWidthsE="";
  private int frameWidthSumE=0;
  private Vector frameWidthS=new Vector();
  private String frameWidthsS="";
  private int frameWidthSumS=0;
  private Vector frameWidthW=new Vector();
  private String frameWidthsW="";
  private int frameWidthSumW=0;
  private Vector frameColor=new Vector();
  private String frameColors="white";
  private Vector frameTrans=new Vector();
  /**
   * The default of 0 percent keeps frames fully opaque.
   */
  private String frameTranss="0";
  private int frameParts=0;
  private boolean frameBlend=false;
  private int clip=0;

  /**
   * -1 means unset. interpretParams fills the X and Y extents from shadowWidth and then clamps
   * them at zero.
   */
  private int shadowWidth=-1;
  private int shadowWidthX=-1;
  private int shadowWidthY=-1;
  private int shadowExcessX=0;
  private int shadowExcessY=0;

  private String bgFile="";
  private int bgXOffset=0;
  private int bgYOffset=0;
  private Color bgColor=Color.white;
  private Color shadowColor=Color.gray;
  private int shadowTrans=0;
  private int shadowDir=SOUTH_EAST;
  private int shadowDrop=DROP_NORM;
  private int shadowParts=0;
  private int shadowClip=0;

// the cache images
  private BufferedImage backgroundFragment;
  /**
   * The layer images for the current image size are replaced on every refreshCache call, while
   * backgroundFragment above is the single tile built once from bgFile or bgColor.
   */
  private BufferedImage backgroundCache;
  private BufferedImage borderCache;
  private BufferedImage frameCache;
  private BufferedImage shadowCache;
//all the cache index maps (lowest lru=oldest)
  private HashMap lruMap=new HashMap(cacheMax);
  /**
   * lruMap maps counter to key and keyMap maps key to counter. All maps share keys of the form
   * width,height,bgXOffset,bgYOffset.
   */
  private HashMap keyMap=new HashMap(cacheMax);
  private HashMap backgroundCacheMap=new HashMap(cacheMax);
  private HashMap borderCacheMap=new HashMap(cacheMax);
  private HashMap frameCacheMap=new HashMap(cacheMax);
  private HashMap shadowCacheMap=new HashMap(cacheMax);
// the cache handler
  private void refreshCache( int lastCacheW, int lastCacheH) {
    // Bumped before storing, so the entry added in this call always has the largest counter.
    lru++;
    this.lastCacheW=lastCacheW;
    this.lastCacheH=lastCacheH;
    // The key combines the image size with the tile offsets, for example "400,300,0,0".
    String key=""+lastCacheW+","+lastCacheH+","+bgXOffset+","+bgYOffset+"";
    // The layers are always recreated before the maps are touched, so filter gets fresh images
    // even when cacheMax is 0.
    createBGCache(lastCacheW, lastCacheH);
    createShadowCache(lastCacheW, lastCacheH);
    createFrameCache(lastCacheW, lastCacheH);
    createBorderCache(lastCacheW, lastCacheH);
    // With cacheMax 0 nothing is recorded.
    if (cacheMax==0){
      return;
    }else{
// remove the oldest entrys
      if (keyMap.size()==cacheMax) {
        // When keyMap is full, the entry with the smallest counter is removed from all six maps
        // before the new one goes in. TreeSet sorts the Integer counters, so first() is the
        // oldest.
        Integer oldestKey=(Integer)(new TreeSet(lruMap.keySet())).first();
        String oldKey=(String) lruMap.get(oldestKey);
        keyMap.remove(oldKey);
        lruMap.remove(oldestKey);
        backgroundCacheMap.remove(oldKey);
        shadowCacheMap.remove(oldKey);
        frameCacheMap.remove(oldKey);
        borderCacheMap.remove(oldKey);
      }
// insert the youngest entrys
      keyMap.put(key, new Integer(lru));
      // The same key maps to the same layer images in all four maps.
      lruMap.put(new Integer(lru), key);
      backgroundCacheMap.put(key, backgroundCache);
      shadowCacheMap.put(key, shadowCache);
      frameCacheMap.put(key, frameCache);
      borderCacheMap.put(key, borderCache);
    }
  }
// the CacheConstructors
/**
 * create the background cache
 * @param imgW the image width
 * @param imgH the image height
 */
  private void createBGCache(int imgW, int imgH){
    // This is the same canvas size that filter computes, so the background fills the whole result.
    int totalW=(imgW+frameWidthSumE+frameWidthSumW+shadowWidthX+shadowExcessX);
    int totalH=(imgH+frameWidthSumN+frameWidthSumS+shadowWidthY+shadowExcessY);
// create the resulting image wrapper
    backgroundCache=new BufferedImage(totalW, totalH, BufferedImage.TYPE_INT_RGB);
    Graphics2D g= backgroundCache.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    // Src replaces pixels outright; the tiles only abut, so nothing needs blending.
    g.setComposite(AlphaComposite.Src);
// tiling over the target image
    int width=backgroundFragment.getWidth();
    int height=backgroundFragment.getHeight();
    // Tiles are laid out until the offset-adjusted extent is covered. A 250-wide canvas with a
    // 100-wide tile and bgXOffset 30 uses columns 0..2 at x = -30, 70 and 170, which reaches 270.
    for (int col=0; col<=(backgroundCache.getWidth()+bgXOffset)/width; col++){
      for (int row=0; row<=(backgroundCache.getHeight()+bgYOffset)/height; row++){
        g.drawRenderedImage(backgroundFragment, AffineTransform.getTranslateInstance(col*width-bgXOffset,row*height-bgYOffset));
      }
    }
  }
/**
 * create the shadow cache
 * @param imgW the image width
 * @param imgH the image height
 */

  private void createShadowCache(int imgW, int imgH) {
    int totalW=(imgW+frameWidthSumE+frameWidthSumW+shadowWidthX+shadowExcessX);
    int totalH=(imgH+frameWidthSumN+frameWidthSumS+shadowWidthY+shadowExcessY);
    // The number of shadow rings is the largest of the four shadow extents.
    int steps=max(shadowExcessY, max(shadowExcessX, max(shadowWidthX, shadowWidthY)));
    // The corner radius starts at clip plus the ring count, adds the common frame total when
    // corners are rounded, and drops by one per ring to a floor of zero.
    int radius=clip+steps;
    if (clip>0){
      radius+=frameWidthSum;
    }
    shadowCache=new BufferedImage(totalW, totalH, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g= shadowCache.createGraphics();
    g.setStroke(new BasicStroke(2));
    g.setComposite(AlphaComposite.Src);
    g.setColor(shadowColor);
    // Exponent of the alpha ramp. SOFT 1.5 keeps the outer rings faint for longer, HARD 2/3
    // darkens them sooner, and NORM 1.0 is linear.
    float drop=0;
    switch (shadowDrop){
      case DROP_SOFT:drop=1.5F;break;
      case DROP_NORM:drop=1.0F;break;
      case DROP_HARD:drop=2.0F/3.0F;break;
    }
    int alpha=0;
    // Peak shadow alpha from the transparency percent: 0 gives 255, 50 gives 255-127 = 128, and
    // 100 gives 0.
    int a0=check(255-(255*shadowTrans)/100 );
    int i=0;
    // Rings step inward one pixel at a time, and each ring uses the alpha computed after the
    // previous one. With steps 4, a0 255 and NORM, the ring alphas are 0, 0, 64 and 128.
    for (i=0; i<steps; i++){
      g.setColor(new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), alpha));
      g.drawRoundRect (i, i, totalW-2*i, totalH-2*i, radius, radius);
      alpha=Math.round((float)(a0*Math.pow(1f*i/steps, drop)));
      if (radius>0) {radius--;}
    }
    // The innermost outline still uses the last ring's colour; only the solid fill that covers the
    // centre gets the final alpha, 191 in that example.
    g.drawRoundRect (i, i, totalW-2*i, totalH-2*i, radius, radius);
    g.setColor(new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), alpha));
    g.fillRoundRect (i, i, totalW-2*i, totalH-2*i, radius, radius);
  }
/**
 * create the frame cache
 * @param imgW the image width
 * @param imgH the image height
 */
  private void createFrameCache(int imgW, int imgH) {
    // The frame canvas covers the image plus the frame totals but no shadow; filter offsets it by
    // the shadow excess.
    int totalW=(imgW+frameWidthSumW+frameWidthSumE);
    int totalH=(imgH+frameWidthSumN+frameWidthSumS);
    int radius=clip;
    float radiusPreciese=0F;
    float slope=0F;
    BufferedImage tempImage=new BufferedImage(totalW, totalH, BufferedImage.TYPE_INT_ARGB);
    BufferedImage result=new BufferedImage(totalW, totalH, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g=result.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,RenderingHints.VALUE_STROKE_NORMALIZE);
    // CLEAR empties the canvas to full transparency, so only the frame rings carry colour.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0F));
    g.fillRect(0,0,totalW, totalH);
    g.setStroke(new BasicStroke(2));
    g.setComposite(AlphaComposite.Src);
    // With rounded corners, the outer ring starts at clip plus the thinnest side total and shrinks
    // by slope per ring. Totals of 6 on all sides with clip 10 give radius 16 and slope 1, which
    // reaches 10 at the image edge after six rings.
    if (radius>0) {
      radius+=min(frameWidthSumN, min(frameWidthSumE, min(frameWidthSumS, frameWidthSumW)));
      slope=1f*min(frameWidthSumN, min(frameWidthSumE, min(frameWidthSumS, frameWidthSumW)))
            /max(frameWidthSumN, max(frameWidthSumE, max(frameWidthSumS, frameWidthSumW)));
      radiusPreciese=radius;
    }
    // Running inset for each side: every part starts where the previous part's widths ended.
    int mN=0;
    int mE=0;
    int mS=0;
    int mW=0;
    shadowClip=0;
    for (int part=0; part<frameParts; part++){
      int widthN=((Integer)frameWidthN.get(part)).intValue();
      int widthE=((Integer)frameWidthE.get(part)).intValue();
      int widthS=((Integer)frameWidthS.get(part)).intValue();
      int widthW=((Integer)frameWidthW.get(part)).intValue();
      // The ring count for this part is its widest side, so narrower sides advance by a fraction
      // of a pixel per ring. If all four widths are zero, nothing is drawn and no division by zero
      // occurs.
      int maxWidth=max(widthN, max(widthE, max(widthS, widthW)));
      Color a=(Color)frameColor.get(part);
      Color b=a;
      int ta=check(255-(255*((Integer)frameTrans.get(part)).intValue())/100);
      int tb=ta;
      // Blending reads the next part's colour and transparency, which is why interpretParams pads
      // both lists to frameParts+1 entries.
      if (frameBlend){
        b=(Color)frameColor.get(part+1);
        tb=check(255-(255*((Integer)frameTrans.get(part+1)).intValue())/100);
      }
      for (int i=0; i<maxWidth; i++){
        // Linear mix weighted by ring index, using integer division. With maxWidth 4 from red to
        // blue, ring 1 is (191, 0, 63).
        Color c=new Color(
          (((maxWidth-i)*a.getRed())/maxWidth)+((i*b.getRed())/maxWidth),
          (((maxWidth-i)*a.getGreen())/maxWidth)+((i*b.getGreen())/maxWidth),
          (((maxWidth-i)*a.getBlue())/maxWidth)+((i*b.getBlue())/maxWidth),
          check(((maxWidth-i)*ta)/maxWidth+(i*tb)/maxWidth));
        g.setColor(c);
        // Each ring moves inward on each side in proportion to that side's width. With widthW 4,
        // widthN 2 and maxWidth 4, ring 2 starts at mW+2, mN+1. The -1 is there because an outline
        // of width w spans w+1 pixels.
        g.drawRoundRect(mW+(i*widthW)/maxWidth,mN+(i*widthN)/maxWidth,
          totalW-mW-mE-(i*(widthW+widthE))/maxWidth-1,
          totalH-mN-mS-(i*(widthN+widthS))/maxWidth-1,
          radius,radius);
        // Only when corners are rounded: radiusPreciese accumulates the fractional slope, and
        // radius is its rounded value.
        if (radius>0) {
          radiusPreciese-=slope;
          shadowClip=radius;
          radius=Math.round(radiusPreciese);
        }
      }
      mN+=widthN;
      mE+=widthE;
      mS+=widthS;
      mW+=widthW;
    }
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0F));
    // The image area is cut back out with the same arc as the clip in filter, so the image shows
    // through the frame's hole.
    g.fillRoundRect(frameWidthSumW,frameWidthSumN,imgW,imgH,clip,clip);
    // With rounded corners, a 3x3 blur (centre 0.6, each neighbour 0.05, summing to 1) softens the
    // arcs without changing overall brightness. EDGE_NO_OP copies the outermost pixel rows and
    // columns unblurred.
    if (clip>0) {
      float[] kernelData1 = {0.05f, 0.05f, 0.05f, 0.05f, 0.6f, 0.05f, 0.05f, 0.05f,0.05f};
      Kernel kernel = new Kernel(3, 3, kernelData1);
      ConvolveOp op1 = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
      op1.filter(result, tempImage);
      result=tempImage;
    }
    frameCache=result;
  }
/**
 * create the border cache
 * @param w the image width
 * @param h the image height
 */
  private void createBorderCache(int w, int h) {
    // The border canvas is exactly the image size, since the border is painted over the image.
    borderCache=new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g=borderCache.createGraphics();
    int radius=borderClip;
    float radiusPreciese=0F;
    float slope=0F;
    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0F));
    g.fillRect(0,0,w,h);
    g.setStroke(new BasicStroke(2));
    g.setComposite(AlphaComposite.Src);
    // Same radius scheme as the frame, starting from borderClip plus the thinnest side total.
    if (radius>0) {
      radius+=min(borderWidthSumN, min(borderWidthSumE, min(borderWidthSumS, borderWidthSumW)));
      slope=1f*min(borderWidthSumN, min(borderWidthSumE, min(borderWidthSumS, borderWidthSumW)))
            /max(borderWidthSumN, max(borderWidthSumE, max(borderWidthSumS, borderWidthSumW)));
      radiusPreciese=radius;
    }
    // The outermost part starts borderMargin pixels inside the image edge on every side.
    int mN=borderMargin;
    int mE=borderMargin;
    int mS=borderMargin;
    int mW=borderMargin;
    for (int part=0; part<borderParts; part++){
      int widthN=((Integer)borderWidthN.get(part)).intValue();
      int widthE=((Integer)borderWidthE.get(part)).intValue();
      int widthS=((Integer)borderWidthS.get(part)).intValue();
      int widthW=((Integer)borderWidthW.get(part)).intValue();
      int maxWidth=max(widthN, max(widthE, max(widthS, widthW)));
      Color a=(Color)borderColor.get(part);
      Color b=a;
      int ta=check(255-(255*((Integer)borderTrans.get(part)).intValue())/100);
      int tb=ta;
      if (borderBlend){
        b=(Color)borderColor.get(part+1);
        tb=check(255-(255*((Integer)borderTrans.get(part+1)).intValue())/100);
      }
      for (int i=0; i<maxWidth; i++){
        Color c=new Color(
          check(((maxWidth-i)*a.getRed())/maxWidth+(i*b.getRed())/maxWidth),
          check(((maxWidth-i)*a.getGreen())/maxWidth+(i*b.getGreen())/maxWidth),
          check(((maxWidth-i)*a.getBlue())/maxWidth+(i*b.getBlue())/maxWidth),
          check(((maxWidth-i)*ta)/maxWidth+(i*tb)/maxWidth)
        );
        // Rounded borders draw at half the computed alpha, so 128 becomes 64.
        if (borderClip>0) {
          c=new Color(
            c.getRed(),
            c.getGreen(),
            c.getBlue(),
            check((((maxWidth-i)*ta)/maxWidth+(i*tb)/maxWidth)/2F)
          );
        }
        g.setColor(c);
        g.drawRoundRect(mW+(i*widthW)/maxWidth,mN+(i*widthN)/maxWidth,
          w-mW-mE-(i*(widthW+widthE))/maxWidth-1,
          h-mN-mS-(i*(widthN+widthS))/maxWidth-1,
          radius, radius);
        // Shrinking stops once radius is back at borderClip. A start of 13 with borderClip 8 and
        // slope 1 reaches 8 after five rings and stays there.
        if (radius>borderClip) {
          radiusPreciese-=slope;
          radius=Math.round(radiusPreciese);
        }
      }
      mN+=widthN;
      mE+=widthE;
      mS+=widthS;
      mW+=widthW;
    }
  }
/**
 * interprete the parameters
*/
  private void interpretParams(){
    // Set first, so the shadow setters are frozen and filter never parses again, even for later
    // images.
    paramsInterpreted=true;
// split and store the border widths for all four sides
    borderWidth=new Vector();
    // Tokens go straight to Integer.valueOf, so spaces or non-numeric text throw
    // NumberFormatException out of filter; an empty list gives no parts.
    StringTokenizer wt=new StringTokenizer(borderWidths, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      borderWidth.addElement(num);
      borderWidthN.addElement(num);
      borderWidthE.addElement(num);
      borderWidthS.addElement(num);
      borderWidthW.addElement(num);
      borderWidthSum+=num.intValue();
      borderWidthSumN+=num.intValue();
      borderWidthSumE+=num.intValue();
      borderWidthSumS+=num.intValue();
      borderWidthSumW+=num.intValue();
    }
// amend, overwrite or complete single border sector para in mask mode
    int i=0;
    // Overrides work by position: set returns the old width, and the sum is corrected by the
    // difference. Common 4,2 with north "6" gives north widths 6,2 and a sum of 8. A position past
    // the common list is appended and then set to itself, so it is stored but not added to the
    // sum.
    wt=new StringTokenizer(borderWidthsN, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      if (borderWidthN.size()<=i) {borderWidthN.addElement(num);}
      borderWidthSumN-=((Integer)borderWidthN.set(i++, num)).intValue()-num.intValue();
    }
    i=0;
    wt=new StringTokenizer(borderWidthsE, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      if (borderWidthE.size()<=i) {borderWidthE.addElement(num);}
      borderWidthSumE-=((Integer)borderWidthE.set(i++, num)).intValue()-num.intValue();
    }
    i=0;
    wt=new StringTokenizer(borderWidthsS, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      if (borderWidthS.size()<=i) {borderWidthS.addElement(num);}
      borderWidthSumS-=((Integer)borderWidthS.set(i++, num)).intValue()-num.intValue();
    }
    i=0;
    wt=new StringTokenizer(borderWidthsW, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      if (borderWidthW.size()<=i) {borderWidthW.addElement(num);}
      borderWidthSumW-=((Integer)borderWidthW.set(i++, num)).intValue()-num.intValue();
    }
// get the number of borders in total
    borderParts=borderWidth.size();
    borderParts=min(borderParts, borderWidthN.size());
    borderParts=min(borderParts, borderWidthE.size());
    borderParts=min(borderParts, borderWidthS.size());
    borderParts=min(borderParts, borderWidthW.size());
// split and store the border colors
    borderColor=new Vector();
    Color lastColor=Color.white;
    // Colours are padded to borderParts+1 so blending can read one entry past the last part; with
    // no colours given, white is used.
    wt=new StringTokenizer(borderColors, ",");
    while (wt.hasMoreTokens()) {
      lastColor=Colors.getHTMLColor(wt.nextToken());
      borderColor.addElement(lastColor);
    }
// fill all remaining borders with the last color
    for (i=borderColor.size(); i<borderParts+1; i++){
      borderColor.addElement(lastColor);
    }
// split and store the border alpha value´s
    borderTrans=new Vector();
    // The transparency list is padded the same way; an empty list pads with 0 percent, which is
    // fully opaque.
    wt=new StringTokenizer(borderTranss, ",");
    Integer lastAlpha=new Integer(0);
    while (wt.hasMoreTokens()) {
      lastAlpha=Integer.valueOf(wt.nextToken());
      borderTrans.addElement(lastAlpha);
    }
// fill all remaining borders with the last alpha value
    for (i=borderTrans.size(); i<borderParts+1; i++){
      borderTrans.addElement(lastAlpha);
    }
// split and store the frame widths for all four sides
    frameWidth=new Vector();
    // Frame widths, colours and transparency follow exactly the border scheme above.
    wt=new StringTokenizer(frameWidths, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      frameWidth.addElement(num);
      frameWidthN.addElement(num);
      frameWidthE.addElement(num);
      frameWidthS.addElement(num);
      frameWidthW.addElement(num);
      frameWidthSum+=num.intValue();
      frameWidthSumN+=num.intValue();
      frameWidthSumE+=num.intValue();
      frameWidthSumS+=num.intValue();
      frameWidthSumW+=num.intValue();
    }
// amend, overwrite or complete single frame sector para in mask mode
    i=0;
    wt=new StringTokenizer(frameWidthsN, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      if (frameWidthN.size()<=i) {frameWidthN.addElement(num);}
      frameWidthSumN-=((Integer)frameWidthN.set(i++, num)).intValue()-num.intValue();
    }
    i=0;
    wt=new StringTokenizer(frameWidthsE, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      if (frameWidthE.size()<=i) {frameWidthE.addElement(num);}
      frameWidthSumE-=((Integer)frameWidthE.set(i++, num)).intValue()-num.intValue();
    }
    i=0;
    wt=new StringTokenizer(frameWidthsS, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      if (frameWidthS.size()<=i) {frameWidthS.addElement(num);}
      frameWidthSumS-=((Integer)frameWidthS.set(i++, num)).intValue()-num.intValue();
    }
    i=0;
    wt=new StringTokenizer(frameWidthsW, ",");
    while (wt.hasMoreTokens()) {
      Integer num=Integer.valueOf(wt.nextToken());
      if (frameWidthW.size()<=i) {frameWidthW.addElement(num);}
      frameWidthSumW-=((Integer)frameWidthW.set(i++, num)).intValue()-num.intValue();
    }
// get the number of frames in total
    frameParts=frameWidth.size();
    frameParts=min(frameParts, frameWidthN.size());
    frameParts=min(frameParts, frameWidthE.size());
    frameParts=min(frameParts, frameWidthS.size());
    frameParts=min(frameParts, frameWidthW.size());
// split and store the frame colors
    frameColor=new Vector();
    Color frameLastColor=Color.white;
    wt=new StringTokenizer(frameColors, ",");
    while (wt.hasMoreTokens()) {
      frameLastColor=Colors.getHTMLColor(wt.nextToken());
      frameColor.addElement(frameLastColor);
    }
// fill all remaining frames with the last color
    for (i=frameColor.size(); i<frameParts+1; i++){
      frameColor.addElement(frameLastColor);
    }
// split and store the frame alpha value´s
    frameTrans=new Vector();
    wt=new StringTokenizer(frameTranss, ",");
    Integer frameLastAlpha=new Integer(0);
    while (wt.hasMoreTokens()) {
      frameLastAlpha=Integer.valueOf(wt.nextToken());
      frameTrans.addElement(frameLastAlpha);
    }
// fill all remaining frames with the last alpha value
    for (i=frameTrans.size(); i<frameParts+1; i++){
      frameTrans.addElement(frameLastAlpha);
    }

// retrieve the background fragment (file, then URL, else a plain colored tile)
    BufferedImage img=null;
    // Tries bgFile as a local file first, then as a URL, and otherwise falls back to a plain
    // 100x100 tile of bgColor.
    try{
      img=ImageIO.read(new File(bgFile));
      // ImageIO.read returns null when no reader fits; throwing sends that case down the same
      // fallback path.
      if (img==null) {throw new IOException("no image: "+bgFile);}
    } catch (IOException e) {
      try{
        // A string with no protocol makes new URL throw MalformedURLException, which is an
        // IOException, so it also ends in the coloured tile.
        img=ImageIO.read(new URL(bgFile));
        if (img==null) {throw new IOException("no image: "+bgFile);}
      } catch (IOException x) {
        img=new BufferedImage(100,100,BufferedImage.TYPE_INT_RGB);
        Graphics2D g= img.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(bgColor);
        g.fillRect(0,0,100,100);
      }
    }
    int width=img.getWidth();
    int height=img.getHeight();
    // The tile is copied into an RGB image without an alpha channel, matching the opaque
    // background canvas.
    backgroundFragment=new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g= backgroundFragment.createGraphics();
    g.setComposite(AlphaComposite.SrcOver);
    g.drawRenderedImage(img, AffineTransform.getTranslateInstance(0,0));
// verify the width values for the shadow
    if (shadowWidth!=-1) {
      // shadowWidth only fills extents still at -1, so explicitly set X or Y values take
      // precedence.
      if (shadowWidthX==-1) { shadowWidthX=shadowWidth; }
      if (shadowWidthY==-1) { shadowWidthY=shadowWidth; }
    }
    // Unset extents end up as 0, and each excess is capped at its matching width.
    shadowWidthX=max(shadowWidthX, 0);
    shadowWidthY=max(shadowWidthY, 0);
    shadowExcessX=min(shadowWidthX, shadowExcessX);
    shadowExcessY=min(shadowWidthY, shadowExcessY);
    // By default the width lies east and south of the image. SOUTH_WEST swaps X, so with width 8
    // and excess 2, 8 pixels go west and 2 east. NORTH_WEST swaps both axes and NORTH_EAST only Y.
    if (shadowDir==SOUTH_WEST) {
     int x=shadowWidthX;
     shadowWidthX=shadowExcessX;
     shadowExcessX=x;
    }
    if (shadowDir==NORTH_WEST) {
      int x=shadowWidthX;
      shadowWidthX=shadowExcessX;
      shadowExcessX=x;
      int y=shadowWidthY;
      shadowWidthY=shadowExcessY;
      shadowExcessY=y;
    }
    if (shadowDir==NORTH_EAST) {
      int y=shadowWidthY;
      shadowWidthY=shadowExcessY;
      shadowExcessY=y;
    }
    // Any positive extent turns the shadow layer on; if all are zero, shadowParts stays 0 and
    // filter skips drawing it.
    if (shadowWidthX+shadowWidthY+shadowExcessX+shadowExcessY>0) {shadowParts=1;}
  }

}
