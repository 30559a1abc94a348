/*
 * Describes a length as a tree: leaves carry a value and a unit code, and inner nodes carry an
 * arithmetic operation over exactly two operands. Each constructor fixes the unit code once,
 * either as given or from a unit name through computeUnitType, which can also set the namespace
 * that the named-key units read. resolve walks the tree against a LayoutContext, an optional
 * MeasureContext and a reference value, and hands custom units to the registered resolvers. The
 * static tables and shared constants are built in textual order during class initialisation, and
 * serialization goes through LengthSupport.
 */
package style.units;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An immutable length: either a value in a single unit, or an arithmetic
 * operation over two operand lengths. Units are given either as a unit code
 * or as a unit name that is looked up when the length is created.
 */
public final class Length implements Serializable
{
    /**
     * A single value described by the unit.
     */
    public static final int OP_VALUE = 100;

    /**
     * Summing operation.
     */
    public static final int OP_ADD = 101;

    /**
     * Difference operation - operand[0] - operand[1]
     */
    public static final int OP_SUBTRACT = 102;

    /**
     * Multiplying operation.
     */
    public static final int OP_MULTIPLY = 103;

    /**
     * Division operation operand[0] / operand[1]
     */
    public static final int OP_DIVIDE = 104;

    /**
     * 'Minimum of the two operands' operation.
     */
    public static final int OP_MIN = 105;

    /**
     * 'Maximum of the two operands' operation.
     */
    public static final int OP_MAX = 106;

    /**
     * 'Average of the two operands' operation.
     */
    public static final int OP_AVERAGE = 107;
    /**
     * Specifying a size by providing an explicit number.
     */
    public static final int UNIT_NUMBER = 0x0;

    /**
     * Specifying a size as a multiple of the parent's horizontal size.
     */
    public static final int UNIT_PARENT_WIDTH = 0x1;

    /**
     * Specifying a size as a multiple of the parent's vertical size.
     */
    public static final int UNIT_PARENT_HEIGHT = 0x2;

    /**
     * A physical unit, converted through the display resolution.
     */
    public static final int UNIT_INCH = 0x3;

    /**
     * A physical unit, converted through the display resolution.
     */
    public static final int UNIT_CM = 0x4;

    /**
     * A physical unit, converted through the display resolution.
     */
    public static final int UNIT_MM = 0x5;

    /**
     * Specifying a size as a percentage of the reference value passed to
     * {@link #resolve}.
     */
    public static final int UNIT_PERCENT = 0x6;

    /**
     * Specifying a size in points, converted through the display resolution.
     */
    public static final int UNIT_PT = 0x7;

    /**
     * Specifying a size as a percentage of the font's em size.
     */
    public static final int UNIT_FONT_EM = 0x8;

    /**
     * Specifying a size as a percentage of the font's ex size.
     *
     * @see #UNIT_FONT_EM
     */
    public static final int UNIT_FONT_EX = 0x9;

    /**
     * Specifies a size computed from values looked up in the layout
     * context's resources.
     */
    public static final int UNIT_RESOURCE = 0xC;

    /**
     * Specifies a size measured from the content.
     */
    public static final int UNIT_CONTENT_WIDTH = 0xD;

    /**
     * Specifies a size measured from the content.
     */
    public static final int UNIT_CONTENT_HEIGHT = 0xE;

    /**
     * Specifies a size measured from the content.
     */
    public static final int UNIT_CONTENT_MIN = 0xF;

    /**
     * Specifies a size resolved through the default length.
     */
    public static final int UNIT_VIEWPORT = 0x10;

    /**
     * A unit which looks up the size under a namespaced key.
     */
    public static final int UNIT_NAMED_KEY_0 = 0x12;

    /**
     * A unit which looks up the size under a namespaced key.
     */
    public static final int UNIT_NAMED_KEY_1 = 0x13;

    /**
     * A unit which looks up the size under a namespaced key.
     */
    public static final int UNIT_NAMED_KEY_2 = 0x14;

    /**
     * A unit which looks up the size under a namespaced key.
     */
    public static final int UNIT_NAMED_KEY_3 = 0x15;

    /**
     * A unit which looks up the size under a namespaced key.
     */
    public static final int UNIT_NAMED_KEY_4 = 0x16;

