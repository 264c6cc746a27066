package DraviNo;

class EquivalenceUtil {

  /** Whether two nodes have the same container kind; names and tables are checked by the caller. */
  static boolean matches(ResultNode a, ResultNode b, EvalContext ic) {
    // All eight kind flags must agree: a nested array matches only another nested array.
    return a.isArray() == b.isArray() && a.isStruct() == b.isStruct() && a.isMap() == b.isMap()
        && a.isList() == b.isList() && a.isSet() == b.isSet() && a.isRecord() == b.isRecord()
        && a.isTuple() == b.isTuple() && a.isNested() == b.isNested();
  }
}
