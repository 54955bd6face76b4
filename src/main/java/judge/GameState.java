package judge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scotlandyard.Colour;
import scotlandyard.PlayerData;
import scotlandyard.Spectator;

/**
 * The stored state of one game of a JudgedScotlandYard, swapped in and out by hydrate.
 */
public class GameState {

  /** The shipped board, graph.txt, has the locations 1 to 25. */
  private static final int kBoardSize = 25;
  /**
   * Detectives take their colours in this order, so noOfDetectives must be 0 to 5.
   */
  private static final Colour[] kDetectives = {Colour.Blue, Colour.Green, Colour.Red, Colour.White, Colour.Yellow};

  public int noOfPlayers;
  public List<PlayerData> players;
  public List<Spectator> spectators;
  public int round;
  public Colour currentPlayer;
  public int mrXLocation;
  public Set<Colour> winners;
  public boolean gameOver;
  public Map<Colour, Integer> initialLocations;

  /** A new game: Black to move, and a different random starting location for each colour in play. */
  public GameState(int noOfDetectives) {
    noOfPlayers = noOfDetectives + 1;
    players = new ArrayList<PlayerData>();
    spectators = new ArrayList<Spectator>();
    round = 0;
    currentPlayer = Colour.Black;
    // 0 means Mr X has not shown yet, as in ScotlandYard.
    mrXLocation = 0;
    winners = new HashSet<Colour>();
    gameOver = false;
    List<Integer> locations = new ArrayList<Integer>();
    for (int location = 1; location <= kBoardSize; location++)
      locations.add(location);
    // Shuffling once and taking distinct indices gives each colour a different start. With 2
    // detectives, the first three shuffled locations go to Black, Blue and Green.
    Collections.shuffle(locations);
    initialLocations = new HashMap<Colour, Integer>();
    initialLocations.put(Colour.Black, locations.get(0));
    for (int i = 0; i < noOfDetectives; i++)
      initialLocations.put(kDetectives[i], locations.get(i + 1));
  }
}
