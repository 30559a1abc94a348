/*
 * Keeps two static maps: the CSS text of each Length, in a synchronized WeakHashMap so that an
 * entry can go once its length is no longer otherwise reachable, and the serializer registered for
 * each class. writeFields, readStream and readFields all forward to the serializer registered for
 * Length.class, so registerClass(Length.class, ...) must run before any of them; otherwise
 * delegate() returns null and they throw NullPointerException.
 */
package style.units;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The CSS text that each length was made from, and the serialization delegates by class.
 */
final class LengthSupport {
    static int mode;

    private static final Map DELEGATES = new HashMap();
    private static final Map CSS_TEXT = Collections.synchronizedMap(new WeakHashMap());

    private LengthSupport() {
    }

    static void registerClass(Class type, LengthSerializer delegate) {
        DELEGATES.put(type, delegate);
    }

    static void init(Length length, String cssText) {
        CSS_TEXT.put(length, cssText);
    }

    static String toCssString(Length length) {
        return (String) CSS_TEXT.get(length);
    }

    /**
     * Returns the same instance it was given.
     */
    static Object resolveSerialized(Length length) {
        return length;
    }

    private static LengthSerializer delegate() {
        return (LengthSerializer) DELEGATES.get(Length.class);
    }

    static void writeFields(ObjectOutputStream out, Length length) throws IOException {
        delegate().write(out, length);
    }

    static Object readStream(ObjectInputStream in) throws IOException, ClassNotFoundException {
        return delegate().read(in);
    }

    static void readFields(Length length, Object values) {
        // values must be the Object[] that readStream returned, or this cast throws
        // ClassCastException.
        delegate().set(length, (Object[]) values);
    }
}
