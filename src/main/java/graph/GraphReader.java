package graph;

import java.io.IOException;

/**
 * Abstract class for reading a {@link Graph} from disk. Extend this to implement
 * a custom reader.
 *
 * @param <X> The type of the data held by the {@link Node}s in this Graph.
 * @param <Y> The {@link Class} of the {@link Edge}s between {@link Node}s in this graph.
 */

public abstract class GraphReader<X,Y> {

  /**
   * Read in a Graph from disk.
   *
   * @param fileName Name of file to read.
   *
   * @return A Graph, as specified in the file.
   */
  public abstract Graph<X,Y> readGraph(String fileName) throws IOException;
}
