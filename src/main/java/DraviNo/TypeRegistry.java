package DraviNo;

import java.sql.Types;

/** The SQL type codes (java.sql.Types) the query model uses. */
class TypeRegistry {

  /**
   * Each constant carries its java.sql.Types code, read back through getCode.
   */
  enum SqlType {
    DEFAULT(Types.VARCHAR);

    private final int code;

    SqlType(int code) {
      this.code = code;
    }

    int getCode() {
      return code;
    }
  }
}
