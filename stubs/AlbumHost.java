// Stand-in for the album program: runs the filters on image files as the album program would.
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Usage: java AlbumHost outputFolder (imageFile | name=value)...
 */
public class AlbumHost {
  public static void main(String[] args) throws Exception {
    File out=new File(args[0]);
    Map vars=new HashMap();
    for (int i=1; i<args.length; i++) {
      int eq=args[i].indexOf('=');
      if (eq>=0) {
        vars.put(args[i].substring(0, eq), args[i].substring(eq+1));
      }
    }
    PropertySettingFilterWrapper filter=new PropertySettingFilterWrapper(new XBorderFilter());
    System.out.println(filter.getName());
    out.mkdirs();
    for (int i=1; i<args.length; i++) {
      if (args[i].indexOf('=')>=0) {
        continue;
      }
      File in=new File(args[i]);
      BufferedImage result=filter.filter(ImageIO.read(in), vars);
      String name=in.getName();
      ImageIO.write(result, name.substring(name.lastIndexOf('.')+1), new File(out, name));
      System.out.println(new File(out, name));
    }
  }
}
