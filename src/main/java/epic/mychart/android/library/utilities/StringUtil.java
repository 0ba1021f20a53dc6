package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utilities for string manipulation.
 */
public final class StringUtil {
    /**
     * BidiFormatter class reference
     */
    private static BidiFormatter _bidi;

    private StringUtil() {
    }

    /**
     * Wrapper for checking if a {@link String} or {@link CharSequence} is either null or empty.
     *
     * @param fieldValue {@link String} or {@link CharSequence} to check
     * @return True if {@link String}/{@link CharSequence} is null or empty
     */
    public static boolean isNullOrEmpty(final CharSequence fieldValue) {
        return (fieldValue == null) || (fieldValue.length() == 0);
    }

    /**
     * Wrapper for making a {@link String} lowercase under US rules
     *
     * @param str {@link String} to lowercase
     * @return Lowercase {@link String}
     */
    public static String usLowerCase(final String str) {
        if (str == null)
            return "";
        // Locale.US keeps the result independent of the device locale, where Turkish, for example,
        // maps "I" to a dotless i. Null gives "".
        return str.toLowerCase(Locale.US);
    }

    /**
     * Wrapper for making a {@link String} uppercase under US rules
     *
     * @param str {@link String} to uppercase
     * @return Uppercase {@link String}
     */
    public static String usUpperCase(final String str) {
        if (str == null)
            return "";
        return str.toUpperCase(Locale.US);
    }

    /**
     * Strips out the carriage returns but leaves the line feeds.
     *
     * @param string String to clean up
     * @return String passed in clean of carriage returns.
     */
    public static String fixNewLines(String string) {
        if (!isNullOrEmpty(string)) {
            // "a\r\nb" becomes "a\nb". A lone "\r" is removed entirely, so "a\rb" becomes "ab".
            string = string.replace("\r", "");
        } else {
            string = "";
        }

        return string;
    }

    /**
     * Similar to {@link String#split(String)} except:
     * it will retain only the words, not spaces or other non-word characters (and it will not return
     * empty spaces if there are multiple spaces in the same spot).
     *
     * @param string String to split
     * @return array of words
     */
    public static String[] splitByWhiteSpace(String string) {
        String delim = "\\W+";
        // \W treats only [a-zA-Z0-9_] as word characters, so punctuation and accented letters also
        // split: "don't" gives "don" and "t". A leading separator yields an empty first element,
        // so " hi" gives "" and "hi". Trailing empty elements are dropped by split, and null input
        // throws.
        return string.split(delim);
    }

    /**
     * Replaces decimal portion of a number string either with 0 or a simplified version of itself removing trailing
     * 0's after the decimal point.
     *
     * @return The String numeric value of the number string passed into the input.
     */
    public static String cachePlus(String result) {
        if (StringUtils.isNullOrWhiteSpace(result)) {
            return "0";
        }

        // (?s) lets ".*" run across newlines. Leading zeros are dropped, the first run of digits
        // with an optional point is kept, and everything after it is discarded. For example,
        // "007.500kg" becomes "7.500" here and "7.5" after the next line. "0.0" becomes ".0", then
        // ".", then "0" through the check below.
        result = result.replaceAll("(?s)^0*(\\d*\\.?\\d*)[^\\d]*.*$", "$1");
        result = result.replaceAll("0+$", "");

        // Input with no leading digits, such as "abc", leaves an empty result here.
        if (StringUtils.isNullOrWhiteSpace(result)) {
            result = "0";
        }

        if (result.equals(".")) {
            result = "0";
        }
        return result;
    }

    /**
     * Search through a string and replace newline characters with spaces unless there are multiple newline characters together in
     * which case retain.
     */
    public static String preserveDoubleNewlinesOnly(final String value) {
        // The look-behind and look-ahead match only a newline with no newline on either side. So
        // "a\nb" becomes "a b", while "a\n\nb" is unchanged. In "\r\n" the "\n" still counts as a
        // single newline.
        return value.replaceAll("(?<!\\n)\\n(?!\\n)", " ");
    }

