// Stand-in for the album program's API: copies a map's entries onto a bean's properties.
package se.datadosen.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Method;
import java.util.Map;

public class BeanBinder {
  /**
   * Calls the setter of each writable property of bean whose name is a key of vars. A String value
   * is converted to the setter's parameter type; any other value is passed as it is. Keys that
   * name no property are skipped.
   * @throws BeanBinderException naming the property whose value can't be converted or set
   */
  public static void setProperties(Object bean, Map vars) throws BeanBinderException {
    BeanInfo info;
    try {
      info=Introspector.getBeanInfo(bean.getClass());
    } catch (Exception e) {
      throw new BeanBinderException("Can't inspect "+bean.getClass().getName(), e);
    }
    PropertyDescriptor[] properties=info.getPropertyDescriptors();
    for (int i=0; i<properties.length; i++) {
      String name=properties[i].getName();
      Method setter=properties[i].getWriteMethod();
      if (setter==null || !vars.containsKey(name)) {
        continue;
      }
      Object value=vars.get(name);
      try {
        if (value instanceof String) {
          PropertyEditor editor=PropertyEditorManager.findEditor(properties[i].getPropertyType());
          editor.setAsText((String)value);
          value=editor.getValue();
        }
        setter.invoke(bean, new Object[] {value});
      } catch (Exception e) {
        throw new BeanBinderException("Can't set property "+name+" to "+vars.get(name), e);
      }
    }
  }
}