    /**
     * A unit which looks up the size under a namespaced key.
     */
    public static final int UNIT_NAMED_KEY_5 = 0x17;

    /**
     * A unit which looks up the size under a namespaced key, offset by the
     * horizontal offset of the layout context.
     */
    public static final int UNIT_NAMED_KEY_6 = 0x18;

    /**
     * A unit which looks up the size under a namespaced key, offset by the
     * vertical offset of the layout context.
     */
    public static final int UNIT_NAMED_KEY_7 = 0x19;

    /**
     * Specifies a measure resolved by a registered custom resolver.
     */
    public static final int UNIT_CUSTOM = 0x1A;

    /**
     * Specifies a 'default' unit, resolved relative to the default font size.
     */
    public static final int UNIT_DEFAULT = 0x1B;
    /**
     * No resolve case handles this code, so resolving such a length with a non-null layout context
     * throws.
     */
    private static final int UNIT_NONE = -0x1;
    /**
     * Read by computeUnitType, which runs for every constructor call that passes a unit name.
     */
    private static final HashMap<String, Integer> UNIT_BY_NAME;
    /**
     * Guarded by the class lock in the three static resolver methods; resolveCustom iterates a
     * copied array, so registering during a resolve does not disturb it.
     */
    private static final ArrayList<CustomResolver> CUSTOM_RESOLVERS;

    /**
     * Message texts and names used across the class, indexed by position. It is declared before
     * every static block and constant because Java runs static initialisers in textual order, and
     * the code below reads these entries.
     */
    private static final String[] DECODED_STRINGS =
    {
        decodeString(encodeToChars("")), // 0
        decodeString(encodeToChars("")), // 1
        decodeString(encodeToChars("")), // 2
        decodeString(encodeToChars("")), // 3
        decodeString(encodeToChars("")), // 4
        decodeString(encodeToChars("")), // 5
        decodeString(encodeToChars("")), // 6
        decodeString(encodeToChars("")), // 7
        decodeString(encodeToChars("")), // 8
        decodeString(encodeToChars("")), // 9
        decodeString(encodeToChars("")), // 10
        decodeString(encodeToChars("")), // 11
        decodeString(encodeToChars("")), // 12
        decodeString(encodeToChars("")), // 13
        decodeString(encodeToChars("")), // 14
        decodeString(encodeToChars("")), // 15
        decodeString(encodeToChars("")), // 16
        decodeString(encodeToChars("")), // 17
        decodeString(encodeToChars("")), // 18
        decodeString(encodeToChars("")), // 19
        decodeString(encodeToChars("")), // 20
        decodeString(encodeToChars("")), // 21
        decodeString(encodeToChars("")), // 22
        decodeString(encodeToChars("")), // 23
        decodeString(encodeToChars("")), // 24
        decodeString(encodeToChars("")), // 25
        decodeString(encodeToChars("")), // 26
        decodeString(encodeToChars("")), // 27
        decodeString(encodeToChars("")), // 28
        decodeString(encodeToChars("")), // 29
        decodeString(encodeToChars("")), // 30
        decodeString(encodeToChars("")), // 31
        decodeString(encodeToChars("")), // 32
    };

