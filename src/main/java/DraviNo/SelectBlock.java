/*
 * Holds one SELECT block's items, WHERE condition and FROM sources exactly as given to the
 * constructor; the getters return those same lists typed only as Iterable, for reading in order.
 */
package DraviNo;

import java.util.List;

/** SELECT items FROM sources WHERE where. */
class SelectBlock implements QueryBlock {

  private final List<Expression> selectItems;
  private final Condition where;
  private final List<TableSource> sources;

  SelectBlock(List<Expression> selectItems, Condition where, List<TableSource> sources) {
    this.selectItems = selectItems;
    this.where = where;
    this.sources = sources;
  }

  Iterable<Expression> getSelectItems() {
    return selectItems;
  }

  Condition getWhere() {
    return where;
  }

  Iterable<TableSource> getSources() {
    return sources;
  }
}
