/*
 * The kinds of literal a query can hold, as Literal records them.
 */
package DraviNo;

enum LiteralType {
  BOOLEAN, DATETIME, NUMBER, NULL, STRING
}
