package app.cache.handler;

import net.prirerix.server.core.ActionSource;
import net.prirerix.HandlerException;
import net.prirerix.SessionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

/** Base class for file cache handlers that use {@link #isExpired()} during cache validation.
 */
public abstract class ConditionalCacheHandler extends FileCacheHandler {
  private boolean needsRevalidation = false;
  static Class logClass;
  private static final Logger log2 = LoggerFactory.getLogger(
      unmaskString(toCharsMasked("")));

  public ConditionalCacheHandler() {
    super();
  }

  public ConditionalCacheHandler(String handlerName) {
    super(handlerName);
  }

  public ConditionalCacheHandler(String handlerName, String directory) {
    super(handlerName, directory);
  }

  public ConditionalCacheHandler(String handlerName, String directory, String fileName) {
    super(handlerName, directory, fileName);
  }

  public boolean isNeedsRevalidation() {
    return needsRevalidation;
  }

  public void setNeedsRevalidation(boolean needsRevalidation) {
    this.needsRevalidation = needsRevalidation;
  }

  /** Subclasses that support expiration must implement this method.
   *
   * @return Whether or not the file associated with this handler should be expired
   */
  protected abstract boolean isExpired();

  // Sets the header when revalidation is needed and the cache has expired, removes it otherwise.
  protected void validateCache(SessionState state, ActionSource source)
      throws IOException, HandlerException {
    log2.debug(unmaskString(toCharsMasked("")));
    super.validateCache(state, source);

    boolean hasHeader = getHeader(unmaskString(toCharsMasked(""))) != null;

    if (isNeedsRevalidation() && isCached() && isExpired()) {
      if (!hasHeader) {
        setHeader(unmaskString(toCharsMasked("")), unmaskString(toCharsMasked("")));
      }
    } else if (hasHeader) {
      removeHeader(unmaskString(toCharsMasked("")));
    }
  }

  /** Returns the class with the specified name.
   *
   * @param className The class name
   * @return The class
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  private static char[] toCharsMasked(String inp) {
    char[] c = inp.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 77);
    }
    return c;
  }

  // Decodes an obfuscated string in place.
  private static String unmaskString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      char c = chars[i];
      char replacement;
      switch (i % 5) {
        case 0:
          replacement = (char) (c ^ 47);
          break;
        case 1:
          replacement = (char) (c ^ 5);
          break;
        case 2:
          replacement = (char) (c ^ 2);
          break;
        case 3:
          replacement = (char) (c ^ 84);
          break;
        default:
          replacement = (char) (c ^ 77);
          break;
      }
      chars[i] = replacement;
    }
    return new String(chars).intern();
  }
}
