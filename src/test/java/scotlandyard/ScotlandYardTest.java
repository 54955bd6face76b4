/*
 * Checks the game's rules on the board read from graph.txt before each test. Most tests build a
 * game through game(), which joins Mr X as Black and one detective as Blue, both RecordingPlayers,
 * and then drive it with play(). Each turn() hands the current player its moves and a token, and
 * playMove has to carry that token. The assertions compare move lists as sets wherever order is
 * not the point, and also check rounds, Mr X's shown location, what a spectator saw and who won.
 * JUnit creates a new instance for each test, so mrX and blue start empty every time.
 */
package scotlandyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import graph.Node;

/**
 * The rules on the shipped board, graph.txt: a 5 by 5 grid numbered 1 to 25 row by row, taxis
 * along every row and down columns 1, 3 and 5, buses 1-3-5, 11-13-15, 21-23-25 and 3-13-23, the
 * underground 1-13-25 and 5-21, and a boat 10-16.
 */
public class ScotlandYardTest {

  /**
   * Ticket stock for detectives. Tests that need a detective with no tickets pass Map.of()
   * instead.
   */
  private static final Map<Ticket, Integer> kDetective = Map.of(Ticket.Taxi, 11, Ticket.Bus, 8, Ticket.Underground, 4);

  private ScotlandYardGraph graph;
  private RecordingPlayer mrX = new RecordingPlayer(), blue = new RecordingPlayer();

  @Before
  public void readBoard() throws IOException {
    // Read again before every test, so no test sees a graph changed by another.
    graph = new ScotlandYardGraphReader().readGraph("graph.txt");
  }

  private ScotlandYard game(int moves, int mrXAt, Map<Ticket, Integer> mrXTickets, int blueAt,
                            Map<Ticket, Integer> blueTickets) {
    // The list holds moves + 1 entries, all false, so Mr X is never shown. game(1, ...) ends once
    // each side has moved once, as lastRound shows. The first argument is 1 because only Blue
    // joins as a detective; the two-detective test passes 2.
    ScotlandYard game = new ScotlandYard(1, Collections.nCopies(moves + 1, false), graph,
        new ScotlandYardMapQueue<Integer, Token>(), 0);
    game.join(mrX, Colour.Black, mrXAt, mrXTickets);
    game.join(blue, Colour.Blue, blueAt, blueTickets);
    return game;
  }

  private static MoveTicket move(Colour colour, Ticket ticket, int target) {
    return MoveTicket.instance(colour, ticket, target);
  }

  /** Gives the current player its turn and plays the move with that turn's token. */
  private static void play(ScotlandYard game, RecordingPlayer player, Move move) {
    // turn() must come first, because it is what sets player.token through notify. A stale token
    // would make playMove ignore the move.
    game.turn();
    game.playMove(move, player.token);
  }

  @Test
  public void theGraphFileIsRead() throws IOException {
    assertEquals(25, graph.getNodes().size());
    // The grid has 32 taxi, 8 bus, 3 underground and 1 boat connection. That makes 44, each stored
    // in both directions.
    assertEquals(88, graph.getEdges().size());
    assertTrue(graph.getEdgesFrom(graph.getNode(16)).toString().contains("16 10 Boat"));
    // Node 5 is reached by taxi from 4 and 10, by bus from 3 and by underground from 21.
    assertEquals(4, graph.getEdgesTo(graph.getNode(5)).size());
    assertNull(graph.getNode(99));
    assertTrue(graph.getEdgesFrom(new Node<Integer>(99)).isEmpty());
    try {
      new ScotlandYardGraphReader().readGraph("no-such-board.txt");
      throw new AssertionError("read a missing file");
    } catch (IOException expected) {
    }
  }

  @Test
  public void movesNeedTheirTicketAndAFreeTarget() {
    ScotlandYard game = game(5, 1, Map.of(Ticket.Taxi, 1), 2, kDetective);
    // From 1 a taxi goes to 2, where Blue stands, and to 6; the bus and underground need tickets.
    assertEquals(Arrays.asList(move(Colour.Black, Ticket.Taxi, 6)), game.validMoves(Colour.Black));
    // Blue may move onto 1, where Mr X stands; that is how a capture happens. Column 2 has no
    // taxi, so 3 is the only other move.
    assertEquals(Set.of(move(Colour.Blue, Ticket.Taxi, 1), move(Colour.Blue, Ticket.Taxi, 3)),
        Set.copyOf(game.validMoves(Colour.Blue)));
  }

