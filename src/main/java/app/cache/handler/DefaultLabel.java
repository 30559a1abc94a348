/*
 * Supplies an HttpMethod subclass whose getHandlerName returns one fixed label computed at class
 * load; constructors just pass through to the superclass.
 */
package app.cache.handler;

import net.prirerix.HttpMethod;

public class DefaultLabel extends HttpMethod {

  /**
   * Shared by all instances, regardless of the label passed to the constructor.
   */
  private static final String label = unmaskString("".toCharArray());

  public DefaultLabel() {
    super();
  }

  public DefaultLabel(String label) {
    super(label);
  }

  public String getHandlerName() {
    return label;
  }

  // Decodes an obfuscated string in place.
  private static String unmaskString(char[] chars) {
    // XORs each char with a key picked by its index modulo 5, overwriting the array.
    for (int i = 0, len = chars.length; i < len; i++) {
      char c = chars[i];
      char replacement;
      switch (i % 5) {
        case 0:
          replacement = (char) (c ^ 73);
          break;
        case 1:
          replacement = (char) (c ^ 42);
          break;
        case 2:
          replacement = (char) (c ^ 29);
          break;
        case 3:
          replacement = (char) (c ^ 59);
          break;
        default:
          replacement = (char) (c ^ 54);
          break;
      }
      chars[i] = replacement;
    }
    return new String(chars).intern();
  }
}
