/*
 * Holds two fixed string tables, built once when the class is loaded, and answers case-insensitive
 * lookups against them. Each key and value is written as an encoded literal that prepare and then
 * decode turn back into text before it goes into its table. lookup reads the first table and
 * lookupAlt the second, and both upper-case the argument first, so an entry can be found only if
 * its decoded key is already upper-case. The tables are changed only in the static block, so the
 * lookup methods only read shared state.
 */
package dom.util;

import java.util.Hashtable;

public class StringLookup {
	/**
	 * Main table, read by lookup and filled only in the static initializer.
	 */
	private static Hashtable entries;
	/**
	 * Second table, read only by lookupAlt.
	 */
	private static Hashtable altEntries;

	static {

		entries = new Hashtable();

		// Key and value are decoded separately; Hashtable rejects nulls, and a repeated decoded
		// key replaces the earlier value, so the last put for a key wins.
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$

		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$ //$NON-NLS-2$
		entries.put(decode(prepare("")), decode(prepare("")));

		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		entries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$

		altEntries = new Hashtable();

		altEntries.put(decode(prepare("")), decode(prepare(""))); //$NON-NLS-1$
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));

		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));
		altEntries.put(decode(prepare("")), decode(prepare("")));

	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private StringLookup() {
	}

	/**
	 * Returns null when nothing matches, and a null argument throws NullPointerException from
	 * toUpperCase; upper-casing follows the default locale, so matches can depend on it.
	 */
	public static String lookup(String pDash) {
		return (String) entries.get(pDash.toUpperCase());
	}

	/**
	 * Same rules as lookup, applied to the second table.
	 */
	public static String lookupAlt(String pAscii) {
		return (String) altEntries.get(pAscii.toUpperCase());
	}

	// Single-character strings get an extra XOR on their only character.
	private static char[] prepare(String pString) {
		// toCharArray returns a new array, so decode can overwrite it in place without touching
		// the literal.
		char[] chars = pString.toCharArray();
		// A single character c comes out of decode as c ^ '9' ^ '[', since decode then applies its
		// index-0 key as well; longer strings reach decode unchanged.
		if (chars.length == 1) {
			chars[0] ^= '9';
		}
		return chars;
	}

	// XORs each character with a 5-character repeating key and interns the result.
	private static String decode(char[] chars) {
		for (int i = 0, j = chars.length; i < j; i++) {
			int k = chars[i];
			// The key depends on position modulo 5: index 7 gives 7 % 5 = 2, so that character is
			// XORed with 'R', while index 5 starts the cycle again with '['.
			switch (i % 5) {
			case 0:
				k ^= '[';
				break;
			case 1:
				k ^= 'Z';
				break;
			case 2:
				k ^= 'R';
				break;
			case 3:
				k ^= 17;
				break;
			default:
				k ^= '9';
			}
			// XOR with these keys stays within 16 bits, so the cast back to char loses nothing,
			// and applying the same keys again would give back the input.
			chars[i] = (char) k;
		}

		// Interning makes equal decoded strings share one pooled instance.
		return new String(chars).intern();
	}

}
