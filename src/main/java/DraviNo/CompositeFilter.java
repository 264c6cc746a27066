/*
 * A binary node of a filter tree: left and right subfilters joined by a junction.
 */
package DraviNo;

/** Two filters joined by AND or OR. */
public class CompositeFilter extends Filter {

  private final Junction junction;
  private final Filter left;
  private final Filter right;

  public CompositeFilter(Filter left, Junction junction, Filter right) {
    // Both Filter constructor arguments are null; this node's content lives in its three own
    // fields.
    super(null, null);
    this.junction = junction;
    this.left = left;
    this.right = right;
  }

  public Junction getJunction() {
    return junction;
  }

  public Filter getLeft() {
    return left;
  }

  public Filter getRight() {
    return right;
  }
}