  @Test
  public void onlyMrXTakesTheBoatAndSecretMoves() {
    ScotlandYard game = game(5, 16, Map.of(Ticket.SecretMove, 1), 1, kDetective);
    // A secret ticket covers every kind of edge out of 16: taxis to 11, 17 and 21, and the boat to
    // 10.
    assertEquals(Set.of(move(Colour.Black, Ticket.SecretMove, 10), move(Colour.Black, Ticket.SecretMove, 11),
        move(Colour.Black, Ticket.SecretMove, 17), move(Colour.Black, Ticket.SecretMove, 21)),
        Set.copyOf(game.validMoves(Colour.Black)));
    ScotlandYard detective = game(5, 1, Map.of(), 16, kDetective);
    assertEquals(Set.of(move(Colour.Blue, Ticket.Taxi, 11), move(Colour.Blue, Ticket.Taxi, 17),
        move(Colour.Blue, Ticket.Taxi, 21)), Set.copyOf(detective.validMoves(Colour.Blue)));
  }

  @Test
  public void doubleMovesNeedTheTicketsAndTwoRoundsLeft() {
    ScotlandYard game = game(2, 1, Map.of(Ticket.Taxi, 1, Ticket.Bus, 1, Ticket.DoubleMove, 1), 25, kDetective);
    List<Move> moves = game.validMoves(Colour.Black);
    // The bus to 3 and then the taxi to 4 spend one ticket of each kind.
    assertTrue(moves.contains(MoveDouble.instance(Colour.Black, move(Colour.Black, Ticket.Bus, 3),
        move(Colour.Black, Ticket.Taxi, 4))));
    // This pair needs two taxi tickets, and Mr X holds only one.
    assertFalse(moves.contains(MoveDouble.instance(Colour.Black, move(Colour.Black, Ticket.Taxi, 2),
        move(Colour.Black, Ticket.Taxi, 3))));
    ScotlandYard late = game(2, 1, Map.of(Ticket.Taxi, 2, Ticket.DoubleMove, 1), 25, kDetective);
    play(late, mrX, move(Colour.Black, Ticket.Taxi, 2));
    // Blue has not played yet, so Mr X at 2 is offered only single taxi moves.
    assertEquals(Set.of(move(Colour.Black, Ticket.Taxi, 1), move(Colour.Black, Ticket.Taxi, 3)),
        Set.copyOf(late.validMoves(Colour.Black)));
  }

  @Test
  public void playedMovesAreRoundsRevealsAndTicketsForMrX() {
    ScotlandYard game = new ScotlandYard(1, Arrays.asList(false, true, false, true, false), graph,
        new ScotlandYardMapQueue<Integer, Token>(), 0);
    game.join(mrX, Colour.Black, 1, Map.of(Ticket.Bus, 1, Ticket.Underground, 1, Ticket.DoubleMove, 1));
    game.join(blue, Colour.Blue, 25, kDetective);
    List<Move> seen = new ArrayList<Move>();
    game.spectate(seen::add);
    MoveDouble twice = MoveDouble.instance(Colour.Black, move(Colour.Black, Ticket.Underground, 13),
        move(Colour.Black, Ticket.Bus, 3));
    play(game, mrX, twice);
    // The double move uses up rounds 1 and 2.
    assertEquals(2, game.round);
    // Entry 1 is true, so the 13 reached in round 1 is shown. Entry 2 is false, so 3 stays hidden.
    assertEquals(13, game.mrXLocation);
    // Mr X now holds no tickets at all.
    assertTrue(game.validMoves(Colour.Black).isEmpty());
    play(game, blue, move(Colour.Blue, Ticket.Taxi, 24));
    // The taxi ticket Blue spent on the move to 24 now belongs to Mr X. That lets him take a taxi
    // from 3 to 2, 4 or 8.
    assertEquals(Set.of(move(Colour.Black, Ticket.Taxi, 2), move(Colour.Black, Ticket.Taxi, 4),
        move(Colour.Black, Ticket.Taxi, 8)), Set.copyOf(game.validMoves(Colour.Black)));
    play(game, mrX, move(Colour.Black, Ticket.Taxi, 4));
    assertEquals(4, game.mrXLocation);
    // A spectator sees the double move, then each of its halves, then every later move in turn.
    assertEquals(Arrays.asList(twice, twice.move1, twice.move2, move(Colour.Blue, Ticket.Taxi, 24),
        move(Colour.Black, Ticket.Taxi, 4)), seen);
  }

