/*
 * Maps a namespace URI and local name to a handler constructor and builds handlers for DOM
 * elements from that map. The static initializer registers thirteen handler classes, each under a
 * namespace and name decoded at class load, before any caller can reach createElement.
 * registerElement stores the public constructor whose parameter types are ctorArgTypes in a
 * two-level map keyed by namespace and then by local name. createElement reads the same map and
 * falls back to DefaultElementHandler when nothing is found. A registration failure during loading
 * is rethrown unchecked, so the class fails to initialize.
 */
package dom.factory;

import net.aldatix.DefaultElementHandler;
import net.aldatix.ElementHandler;
import net.aldatix.ParseContext;
import net.aldatix.RemoteFileException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class ElementFactory {

    /**
     * Cached constructor parameter types; the ternaries in ctorArgTypes load each one through
     * loadClass only while it is still null.
     */
    static Class contextParamClass;
    static Class elementParamClass;

    /** Parameter types of the handler constructors. */
    private static final Class[] ctorArgTypes = {
            contextParamClass == null ? (contextParamClass = loadClass(decode(unmaskChars("")))) : contextParamClass,
            elementParamClass == null ? (elementParamClass = loadClass(decode(unmaskChars("")))) : elementParamClass};

    /**
     * Holds a namespace URI mapped to a HashMap from local name to Constructor. It is written only
     * by registerElement, and put overwrites, so a later registration for the same pair wins.
     */
    private static Map elementFactories = new HashMap();

    /**
     * Cached handler classes, one for each registration in the static initializer; each is loaded
     * only if it is still null.
     */
    static Class handlerClass1;
    static Class handlerClass2;
    static Class handlerClass3;
    static Class handlerClass4;
    static Class handlerClass5;
    static Class handlerClass6;
    static Class handlerClass7;
    static Class handlerClass8;
    static Class handlerClass9;
    static Class handlerClass10;
    static Class handlerClass11;
    static Class handlerClass12;
    static Class handlerClass13;

    static  {
        // Each of the thirteen blocks below decodes a namespace and a local name, loads the
        // handler class and registers it. A later block with the same pair would replace an
        // earlier one.
        String string1;
        String string2;

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        // If loadClass yields null, registerElement returns early and nothing is registered for
        // this pair.
        if (handlerClass1 == null)
            handlerClass1 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass1);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass2 == null)
            handlerClass2 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass2);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass3 == null)
            handlerClass3 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass3);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass4 == null)
            handlerClass4 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass4);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass5 == null)
            handlerClass5 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass5);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass6 == null)
            handlerClass6 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass6);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass7 == null)
            handlerClass7 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass7);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass8 == null)
            handlerClass8 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass8);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass9 == null)
            handlerClass9 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass9);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass10 == null)
            handlerClass10 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass10);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass11 == null)
            handlerClass11 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass11);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass12 == null)
            handlerClass12 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass12);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }

        string1 = decode(unmaskChars(""));
        string2 = decode(unmaskChars(""));
        if (handlerClass13 == null)
            handlerClass13 = loadClass(decode(unmaskChars("")));
        try {
            registerElement(string1, string2, handlerClass13);
        } catch (Exception ex) {
            throw new RemoteFileException(ex);
        }
    }

    /**
     * Creates the handler registered for the element's namespace and local
     * name, or a default handler when none is registered.
     */
    public static ElementHandler createElement(ParseContext context,
                                               Element elem) {
        // The namespace URI picks the inner map and the local name picks the constructor. The URI
        // may be null for elements without a namespace, which a HashMap accepts as a key.
        Map builders4ns = (Map) elementFactories.get(elem.getNamespaceURI());
        Object builder = builders4ns;
        // When FactoryFlags.bypassLookup is set, both the default-handler shortcut and the
        // local-name lookup are skipped, and the namespace entry itself is used as the builder.
        if (!FactoryFlags.bypassLookup) {
            if (builders4ns == null)
                return new DefaultElementHandler(context, elem);
            builder = builders4ns.get(elem.getLocalName());
        }
        Constructor ctor = (Constructor) builder;

        // A missing constructor falls through to the default handler at the end.
        if (ctor != null) {
            try {
                // The argument order must match ctorArgTypes: context first, element second. Any
                // reflective failure surfaces as RemoteFileException, including an exception
                // thrown inside the handler's constructor, which arrives wrapped in
                // InvocationTargetException.
                return (ElementHandler) ctor
                        .newInstance(new Object[]{context, elem});
            } catch (Exception ex) {
                throw new RemoteFileException(ex);
            }
        }

        return new DefaultElementHandler(context, elem);
    }

    /**
     * Registers the handler class for the given namespace and local name.
     */
    public static void registerElement(String namespace, String name,
                                       Class implClazz)
            throws NoSuchMethodException, SecurityException {
        // A null class is ignored, so callers get no error for an unresolved handler.
        if (implClazz == null) {
            return;
        }
        // getConstructor finds only a public constructor with exactly these parameter types.
        // Otherwise NoSuchMethodException propagates before the map is touched, so a failed
        // registration leaves no partial entry.
        Constructor ctor = implClazz.getConstructor(ctorArgTypes);
        Map builders4ns = (Map) elementFactories.get(namespace);
        // The inner map is created on the first registration for a namespace.
        if (builders4ns == null) {
            builders4ns = new HashMap();
            elementFactories.put(namespace, builders4ns);
        }
        builders4ns.put(name, ctor);
    }

     /**
      * Returns null for an empty name instead of calling Class.forName. It turns
      * ClassNotFoundException into NoClassDefFoundError with the original as cause, so static
      * initializers can call it without a try block.
      */
     static Class loadClass(String string) {
         Class clazz;
		try {
             clazz = string.isEmpty() ? null : Class.forName(string);
         } catch (ClassNotFoundException e) {
             throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
         }
		return clazz;
    }

    /**
     * XORs the single character with 0x6d only when the input is exactly one character long. Any
     * other input is returned unchanged as the new array from toCharArray.
     */
    private static char[] unmaskChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, cycling through
     * five keys, then interns the result so equal strings share one instance. For example, index 7
     * gives 7 % 5 = 2 and uses key 24. Running the same cycle twice restores the input, since XOR
     * is its own inverse.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
