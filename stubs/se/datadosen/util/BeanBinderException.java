// Stand-in for the album program's API: the failure of BeanBinder.setProperties.
package se.datadosen.util;

public class BeanBinderException extends Exception {
  public BeanBinderException(String message, Throwable cause) {
    super(message, cause);
  }
}
