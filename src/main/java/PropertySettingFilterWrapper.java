/*
 * Wraps a jAlbum filter so that each filter call first copies the vars map onto the wrapped
 * filter's properties, then passes the image to it.
 */
import java.awt.image.BufferedImage;
import java.util.Map;

import se.datadosen.jalbum.JAFilter;
import se.datadosen.util.BeanBinder;
import se.datadosen.util.BeanBinderException;

public class PropertySettingFilterWrapper implements JAFilter 
{
   /**
    * The delegate, set once by the constructor and used by every method.
    */
   JAFilter filter;
   
   public PropertySettingFilterWrapper(JAFilter wrappedFilter) 
   {
      filter = wrappedFilter;
   }
   
   public String getName() 
   {
      return filter.getName() + " (wrapped)";
   }
   
   public String getDescription() 
   {
      return filter.getDescription();
   }
   
   // Copies the map entries onto the wrapped filter's bean properties before delegating
   public BufferedImage filter(BufferedImage image, Map vars) 
   {
      try
      {
         BeanBinder.setProperties(filter,vars);
      }
      catch (BeanBinderException e)
      {
         // A binding failure is only printed, and the wrapped filter still runs with its previous
         // property values.
         e.printStackTrace(System.err);
      }
      return filter.filter(image,vars);
   }
}
