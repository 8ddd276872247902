package com.obtetia.mobiledata;

/** Functions for adding and stripping the "apndroid" suffix of strings. */
final class StringSuffixes{
    
	/** Appends the suffix, properly handling null inputs. */
	static String appendSuffix(final String input){
		final String extra = "apndroid";
		if (input == null){
			// A null input gives the bare suffix, so stripping it later returns "" rather than
			// null.
			return extra;
		} else {
			return input + extra;
		}
	}

	/** Removes the suffix's length from the end of the input without checking that it is there. */
	static String stripSuffix(final String input){
		final String extra = "apndroid";
		// Example: "xapndroid" gives "x". Input shorter than 8 characters gives a negative end
		// index and throws, and null input throws too.
		return input.substring(0, input.length() - extra.length());
	}
}