    /**
     * Trim the string and capitalize the first letter of the string.
     *
     * @param str the str to trim and capitalize the first character
     * @return the string parameter trimmed and with the first character capitalized
     */
    public static String trimAndCapitalize(final String str) {
        if (str == null) {
            return null;
        }

        final String trimmed = str.trim();
        final int len = trimmed.length();

        // Only the first character is changed, so "  hello " gives "Hello". Null is returned as
        // null, unlike usLowerCase.
        switch (len) {
            case 0: {
                return "";
            }

            case 1: {
                return Character.toString(Character.toUpperCase(trimmed.charAt(0)));
            }
        }

        return Character.toUpperCase(trimmed.charAt(0)) + trimmed.substring(1);
    }

    /**
     * Determines if two strings are equal ignoring case
     *
     * @param str1 The first string to check.
     * @param str2 The second string to check.
     * @return True if the strings are equal ignoring case or both null. Otherwise false.
     */
    public static boolean equalIgnoreCase(final String str1,
                                          final String str2) {
        if (str1 == null) {
            // Two nulls count as equal. A non-null str1 against a null str2 gives false from
            // equalsIgnoreCase.
            return str2 == null;
        }

        return str1.equalsIgnoreCase(str2);
    }

    /*
     * Trims the strings
     */
    public static String trimmedString(final String str) {
        // Null or whitespace-only input gives "".
        return StringUtils.isNullOrWhiteSpace(str) ? "" : str.trim();
    }

    /**
     * Creates a byte array from a char sequence.
     *
     * @param sequence the sequence of chars
     * @return the resulting byte array
     * @throws CharacterCodingException thrown if characters cannot be encoded with UTF_8 character set
     */
    public static byte[] getBytes(final CharSequence sequence) throws CharacterCodingException {
        final CharsetEncoder utf8Encoder = AndroidApi.UTF_8.newEncoder();
        // canEncode is false for input such as an unpaired surrogate, and null is then returned
        // rather than an exception thrown.
        if (utf8Encoder.canEncode(sequence)) {
            ByteBuffer buffer = utf8Encoder.encode(CharBuffer.wrap(sequence));
            int length = buffer.limit();
            // The buffer's backing array can be longer than the encoded data, so only the first
            // limit() bytes are copied. For example, "é" gives 2 bytes.
            return Arrays.copyOf(buffer.array(), length);
        }

        return null;
    }

    /**
     * Determines if a list of strings contains a string.
     *
     * @param list the string that is a delimited list of strings
     * @param delim the delimiter of the list
     * @param str the string to search for.
     * @param caseSensitive true to compare using a case-sensitive comparison; false to compare string ignoring case
     * @return true if the str is contained in the list of strings; false otherwise
     */
    public static boolean contains(String list, String delim, String str, boolean caseSensitive) {
        // delim is a regular expression, so "|" or "^" must be escaped to be taken literally.
        // split also drops trailing empty entries.
        String[] strings = list.split(delim);

        for (String s : strings) {
            if (caseSensitive && s.equals(str))
                return true;
            else if (!caseSensitive && s.equalsIgnoreCase(str))
                return true;
        }

        return false;
    }

    /**
     * Converts a string to an int, catching the exception if the string cannot be formatted properly.
     *
     * @param str the string to parse
     * @param valIfException the value returned if exception occurs
     */
    public static int stringToInt(String str, int valIfException) {
        try {
            // parseInt throws NumberFormatException for null, blanks, decimals and values outside
            // the int range such as "2147483648", so all of these return valIfException.
            return Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return valIfException;
        }
    }

    /**
     * Converts a string to a long, catching the exception if the string cannot be formatted properly.
     *
     * @param str the string to parse
     * @param valIfException the value returned if exception occurs.
     */
    public static long stringToLong(String str, long valIfException) {
        try {
            // Null, non-numeric text and values outside the long range all return valIfException.
            return Long.parseLong(str);
        } catch (NumberFormatException nfe) {
            return valIfException;
        }
    }

