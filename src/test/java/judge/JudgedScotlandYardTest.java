/*
 * Runs two games inside one JudgedScotlandYard model, switching between them with hydrate before
 * every call. It checks that joins, round starts and moves in one game leave the other game's
 * recorded player locations unchanged. hydrate returns false for a game id that newGame never
 * created. Each playMove passes the token that the RecordingPlayer to move last recorded.
 */
package judge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import scotlandyard.Colour;
import scotlandyard.MoveTicket;
import scotlandyard.RecordingPlayer;
import scotlandyard.ScotlandYardGraphReader;
import scotlandyard.ScotlandYardMapQueue;
import scotlandyard.Ticket;

public class JudgedScotlandYardTest {

  private static final Map<Ticket, Integer> kTickets = Map.of(Ticket.Taxi, 11, Ticket.Bus, 8, Ticket.Underground, 4);

  private static MoveTicket move(Colour colour, int target) {
    return MoveTicket.instance(colour, Ticket.Taxi, target);
  }

  @Test
  public void twoGamesArePlayedSideBySide() throws Exception {
    JudgedScotlandYard model = new JudgedScotlandYard(Collections.nCopies(10, false),
        new ScotlandYardGraphReader().readGraph("graph.txt"), new ScotlandYardMapQueue<>());
    RecordingPlayer mrX1 = new RecordingPlayer(), blue1 = new RecordingPlayer();
    RecordingPlayer mrX2 = new RecordingPlayer(), blue2 = new RecordingPlayer();
    model.newGame(1, 1);
    model.newGame(2, 1);
    assertFalse(model.hydrate(3));

    model.hydrate(1);
    // After hydrate(1), game 1 reports different initial locations for Black and Blue.
    assertNotEquals(model.getInitialLocation(Colour.Black), model.getInitialLocation(Colour.Blue));
    model.join(mrX1, Colour.Black, 1, kTickets);
    model.join(blue1, Colour.Blue, 25, kTickets);
    model.startRound();
    model.hydrate(2);
    model.join(mrX2, Colour.Black, 11, kTickets);
    model.join(blue2, Colour.Blue, 15, kTickets);
    model.startRound();
    // After startRound, each Mr X has recorded his own join location: 1 in game 1 and 11 in game
    // 2.
    assertEquals(1, mrX1.location);
    assertEquals(11, mrX2.location);

    model.hydrate(1);
    model.playMove(move(Colour.Black, 2), mrX1.token);
    model.hydrate(2);
    model.playMove(move(Colour.Black, 12), mrX2.token);
    // Mr X's moves leave each detective's recorded location at its join point, 25 and 15.
    assertEquals(25, blue1.location);
    assertEquals(15, blue2.location);

    model.hydrate(1);
    model.playMove(move(Colour.Blue, 24), blue1.token);
    model.hydrate(2);
    model.playMove(move(Colour.Blue, 14), blue2.token);
    // Once both detectives have moved, each Mr X player holds the target of his own move, 2 and
    // 12. Neither game has a winner yet.
    assertEquals(2, mrX1.location);
    assertEquals(12, mrX2.location);
    assertEquals(Collections.emptySet(), model.getWinningPlayers());
  }
}
