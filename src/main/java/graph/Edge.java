package graph;

/**
 * An {@code Edge} goes from one {@link Node} to another in a {@link Graph}
 * and carries a piece of data, such as the transport that joins them.
 *
 * @param <X> The type of the data held by the {@link Node}s.
 * @param <Y> The type of the data carried by this edge.
 */

public class Edge<X,Y> {
  /**
   * Edges are directed from source to target, and none of the three fields changes after
   * construction.
   */
  private Node<X> source;
  private Node<X> target;
  private Y data;

  public Edge(Node<X> source, Node<X> target, Y data) {
    this.source = source;
    this.target = target;
    this.data = data;
  }

  public Node<X> getSource() {
    return source;
  }

  public Node<X> getTarget() {
    return target;
  }

  public Y getData() {
    return data;
  }

  @Override
  public String toString() {
    return source + " " + target + " " + data;
  }
}