    /**
     * Style two concatenated strings together and place between them a unicode non-breaking space character.
     *
     * @param context          context to access resources
     * @param primaryString    may be null or empty otherwise beginning of the string pair.
     * @param primaryStyleId   Resource of the style to apply to the primary string
     * @param secondaryString  may be null or empty otherwise second of the string pair.
     * @param secondaryStyleId Resource of the style to apply to the secondary string
     * @return Formatted CharSequence of the concatenated string pair
     */
    public static CharSequence getStyledConcatenatedString(final Context context,
                                                           final String primaryString,
                                                           final int primaryStyleId,
                                                           final String secondaryString,
                                                           final int secondaryStyleId) {
        // The non-breaking space keeps the two parts from being broken onto separate lines.
        return getStyledConcatenatedString(context, primaryString, primaryStyleId, secondaryString, secondaryStyleId, "\u00A0");
    }

    /**
     * Style two concatenated strings together and place between them a delimiting character.
     *
     * @param context          context to access resources
     * @param primaryString    may be null or empty otherwise beginning of the string pair.
     * @param primaryStyleId   Resource of the style to apply to the primary string
     * @param secondaryString  may be null or empty otherwise second of the string pair.
     * @param secondaryStyleId Resource of the style to apply to the secondary string
     * @param delimiter        the character ( can be a string ) that will be placed between the two string .
     * @return Formatted CharSequence of the concatenated string pair
     */
    public static CharSequence getStyledConcatenatedString(final Context context,
                                                           final String primaryString,
                                                           final int primaryStyleId,
                                                           final String secondaryString,
                                                           final int secondaryStyleId,
                                                           final String delimiter) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        if (!isNullOrEmpty(primaryString)) {
            builder.append(primaryString);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge from taking on
            // this style.
            builder.setSpan(new TextAppearanceSpan(context, primaryStyleId),
                    0,
                    builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!isNullOrEmpty(secondaryString)) {
            int start = builder.length();
            if (delimiter != null) {
                builder.append(delimiter);
            }
            builder.append(secondaryString);
            builder.setSpan(new TextAppearanceSpan(context, secondaryStyleId),
                    start,
                    builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Gets a delimited list of strings from a collection of strings
     *
     * @param context Context reference
     * @param listOfStrings Collection (list) of strings
     * @return Delimited string with all strings in one
     */
    public static String getStringFromList(Context context, List<String> listOfStrings) {
        String separator = CustomStrings.get(context, CustomStrings.StringType.ListSeparatorPrimary);
        // The separator text comes from CustomStrings rather than being fixed.
        return TextUtils.join(separator, listOfStrings);
    }

    /**
     * Returns a string wrapped in bidi tags when direction = RTL.
     *
     * The BidiFormat is loaded with bidi characters the first time this method is called.
     *
     * @param context       A context will provide access to if the current language is RTL.
     * @param stringToFormat The string to transform
     */
    public static String getBidiString(Context context, String stringToFormat) {
        // The string is changed only when the app's wp_is_right_to_left resource is true.
        // Otherwise it is returned as is.
        if (!context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            return stringToFormat;
        }
        if (_bidi == null) {
            // The formatter is created once and reused for all later calls.
            _bidi = BidiFormatter.getInstance();
        }
        // FIRSTSTRONG_LTR judges direction from the first strong character and falls back to LTR.
        // The final true adds directional marks so the wrapped text does not change the direction
        // of the text around it.
        return _bidi.unicodeWrap(stringToFormat, TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
    }

    /**
     * Returns the string from the app context wrapped in bidi tags when direction = RTL.
     *
     * @param context        A context will provide access to if the current language is RTL.
     * @param resId          The ID for the string to load.
     * @param formatArgs     The format arguments that will be used for substitution.
     *
     * @return The loaded And wrapped string.
     */
    public static String getBidiStringFromResources(Context context, int resId, Object... formatArgs) {
        if (!context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            return context.getString(resId, formatArgs);
        }

        if (formatArgs != null) {
            for (int i = 0; i < formatArgs.length; i++) {
                // Only String arguments are wrapped, and other types pass through. The varargs
                // array is modified in place, so a caller passing its own array sees the wrapped
                // values.
                if (formatArgs[i] instanceof String) {
                    formatArgs[i] = getBidiString(context, formatArgs[i].toString());
                }
            }
        }
        String resString = context.getString(resId, formatArgs);
        // Each argument is wrapped first, and then the whole formatted result is wrapped again.
        return getBidiString(context, resString);
    }

    /**
     * Returns the string from CustomStrings wrapped in bidi tags when direction = RTL.
     * If direction = LTR, the string is not wrapped.
     *
     * @param context Context from which to get the resources.
     * @param resId The type of the string within CustomStrings.
     * @param replacementMap The replacement values, which are also wrapped when RTL.
     *
     * @return The loaded bidi string or the regularly loaded string if LTR.
     */
    public static String getBidiStringFromCustomStrings(Context context, CustomStrings.StringType resId, Map<String, String> replacementMap) {
        if (!context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            return CustomStrings.get(context, resId, replacementMap);
        }
        // A new map is filled so the caller's map is left unchanged. A null map becomes an empty
        // one here, while the LTR path passes it on as it is.
        Map<String, String> wrappedMap = new HashMap<>();
        if (replacementMap != null) {
            for (String key : replacementMap.keySet()) {
                wrappedMap.put(key, getBidiString(context, replacementMap.get(key)));
            }
        }
        String customString = CustomStrings.get(context, resId, wrappedMap);
        return getBidiString(context, customString);
    }

    /**
     * Returns the plural string wrapped in bidi tags when direction = RTL.
     */
    public static String getBidiQuantityStringFromResources(Context context, int resId, int quantity, Object... formatArgs) {
        if (!context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            // quantity only selects the plural form. For the number to appear in the text, it must
            // also be in formatArgs.
            return context.getResources().getQuantityString(resId, quantity, formatArgs);
        }

        if (formatArgs != null) {
            for (int i = 0; i < formatArgs.length; i++) {
                if (formatArgs[i] instanceof String) {
                    // The caller's varargs array is modified in place here as well.
                    formatArgs[i] = StringUtil.getBidiString(context, formatArgs[i].toString());
                }
            }
        }
        String resString = context.getResources().getQuantityString(resId, quantity, formatArgs);
        return getBidiString(context, resString);
    }

    /**
     * Removes html from a string.
     *
     * @param htmlString html text to be stripped of html
     * @return the input string stripped of html
     */
    public static String removeHtml(final String htmlString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY gives the same parsing as the one-argument fromHtml used below
            // N.
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(htmlString).toString();
        }
    }

    /**
     * Combines a collection of strings into a single string with the specified delimiter.
     * @param elements The elements to combine.
     * @param delimiter The delimiter to separate them with.
     * @return The combined clean string.
     */
    public static String combine(Collection<String> elements, String delimiter) {
        if (elements != null && !elements.isEmpty()) {
            if (isNullOrEmpty(delimiter)) {
                // An empty or null delimiter becomes a space, and null items are appended as
                // "null". For example, ["a", "b"] with ", " gives "a, b".
                delimiter = " ";
            }
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String item : elements) {
                if (first) {
                    first = false;
                } else {
                    sb.append(delimiter);
                }
                sb.append(item);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Wraps html content in css that right-aligns the text when the locale is right to left. This combined with the
     * bidi characters from #getBidiStringFromResources aligns mixed direction text.
     *
     * @param context A context is needed for app resources.
     * @param content The content to be wrapped
     */
    public static String wrapHtmlContentInAlignmentCss(final Context context, final String content) {

        final String htmlPageBlockFormat =
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                        "<head>" +
                        "<title></title>" +
                        "<style type=\"text/css\">" +
                        "%s" +
                        "</style>" +
                        "</head>" +
                        "<body>" +
                        "%s" +
                        "</body>" +
                        "</html>";

        final String alignmentBlockFormat = "body { %s }";

        String textAlignment = LocaleUtil.isRightToLeft(context) ? "text-align: right;" : "";
        String alignmentContent = String.format(alignmentBlockFormat, textAlignment);

        // content is passed as a format argument, so a "%" inside it is copied literally rather
        // than parsed. In RTL the style is "body { text-align: right; }", otherwise "body {  }".
        return String.format(htmlPageBlockFormat, alignmentContent, content);

    }
}