  @Test
  public void aStuckDetectivePassesAndTheNextPlays() {
    RecordingPlayer green = new RecordingPlayer();
    ScotlandYard game = new ScotlandYard(2, Collections.nCopies(5, false), graph,
        new ScotlandYardMapQueue<Integer, Token>(), 0);
    game.join(mrX, Colour.Black, 1, Map.of(Ticket.Taxi, 2));
    game.join(blue, Colour.Blue, 25, Map.of());
    game.join(green, Colour.Green, 21, kDetective);
    play(game, mrX, move(Colour.Black, Ticket.Taxi, 2));
    game.turn();
    // Blue holds no tickets, so its only move is a pass.
    assertEquals(Arrays.asList(MovePass.instance(Colour.Blue)), blue.moves);
    game.playMove(blue.moves.get(0), blue.token);
    assertFalse(game.isGameOver());
    game.turn();
    assertEquals(21, green.location);
    // Green was told it is at 21, and the pass left Blue at 25.
    assertEquals(25, game.getPlayer(Colour.Blue).location);
  }

  @Test
  public void aWrongTokenIsIgnored() {
    ScotlandYard game = game(5, 1, Map.of(Ticket.Taxi, 1), 25, kDetective);
    game.turn();
    // Any token other than the one handed out is rejected, and the turn stays with Black.
    game.playMove(move(Colour.Black, Ticket.Taxi, 2), mrX.token + 1);
    assertEquals(Colour.Black, game.currentPlayer);
    game.playMove(move(Colour.Black, Ticket.Taxi, 2), mrX.token);
    assertEquals(Colour.Blue, game.currentPlayer);
    assertEquals(2, game.getPlayer(Colour.Black).location);
  }

  @Test
  public void eachWayAGameEndsHasItsWinners() {
    ScotlandYard waiting = new ScotlandYard(1, Collections.nCopies(5, false), graph,
        new ScotlandYardMapQueue<Integer, Token>(), 0);
    waiting.join(mrX, Colour.Black, 1, Map.of());
    assertFalse(waiting.isGameOver());
    // Only Mr X has joined, so the game has not started and nobody has won.
    assertEquals(Set.of(), waiting.getWinningPlayers());

    ScotlandYard caught = game(5, 3, Map.of(Ticket.Taxi, 1), 1, kDetective);
    play(caught, mrX, move(Colour.Black, Ticket.Taxi, 2));
    assertFalse(caught.isGameOver());
    // Blue lands on 2, where Mr X is, and wins.
    play(caught, blue, move(Colour.Blue, Ticket.Taxi, 2));
    assertEquals(Set.of(Colour.Blue), caught.getWinningPlayers());

    // If Mr X has no tickets the detectives win at once; if the detective has none, Mr X wins.
    assertEquals(Set.of(Colour.Blue), game(5, 1, Map.of(), 25, kDetective).getWinningPlayers());
    assertEquals(Set.of(Colour.Black), game(5, 1, Map.of(Ticket.Taxi, 1), 25, Map.of()).getWinningPlayers());

    ScotlandYard lastRound = game(1, 1, Map.of(Ticket.Taxi, 1), 25, kDetective);
    play(lastRound, mrX, move(Colour.Black, Ticket.Taxi, 2));
    // The game is not over until the detectives finish the last round.
    assertFalse(lastRound.isGameOver());
    play(lastRound, blue, move(Colour.Blue, Ticket.Taxi, 24));
    assertTrue(lastRound.isGameOver());
    assertEquals(Set.of(Colour.Black), lastRound.getWinningPlayers());
  }
}
