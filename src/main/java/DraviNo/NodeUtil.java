/*
 * Tells whether an expression node is a named query parameter.
 */
package DraviNo;

class NodeUtil {

  static boolean isParameter(ExpressionNode node) {
    return node instanceof ParameterNode;
  }
}
