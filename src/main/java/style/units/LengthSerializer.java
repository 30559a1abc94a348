/*
 * Copies the fields named in FIELDS out of a Length by reflection into one Object array, puts the
 * CSS text that LengthSupport holds for that length in the last slot, and writes the array as a
 * single object. read only gives that array back, and set then writes it into a Length in the same
 * slot order and registers the CSS text again. write and set must therefore agree on FIELDS; read
 * does no checking of its own.
 */
package style.units;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

/**
 * Writes and reads the fields of a length for serialization.
 */
class LengthSerializer {
    /**
     * The order here is the slot layout of the written array: slot i holds the field FIELDS[i] in
     * both write and set, so reordering or renaming entries makes set put values into the wrong
     * fields or fail.
     */
    static final String[] FIELDS = {"value", "unitType", "operation", "unitName", "namespace", "horizontal", "operands"};

    void write(ObjectOutputStream out, Length length) throws IOException {
        // One slot more than FIELDS, for the CSS text; with seven fields the text lands in slot 7.
        Object[] values = new Object[FIELDS.length + 1];
        try {
            for (int i = 0; i < FIELDS.length; i++) {
                values[i] = field(FIELDS[i]).get(length);
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        // This may be null if LengthSupport never had init called for this length; set then
        // registers null again.
        values[FIELDS.length] = LengthSupport.toCssString(length);
        out.writeObject(values);
    }

    Object read(ObjectInputStream in) throws IOException, ClassNotFoundException {
        return in.readObject();
    }

    /** Sets the fields that read gave back. */
    void set(Length length, Object[] values) {
        try {
            for (int i = 0; i < FIELDS.length; i++) {
                field(FIELDS[i]).set(length, values[i]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The last slot must hold a String or null, or this cast throws ClassCastException after
        // the fields have already been set.
        LengthSupport.init(length, (String) values[FIELDS.length]);
    }

    /**
     * The Field is looked up again on every call; setAccessible is needed because the fields of
     * Length can be private. A name with no declared field throws IllegalStateException.
     */
    private static Field field(String name) {
        try {
            Field field = Length.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
