package DraviNo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The library's static text, array and number helpers. A trailing boolean named ignoreCase makes a
 * comparison ignore case.
 */
public class MessageUtil {

  /**
   * Null and "" count as empty; a text of spaces does not.
   */
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /** Null-safe, case-sensitive equality: two nulls are equal. */
  public static boolean isEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /** Null-safe equality that ignores case. */
  public static boolean textEquals(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static String ifEmpty(String s, String def) {
    return isEmpty(s) ? def : s;
  }

  /**
   * Splits at every occurrence of the literal separator and trims each token. Empty tokens are
   * kept: "/a/" gives "", "a", "". An empty text gives one empty token, null gives none.
   */
  public static String[] split(String s, String sep) {
    if (s == null) return new String[0];
    List<String> out = new ArrayList<>();
    int start = 0;
    int at;
    while ((at = s.indexOf(sep, start)) >= 0) {
      out.add(s.substring(start, at).trim());
      // The search resumes past the whole separator, and split trims each token: "a, b" with ","
      // gives "a" and "b".
      start = at + sep.length();
    }
    out.add(s.substring(start).trim());
    return out.toArray(new String[0]);
  }

  public static byte[] subArray(byte[] data, int offset, int length) {
    // Arrays.copyOfRange pads a range that runs past the end with zero bytes instead of failing.
    return Arrays.copyOfRange(data, offset, offset + length);
  }

  public static String toHex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    // The mask keeps a negative byte at two digits: (byte) -1 gives "ff", not "ffffffff".
    for (byte b : data) sb.append(String.format("%02x", b & 0xff));
    return sb.toString();
  }

  /** Lower-cases the text and keeps everything else, dots and semicolons included. */
  public static String normalize(String s) {
    // Locale.ROOT gives the same result whatever the default locale is, so a Turkish locale cannot
    // turn "I" into a dotless i.
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  public static String toUpperCase(String s) {
    return s == null ? null : s.toUpperCase(Locale.ROOT);
  }

  public static String replace(String s, String from, String to) {
    return s == null ? null : s.replace(from, to);
  }

  public static boolean contains(String s, String part, boolean ignoreCase) {
    if (s == null || part == null) return false;
    // Both sides are lower-cased the same way before the search.
    return ignoreCase ? normalize(s).contains(normalize(part)) : s.contains(part);
  }

  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    if (s == null || prefix == null) return false;
    // regionMatches returns false when the prefix is longer than the text, so no length check is
    // needed.
    return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
    // A suffix longer than the text would give a negative start offset, so it is refused first.
    if (s == null || suffix == null || suffix.length() > s.length()) return false;
    return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean arrayContains(String[] array, String s) {
    return arrayContains(array, s, false);
  }

  public static boolean arrayContains(String[] array, String s, boolean ignoreCase) {
    if (array == null) return false;
    for (String a : array) {
      // A null entry matches a null s.
      if (ignoreCase ? textEquals(a, s) : isEqual(a, s)) return true;
    }
    return false;
  }

  public static String substringBefore(String s, String sep) {
    if (s == null) return null;
    int at = s.indexOf(sep);
    // Without the separator, the whole text comes back.
    return at < 0 ? s : s.substring(0, at);
  }

  public static boolean matchesSchema(String name, String schema) {
    return textEquals(name, schema);
  }

  /** Fills the {0}, {1}, ... places of the pattern with the arguments. */
  public static String format(String pattern, Object[] args) {
    // MessageFormat treats a single quote as an escape, so a literal quote in the pattern must be
    // written as ''.
    return new MessageFormat(pattern, Locale.ROOT).format(args);
  }

  public static int toInt(String s, int def) {
    try {
      // Null, non-numeric or out-of-int-range text all give def, because trim or parseInt throws.
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return def;
    }
  }

  public static boolean toBoolean(String s, boolean def) {
    // After trimming, only "true" in any case gives true; any other non-empty text gives false.
    return isEmpty(s) ? def : Boolean.parseBoolean(s.trim());
  }

  public static String valueOf(int i) {
    return String.valueOf(i);
  }

  /** Keeps only the letters, digits and underscores of a name. */
  public static String toSimpleName(String s) {
    // Letters outside A to Z are dropped too.
    return s == null ? null : s.replaceAll("[^A-Za-z0-9_]", "");
  }

  /** Returns the base name, or the first base name with a number after it that is not used yet. */
  public static String uniqueName(List<String> used, String base, boolean ignoreCase) {
    String name = base;
    // Suffixes count from 1: with "a" and "a1" used, base "a" gives "a2".
    for (int i = 1; arrayContains(used.toArray(new String[0]), name, ignoreCase); i++) {
      name = base + i;
    }
    return name;
  }

  /** Drops the null and empty entries. */
  public static String[] compact(String[] array) {
    List<String> kept = new ArrayList<>();
    // The array must not be null.
    for (String s : array) {
      if (!isEmpty(s)) kept.add(s);
    }
    return kept.toArray(new String[0]);
  }

  public static String[] keys(Map<?, ?> map) {
    List<String> keys = new ArrayList<>();
    for (Object key : map.keySet()) {
      // Each key goes through String.valueOf, so a null key becomes "null".
      keys.add(String.valueOf(key));
    }
    return keys.toArray(new String[0]);
  }

  public static String[] sort(String[] array) {
    // Sorts in place and returns the same array; a null entry throws.
    Arrays.sort(array);
    return array;
  }

  public static String join(List<String> list) {
    // The commas get no spaces after them.
    return String.join(",", list);
  }

  public static String[] toArray(List<String> list) {
    return list.toArray(new String[0]);
  }
}
