package graph;

import java.util.List;

/**
 * A {@code Graph} is a collection of {@link Edge}s from one {@link Node} to
 * another.
 *
 * @param <X> The type of the data held by {@link Node}s in this graph.
 * @param <Y> The {@link Class} of the {@link Edge}s between {@link Node}s
 *        in this graph.
 */

public interface Graph<X,Y> {

  /**
   * Adds a node to the graph.
   *
   * @param node A node to add
   */
  public void add(Node<X> node);

  /**
   * Adds an edge to the graph.
   *
   * @param edge An edge to add.
   */
  public void add(Edge<X,Y> edge);

  /**
   * Returns a list of all {@link Edge}s present in the graph
   *
   * @return List of {@link Edge}s in the graph
   */
  public List<Edge<X,Y>> getEdges();

  /**
   * Returns a list of all {@link Node}s present in the graph
   *
   * @return List of {@link Node}s in the graph
   */
  public List<Node<X>> getNodes();

  /**
   * Returns a given {@link Node}.
   *
   * @param index The index of the desired node.
   *
   * @return The node found.
   */
  public Node<X> getNode(X index);

  /**
   * Returns a list of all {@link Edge}s to a given {@link Node}
   * in the graph.
   *
   * @param to Target node for {@link Edge}s
   *
   * @return A list of {@link Edge}s to the specified node.
   */
  public List<Edge<X,Y>> getEdgesTo(Node<X> to);

  /**
   * Returns a list of all {@link Edge}s from a given {@link Node}
   * in the graph.
   *
   * @param from Target node for {@link Edge}s
   *
   * @return A list of {@link Edge}s from the specified node.
   */
  public List<Edge<X,Y>> getEdgesFrom(Node<X> from);

  /**
   * Converts the graph to a String representation.
   *
   * @return A string representation of the graph.
   */
  public String toString();
}
