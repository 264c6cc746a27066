/*
 * Binary tree node linked to its parent and both children; the constructor leaves key unset.
 */
package DraviNo;

class TreeNode
{
   public char     key;
   public TreeNode left;
   public TreeNode right;
   public TreeNode parent;

   TreeNode(
      TreeNode parentNode,
      TreeNode leftNode,
      TreeNode rightNode)
   {
      left   = leftNode;
      right  = rightNode;
      parent = parentNode;
   }
}
