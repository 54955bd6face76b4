/*
 * Holds the board as nodes keyed by their integer index and a flat list of directed edges. The two
 * add overloads fill these, and the getters return copied lists. getEdgesTo and getEdgesFrom scan
 * every edge, matching by node index rather than by node object.
 */
package scotlandyard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import graph.Edge;
import graph.Graph;
import graph.Node;

/**
 * The board: integer locations joined by edges that carry their transport.
 */
public class ScotlandYardGraph implements Graph<Integer, Transport> {
  /**
   * Keyed by index, so adding a second node with an index already present replaces the first but
   * keeps the first one's place in iteration order.
   */
  private Map<Integer, Node<Integer>> nodes = new LinkedHashMap<Integer, Node<Integer>>();
  private List<Edge<Integer, Transport>> edges = new ArrayList<Edge<Integer, Transport>>();

  public void add(Node<Integer> node) {
    nodes.put(node.getIndex(), node);
  }

  public void add(Edge<Integer, Transport> edge) {
    edges.add(edge);
  }

  public List<Edge<Integer, Transport>> getEdges() {
    // A copy of the list, so callers can reorder or add to it without touching the graph's own
    // edges.
    return new ArrayList<Edge<Integer, Transport>>(edges);
  }

  public List<Node<Integer>> getNodes() {
    return new ArrayList<Node<Integer>>(nodes.values());
  }

  public Node<Integer> getNode(Integer index) {
    return nodes.get(index);
  }

  public List<Edge<Integer, Transport>> getEdgesTo(Node<Integer> to) {
    List<Edge<Integer, Transport>> found = new ArrayList<Edge<Integer, Transport>>();
    // Compares indices with equals, so a different Node object with the same index still matches.
    // Each call is linear in the number of edges.
    for (Edge<Integer, Transport> edge : edges)
      if (edge.getTarget().getIndex().equals(to.getIndex())) found.add(edge);
    return found;
  }

  public List<Edge<Integer, Transport>> getEdgesFrom(Node<Integer> from) {
    List<Edge<Integer, Transport>> found = new ArrayList<Edge<Integer, Transport>>();
    for (Edge<Integer, Transport> edge : edges)
      if (edge.getSource().getIndex().equals(from.getIndex())) found.add(edge);
    return found;
  }

  @Override
  public String toString() {
    return nodes.keySet() + " " + edges;
  }
}
