package DraviNo;

/** An expression of a parsed statement. */
interface Expression extends SqlElement {

  /** The expression a unary or wrapped expression applies to; null for the other kinds. */
  Expression getOperand();
}
