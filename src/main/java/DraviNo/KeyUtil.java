/*
 * Keys a value by its text; a null reference or null value gives the null key.
 */
package DraviNo;

class KeyUtil {

  static FieldKey toKey(DataValue v) {
    return new FieldKey(v == null || v.isNullValue() ? null : String.valueOf(v.getValue()));
  }
}
