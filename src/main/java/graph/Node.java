package graph;

/**
 * A {@code Node} is a point in a {@link Graph}. Edges connect from
 * one {@link Node} to another in {@link Edge}s.
 *
 * @param <X> The type of the data held by this {@link Node}.
 */

public class Node<X> {
  private X index;

  /**
   * Creates a node with a given data index.
   */
  public Node(X index) {
    this.index = index;
  }

  /**
   * Changes the index of a node.
   */
  public void setIndex(X index) {
    this.index = index;
  }

  /**
   * Returns the index of the node.
   *
   * @return The index of this node.
   */
  public X getIndex() {
    return index;
  }

  @Override
  public String toString() {
    // A null index is accepted by the constructor and setIndex, but then this throws
    // NullPointerException.
    return index.toString();
  }
}
