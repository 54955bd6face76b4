package scotlandyard;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import graph.Edge;
import graph.GraphReader;
import graph.Node;

/**
 * Reads a board from a text file: a line "<number of locations> <number of edges>", then a
 * location a line, then an edge a line as "<location> <location> <Taxi|Bus|Underground|Boat>".
 * Every edge can be travelled both ways.
 */
public class ScotlandYardGraphReader extends GraphReader<Integer, Transport> {

  @Override
  public ScotlandYardGraph readGraph(String fileName) throws IOException {
    ScotlandYardGraph graph = new ScotlandYardGraph();
    try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
      // readLine gives null past the end of the file. A missing count, line or number then fails
      // as a RuntimeException, which is reported below as an IOException.
      String[] counts = reader.readLine().trim().split("\\s+");
      int numberOfNodes = Integer.parseInt(counts[0]);
      int numberOfEdges = Integer.parseInt(counts[1]);
      for (int i = 0; i < numberOfNodes; i++)
        graph.add(new Node<Integer>(Integer.parseInt(reader.readLine().trim())));
      for (int i = 0; i < numberOfEdges; i++) {
        String[] parts = reader.readLine().trim().split("\\s+");
        Node<Integer> a = graph.getNode(Integer.parseInt(parts[0]));
        Node<Integer> b = graph.getNode(Integer.parseInt(parts[1]));
        // valueOf needs the exact enum name; any other word throws IllegalArgumentException.
        Transport transport = Transport.valueOf(parts[2]);
        // One edge each way, so getEdgesFrom and getEdgesTo find the link from either end.
        graph.add(new Edge<Integer, Transport>(a, b, transport));
        graph.add(new Edge<Integer, Transport>(b, a, transport));
      }
    } catch (RuntimeException e) {
      throw new IOException("Not a board file: " + fileName, e);
    }
    return graph;
  }
}