    static
    {
        UNIT_BY_NAME = new HashMap<String, Integer>(32);
        CUSTOM_RESOLVERS = new ArrayList<CustomResolver>();

        // Maps each recognised unit name to its code; computeUnitType tries this table before the
        // orientation-dependent names and the custom resolvers.
        UNIT_BY_NAME.put(DECODED_STRINGS[3], new Integer(UNIT_NUMBER));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_PARENT_WIDTH));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_PARENT_HEIGHT));
        UNIT_BY_NAME.put("", new Integer(UNIT_PERCENT));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_CM));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_MM));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_FONT_EM));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_FONT_EX));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_RESOURCE));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_INCH));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_PT));

        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_CONTENT_WIDTH));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_CONTENT_WIDTH));
        UNIT_BY_NAME.put("", new Integer(UNIT_CONTENT_HEIGHT));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_CONTENT_HEIGHT));

        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_CONTENT_MIN));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_CONTENT_MIN));
        UNIT_BY_NAME.put(decodeString(encodeToChars("")), new Integer(UNIT_VIEWPORT));

        UNIT_BY_NAME.put(DECODED_STRINGS[27], new Integer(UNIT_DEFAULT));    
    }


    /**
     * A zero number length.
     */
    static final Length ZERO = new Length(0, null, UNIT_NUMBER, true, OP_VALUE, null, null, DECODED_STRINGS[26]);

    /**
     * A vertical zero percent. Like every constant here it passes a null unit name, so the unit
     * code given is kept and no lookup runs during class initialisation.
     */
    static final Length AUTO_PERCENT = new Length(0, null, UNIT_PERCENT, false, OP_VALUE, null, null, DECODED_STRINGS[30]);

    static final Length FULL_PERCENT_HORIZONTAL = new Length(0, null, UNIT_PERCENT, true, OP_VALUE, null, null, DECODED_STRINGS[32]);

    static final Length FULL_PERCENT_VERTICAL_ALT = new Length(0, null, UNIT_PERCENT, true, OP_VALUE, null, null, DECODED_STRINGS[23]);

    /**
     * 50% of the horizontal reference.
     */
    static final Length HALF_PERCENT = new Length(50f, null, UNIT_PERCENT, true, OP_VALUE, null, null,DECODED_STRINGS[31]);

    /**
     * 100% of the horizontal reference.
     */
    static final Length FULL_PERCENT = new Length(100f, null, UNIT_PERCENT, true, OP_VALUE, null, null,DECODED_STRINGS[29]);

    static final Length FULL_PERCENT_ALT = new Length(100f, null, UNIT_PERCENT, true, OP_VALUE, null, null,DECODED_STRINGS[25]);

    /**
     * 100% of the vertical reference.
     */
    static final Length FULL_PERCENT_VERTICAL = new Length(100, null, UNIT_PERCENT, false, OP_VALUE, null, null,DECODED_STRINGS[22]);

    /**
     * Resolving it gives the default font size times the reference, e.g. 12 * 2 = 24 for a
     * reference of 2.
     */
    static final Length DEFAULT_VALUE = new Length(0, null, UNIT_DEFAULT, false, OP_VALUE, null, null,DECODED_STRINGS[27]);

    /**
     * A very large number length.
     */
    static final Length SENTINEL_LARGE = new Length(2097051f, null, UNIT_NUMBER, true, OP_VALUE, null, null,DECODED_STRINGS[24]);

    /**
     * A length whose unit type is not set.
     */
    static final Length UNSET = new Length(0, null, UNIT_NONE, false, OP_VALUE, null, null,DECODED_STRINGS[28]);
    /**
     * All instance fields are transient, so default serialization writes none of them; writeObject
     * and readObject move the data through LengthSupport instead.
     */
    private transient final float value;
    private transient final int unitType;
    private transient final int operation;
    private transient final String unitName;
    /**
     * Not final because computeUnitType, running inside the constructor, sets it for dotted unit
     * names.
     */
    private transient String namespace = null;
    private transient final boolean horizontal;
    /**
     * Null for single values; otherwise exactly two entries, left operand first.
     */
    private transient final Length[] operands;
    /**
     * Divisors indexed by unit code minus UNIT_INCH: inch 1, cm 2.54, mm 25.4, pt 72. Index 3
     * falls on UNIT_PERCENT, which never reads this array.
     */
    private static final float[] UNIT_SCALES;
    private static final long serialVersionUID = 1;

    static
    {
        UNIT_SCALES = new float[]{1f, 2.54f, 25.4f, 0f, 72f,};
    }

    /**
     * Compared with the runtime class in writeObject before any fields are written.
     */
    static Class ELEMENT_TYPE;

    static
    {
        // The component type of Length[] is Length itself, so this stores Length's class before
        // the serializer is registered for it.
        Class elementType = Length.ELEMENT_TYPE;
        if (elementType == null)
        {
            elementType = new Length[0].getClass().getComponentType();
            Length.ELEMENT_TYPE = elementType;
        }
        LengthSupport.registerClass(elementType, new LengthSerializer());
    }

    /**
     * Creates a number length with the given value.
     */
    public Length(float f)
    {
        // Passes a null unit name, so the unit code stays UNIT_NUMBER; the text built from the
        // value goes to LengthSupport.init as the last argument.
        this(f, null, UNIT_NUMBER, true, OP_VALUE, null, null, (f + DECODED_STRINGS[3]));
    }

    /**
     * Creates a length with the given value and unit code.
     */
    public Length(float f, int unit, String unitName)
    {
        // The string lands in the last slot, the one handed to LengthSupport.init, and the unit
        // name stays null, so the unit code is kept exactly as given and never looked up.
        this(f, null, unit, true, OP_VALUE, null, null, unitName);
    }

    /**
     * Only OP_VALUE works here: every other code needs two operands, none are passed, and the
     * private constructor throws. A null unit name leaves the unit as UNIT_NONE.
     */
    Length(float f, String unitName, boolean horiz, int operation,String namespace)
    {
        this(f, unitName, UNIT_NONE, horiz, operation, null, null, namespace);
    }

    Length(boolean horiz, int operation, Length c1, Length c2,String namespace)
    {
        this(0, "", UNIT_NONE, horiz, operation, c1, c2, namespace);
        // These checks also cover OP_VALUE, which the private constructor lets through without
        // operands; how many operands must be present depends on LengthSupport.mode.
        if (LengthSupport.mode == 0)
        {
            if (c1 == null || c2 == null)
            {
                throw new IllegalArgumentException(DECODED_STRINGS[2]);
            }
        }
        else if (c1 == null)
        {
            throw new IllegalArgumentException(DECODED_STRINGS[2]);
        }
    }

    private Length(float f, String unitName, int unitType, boolean horiz, int operation,Length c1, Length c2,String namespace)
    {
        // Accepts only codes 100 to 107; anything else throws with the code in the message.
        if (operation < OP_VALUE || operation > OP_AVERAGE)
        {
            throw new IllegalArgumentException(DECODED_STRINGS[0]+operation);
        }
        // The arithmetic codes 101 to 107 need both operands.
        if (operation >= OP_ADD && operation <= OP_AVERAGE)
        {
            if (c1 == null || c2 == null)
            {
                throw new IllegalArgumentException(operation+DECODED_STRINGS[1]);
            }
        }

        // value, operation and horizontal are stored before the unit name is resolved, because
        // computeUnitType and the resolvers it calls read value, unitName and horizontal.
        this.value = f;
        this.operation = operation;
        this.horizontal = horiz;

        this.unitName = unitName;
        // a unit name, when given, decides the unit type
        this.unitType = (unitName != null ? computeUnitType() : unitType);

        // Operands are kept only when both are given; an OP_VALUE length ends with null here.
        this.operands = (c1 != null && c2 != null ? new Length[]
        {
          c1, c2
          } : null);
        // Runs last, once every field holds its final value.
        LengthSupport.init(this, namespace);
    }

    /**
     * Convenience cover of {@link #resolve } which returns a rounded integer
     * value.
     */
    public final int toPixels(float reference, LayoutContext p, 
                                MeasureContext ctx)
    {
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(resolve(reference, p, ctx));
    }

    /**
     * Resolves this length.
     *
     * @param partialResolve The reference value, used for percentages.
     * @param lc The layout context; when null, 1 is returned.
     * @param ctx The measure context for content based units, may be null.
     * @return A resolved value.
     */
    public final float resolve(float partialResolve,LayoutContext lc,MeasureContext ctx)
    {
        // Checked before anything else, so compound lengths and UNSET also return 1 without a
        // layout context.
        if (lc == null)
        {
            return 1f;
        }

        // if the operation is OP_VALUE, the length is a single unit and is
        // evaluated as such.
        if (operation == OP_VALUE)
        {
            switch (unitType)
            {
                case UNIT_NUMBER:
                {
                    // Returned as stored, whatever the reference.
                    return this.value;
                }
                case UNIT_PARENT_WIDTH:
                case UNIT_PARENT_HEIGHT:
                {
                    // A plain multiple, not a percentage: value 0.5 with a parent size of 400
                    // gives 200.
                    return lc.getParentSize(this.unitType == UNIT_PARENT_WIDTH ? true : false) * this.value;
                }
                case UNIT_INCH:
                case UNIT_CM:
                case UNIT_MM:
                case UNIT_PT:
                {
                    // UNIT_INCH maps to index 0, so a centimetre divides by 2.54 and a point by
                    // 72.
                    float denominator = UNIT_SCALES[this.unitType - UNIT_INCH];                    
                    
                    // With a default resolution set, the result is relative to it: a context dpi
                    // of 192 and a default of 96 make one inch 192*1/(1*96) = 2. Without a
                    // default, one inch is the context dpi itself, e.g. 96.
                    Float f = horizontal ? DefaultsProvider.getDefaultDpiX() : DefaultsProvider.getDefaultDpiY();
                    if(f != null){
                        denominator*= f;
                    }
                    
                    // The resolution for the length's own axis is the numerator.
                    float dpi = horizontal ? lc.getDpiX() : lc.getDpiY();
                    return (dpi * this.value) / denominator;
                }
                case UNIT_PERCENT:
                {
                    // The value is in percent: 50 against a reference of 300 gives 150.
                    return this.value * partialResolve * 0.01f;
                }
                case UNIT_FONT_EM:
                case UNIT_FONT_EX:
                {
                    // Also a percentage: 150 with an em of 16 gives 24.
                    return (this.unitType == UNIT_FONT_EM ? lc.getFontEm() : lc.getFontEx()) * this.value * 0.01f;
                }
                case UNIT_RESOURCE:
                {
                    // Horizontal lengths read slots 0 and 2 under the fixed table key, vertical
                    // ones slots 1 and 3.
                    Integer result0 = ResourceLookup.getInteger(lc.getResources(), DECODED_STRINGS[20], horizontal ? 0 : 1);
                    Integer result1 = ResourceLookup.getInteger(lc.getResources(), DECODED_STRINGS[20], horizontal ? 2 : 3);

                    if (result0 != null && result1 != null)
                    {
                        // The value scales the distance from the reference to the second slot,
                        // with a negative slot clamped to 0, and the first slot is then added:
                        // 0.5*(200-100)+10 = 60. If either slot is missing the result is 0.
                        return this.value * (Math.max(0, result1.intValue()) - partialResolve) + result0.intValue();
                    }
                    return 0f;
                }
                case UNIT_CONTENT_WIDTH:
                {
                    // Content units need a measure context; without one they resolve to 0.
                    if (ctx == null)
                    {
                        return 0;
                    }

                    // Measures from the context's start coordinate on the length's own axis.
                    return horizontal ? ctx.measureWidth(ctx.getStartX()) : ctx.measureHeight(ctx.getStartY());
                }
                case UNIT_CONTENT_HEIGHT:
                {
                    if (ctx == null)
                    {
                        return 0;
                    }
                    // Calls the min measurements on the length's axis.
                    return horizontal ? ctx.measureMinWidth(ctx.getStartX()) : ctx.measureMinHeight(ctx.getStartY());
                }
                case UNIT_CONTENT_MIN:
                {
                    if (ctx == null)
                    {
                        return 0;
                    }
                    // Calls the max measurements on the length's axis.
                    return horizontal ? ctx.measureMaxWidth(ctx.getStartX()) : ctx.measureMaxHeight(ctx.getStartY());
                }
                case UNIT_VIEWPORT:
                {
                    // Resolves FULL_PERCENT through toPixels, so the result is the reference
                    // rounded to a whole number: 333.4 gives 333.
                    return DefaultsProvider.getDefaultLength().toPixels(partialResolve, lc, ctx);
                }
                case UNIT_NAMED_KEY_0:
                case UNIT_NAMED_KEY_1:
                case UNIT_NAMED_KEY_2:
                case UNIT_NAMED_KEY_3:
                case UNIT_NAMED_KEY_4: 
                case UNIT_NAMED_KEY_5: 
                case UNIT_NAMED_KEY_6: 
                case UNIT_NAMED_KEY_7:                     
                {
                    // Keys 0 to 5 read slots 0 to 5 of the namespace; keys 6 and 7 read slots 0
                    // and 1 again and add the context's x or y offset. A missing value gives 0;
                    // slot 0 holding 40 with an x offset of 15 gives 55 for key 6.
                    Integer minus = ResourceLookup.getInteger(lc.getResources(), getNamespace(), this.unitType - (this.unitType >= UNIT_NAMED_KEY_6 ? UNIT_NAMED_KEY_6 : UNIT_NAMED_KEY_0));
                    if (minus == null)
                    {
                        return 0f;
                    }
                    else if(this.unitType == UNIT_NAMED_KEY_6){
                            return lc.getOffsetX() + minus.intValue();
                    }else if(this.unitType == UNIT_NAMED_KEY_7){
                        return lc.getOffsetY() + minus.intValue();                        
                    }else{
                        return minus.intValue();
                    }
                }
                case UNIT_CUSTOM:
                {
                    // Any answer other than the unresolved marker is returned; otherwise control
                    // drops to the font-size fallback after the switch.
                    float custom = resolveCustom(partialResolve, lc, ctx);
                    if (custom != DefaultsProvider.UNRESOLVED)
                    {
                        return custom;
                    }
                    break;
                }
                case UNIT_DEFAULT:
                {
                    // Leaves the switch for the same font-size fallback.
                    break;
                }               
                default:
                {
                    // Unit codes with no case, such as UNIT_NONE or 0xA, 0xB and 0x11, throw; the
                    // message joins table entries with the code and the unit name.
                    throw new IllegalArgumentException(DECODED_STRINGS[19] + this.unitType + DECODED_STRINGS[21] + this.unitName);
                }
            }

            // default and unresolved custom units are relative to the
            // default font size
            return DefaultsProvider.getDefaultFontSize() * partialResolve;
        }

        // Both operands are resolved with the same reference and contexts, left before right, so
        // resolvers and measure contexts are called in that order.
        if (operands != null && operands.length == 2)
        {
            float f1 = operands[0].resolve(partialResolve, lc, ctx);
            float f2 = operands[1].resolve(partialResolve, lc, ctx);
            switch (operation)
            {
                case OP_ADD:
                {
                    return f1 + f2;
                }
                case OP_SUBTRACT:
                {
                    return f1 - f2;
                }
                case OP_MULTIPLY:
                {
                    return f1 * f2;
                }
                case OP_DIVIDE:
                {
                    // Float division: a zero divisor gives Infinity or NaN, not an exception.
                    return f1 / f2;
                }
                case OP_MIN:
                {
                    // If either side is NaN the comparison is false and the second operand wins;
                    // the same holds for OP_MAX.
                    return f1 < f2 ? f1 : f2;
                }
                case OP_MAX:
                {
                    return f1 > f2 ? f1 : f2;
                }
                case OP_AVERAGE:
                {
                    // The mean of both sides, e.g. 10 and 30 give 20.
                    return (f1 + f2) * 0.5f;
                }
                default:
                {
                    break;
                }
            }
        }
        throw new IllegalArgumentException(DECODED_STRINGS[18] + operation);
    }

    /**
     * Asks the registered custom resolvers, latest first, and then the
     * defaults, to resolve this value. -8.765431E07F means "not resolved".
     */
    private float resolveCustom(float partialResolve, LayoutContext lc, MeasureContext mc)
    {
        // Starting from the marker means an empty resolver list goes straight to the default.
        float f = DefaultsProvider.UNRESOLVED;
        // A copy taken under the class lock, so resolvers may be added or removed while this loop
        // runs.
        CustomResolver[] resolvers = getResolvers();
        // Walks from the newest registration backwards and returns the first answer that is not
        // the marker.
        for (int i = resolvers.length - 1; i >= 0; i--)
        {
            CustomResolver cr = resolvers[i];
            f = cr.resolve(this.value, this.unitName, horizontal, partialResolve, lc, mc);
            if (f != DefaultsProvider.UNRESOLVED)
            {
                return f;
            }
        }

        // The default always returns the marker as well, so the caller decides what an unresolved
        // unit means.
        return DefaultsProvider.resolveDefault(value, unitName, horizontal, partialResolve, lc, mc);
    }

    private int computeUnitType()
    {
        // An empty name takes the default unit type for the orientation; both defaults return
        // UNIT_NUMBER.
        if (unitName.length() == 0)
        {
            return horizontal ? DefaultsProvider.getDefaultUnitType() : DefaultsProvider.getDefaultVerticalUnitType();
        }

        // A name in the table wins over every rule below.
        Integer i = UNIT_BY_NAME.get(unitName);
        if (i != null)
        {
            return i.intValue();
        }
        else if (unitName.equals(DECODED_STRINGS[5]))
        {
            // Two names depend on orientation rather than on the table: one picks parent width or
            // height, the other em or ex.
            return horizontal ? UNIT_PARENT_WIDTH : UNIT_PARENT_HEIGHT;
        }
        else if (unitName.equals(DECODED_STRINGS[10]))
        {
            return horizontal ? UNIT_FONT_EM : UNIT_FONT_EX;
        }

        // check whether a custom resolver recognises the unit name
        if (resolveCustom(0, null, null) != DefaultsProvider.UNRESOLVED)
        {
            // The resolvers are asked with reference 0 and null contexts, so a resolver must
            // recognise its unit names without any context; any answer other than the marker makes
            // the unit custom.
            return UNIT_CUSTOM;
        }

        // a dotted unit name is a namespace followed by a key
        int pos = unitName.indexOf('.');
        // Only the first dot splits: the namespace is everything before it and the key is
        // everything after it.
        if (pos != -1)
        {
            namespace = unitName.substring(0, pos);
            // The key picks one of the eight named-key codes; a key that matches none drops
            // through to the exception below.
            String s = unitName.substring(pos + 1);

            if (s.equals(""))
            {
                return UNIT_NAMED_KEY_0;
            }
            else if (s.equals(""))
            {
                return UNIT_NAMED_KEY_1;
            }
            else if (s.equals("") || s.equals(DECODED_STRINGS[4]))
            {
                return UNIT_NAMED_KEY_2;
            }
            else if (s.equals("") || s.equals(DECODED_STRINGS[9]))
            {
                return UNIT_NAMED_KEY_3;
            }
            else if (s.equals(DECODED_STRINGS[12]))
            {
                return UNIT_NAMED_KEY_4;
            }
            else if (s.equals(DECODED_STRINGS[8]))
            {
                return UNIT_NAMED_KEY_5;
            }
            else if (s.equals(DECODED_STRINGS[7]))
            {
                return UNIT_NAMED_KEY_6;
            }
            else if (s.equals(DECODED_STRINGS[11]))
            {
                return UNIT_NAMED_KEY_7;
            }
        }

        // Every path that found no unit ends here, so an unknown name fails when the length is
        // built, not when it is resolved.
        String msg = DECODED_STRINGS[6] + unitName;
        throw new IllegalArgumentException(msg);
    }

    /**
     * Whether the unit name of this length carries a namespace.
     */
    final boolean hasNamespace()
    {
        return namespace != null;
    }

    /**
     * Whether this length, or any of its operands, carries a namespace.
     */
    final boolean anyOperandNamespaced()
    {
        // In mode 0 a compound length reports true when any operand does, checked depth first, and
        // its own namespace is not consulted. Leaves, and every length in other modes, answer from
        // their own namespace.
        int mode = LengthSupport.mode;
        boolean b = true;
        if ((mode == 0) && operands != null)
        {
            for (int i = 0; i < operands.length; i++)
            {
                b = operands[i].anyOperandNamespaced();
                if (mode != 0)
                {
                    return b;
                }
                if (mode != 0)
                {
                    return b;
                }
                if (b)
                {
                    return true;
                }
            }
            return false;
        }
        return namespace != null;
    }

    /**
     * Returns the namespace for values resolved by a namespace algorithm.
     */
    final String getNamespace()
    {
        return namespace;
    }

    final Length getOperand(int i)
    {
        // Throws for a single value, which has no operands, or for an index other than 0 or 1.
        return operands[i];
    }

    final int getOperandCount()
    {
        // In mode 0 a single value reports 0 operands.
        if (LengthSupport.mode == 0)
        {
            return operands == null ? 0 : operands.length;
        }
        else
        {
            return operands.length;
        }
    }

    /**
     * Returns the operands of this length, or null for a single value.
     */
    public final Length[] getOperands()
    {
        // Returns the internal array itself, so callers must not write to it.
        return operands;
    }

    public final int getUnitType()
    {
        return unitType;
    }

    public final String getUnitName()
    {
        return unitName;
    }

    /**
     * Returns a constant code identifying the operation of this
     * LengthFactory.
     */
    public final int getOperation()
    {
        return operation;
    }

    public final float getValue()
    {
        return value;
    }

    public final boolean isHorizontal()
    {
        return horizontal;
    }

    public final String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Joins the class name, value, unit code, unit name, operation and orientation with
        // separators from the string table.
        sb.append(getClass().getName()).append(DECODED_STRINGS[16]).append(value).append(DECODED_STRINGS[15]).append(unitType);
        sb.append(DECODED_STRINGS[14]).append(unitName).append(DECODED_STRINGS[13]).append(operation).append(DECODED_STRINGS[17]).append(horizontal);
        return sb.toString();
    }

    public final String toCssString()
    {
        return LengthSupport.toCssString(this);
    }

    public final int hashCode()
    {
        return (int) (value * 12345) + (operation >>> 5) + unitType >>> 17;
    }

    /**
     * Registers a custom resolver. Resolvers are consulted in reverse order
     * of registration.
     */
    public static final synchronized void registerResolver(CustomResolver cr)
    {
        // Null is rejected up front, so resolveCustom never meets a null entry.
        if (cr == null)
        {
            throw new NullPointerException();
        }
        // Appended last, so it is asked first.
        CUSTOM_RESOLVERS.add(cr);
    }

    public static final synchronized boolean unregisterResolver(CustomResolver s)
    {
        // Removes the first equal entry and reports whether one was found; a resolver registered
        // twice needs two calls.
        return CUSTOM_RESOLVERS.remove(s);
    }

    /**
     * Returns the resolvers currently registered, in order of registration.
     */
    public static final synchronized CustomResolver[] getResolvers()
    {
        // A copy, so callers can iterate it without holding the lock.
        CustomResolver[] cr = new CustomResolver[CUSTOM_RESOLVERS.size()];
        return (CustomResolver[]) CUSTOM_RESOLVERS.toArray(cr);
    }

    public static final int getDefaultUnitType()
    {
        return DefaultsProvider.getDefaultUnitType();
    }

    /**
     * Sets both the horizontal and vertical defaults to the given value.
     */
    public static final void setDefaults(int i)
    {
        // The int is widened to float. Both setters only ever store non-null values, so once this
        // runs physical units stay relative to these defaults.
        DefaultsProvider.setDefaultDpiX(i);
        DefaultsProvider.setDefaultDpiY(i);
    }

    private Object readResolve()
    throws ObjectStreamException
    {
        // Deserialization returns whatever LengthSupport gives for the instance it read, which may
        // be another object.
        return LengthSupport.resolveSerialized(this);
    }

    private void writeObject(ObjectOutputStream oos)
    throws IOException
    {
        // Length is final, so its runtime class is always Length; fields are written only when
        // ELEMENT_TYPE holds that class, which the static block sets when the class loads.
        Class c1 = this.getClass();
        Class c2 = ELEMENT_TYPE;
        if (LengthSupport.mode == 0)
        {
            if (c2 == null)
            {
                c2 = new Length[0].getClass().getComponentType();
                ELEMENT_TYPE = c2;
            }
        }
        else
        {
            ELEMENT_TYPE = c2;
        }
        if (c1 == c2)
        {
            LengthSupport.writeFields(oos, this);
        }

    }

    private void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException
    {
        // The field data comes only through LengthSupport's reading of the stream, never through
        // default deserialization.
        LengthSupport.readFields(this, LengthSupport.readStream(ois));
    }
    

    
    private static char[] encodeToChars(String s){
        // toCharArray gives a fresh array, so the change below never touches the argument. Only a
        // one-character string is altered, by XOR with 0x42; all others pass through unchanged.
        char[] cA = s.toCharArray();
       
        if(cA.length == 1){
            cA[0]^=0x42;
        }
        
        
        return cA;
    }
    
    private static String decodeString(char[] cA){
        // XORs each character in place with one of five keys, chosen by its position modulo 5,
        // then interns the result so that equal strings share one instance.
        for(int i=0,j = cA.length;i < j ;i++){
            switch(i%5){
                case 0:
                cA[i]^=0x4e;
                break;
                case 1:
                cA[i]^=0x0b;
                break;
                case 2:
                cA[i]^=0x0e;
                break;
                case 3:
                cA[i]^=0x75;
                break;
                default:
                cA[i]^=0x42;
            }
        }
        return new String(cA).intern();
    }
}
