/*
 * Before each test, starts the AI service on a free port with graph.txt, then plays the judge over
 * TestClient connections. The judge registers a colour, expects a join, sends the ready state,
 * then alternates move notifications with turns. Each turn checks that the answer carries the same
 * game id, the turn's token and one of the offered moves. The detective test ends with a game-over
 * and the Mr X test with a close; after either, the judge's connection must be closed by the
 * service.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import messages.MessageClose;
import messages.MessageGameOver;
import messages.MessageJoin;
import messages.MessageMove;
import messages.MessageNotify;
import messages.MessageNotifyTurn;
import messages.MessageReady;
import messages.MessageRegistered;

import net.TestClient;

import scotlandyard.Colour;
import scotlandyard.Move;
import scotlandyard.MoveDouble;
import scotlandyard.MoveTicket;
import scotlandyard.Ticket;

/** The AI service on graph.txt, with the judge's side played over loopback. */
public class AIServiceTest {

    /**
     * The same ticket map is given to both Black and Blue in the ready message.
     */
    private static final Map<Ticket, Integer> kTickets = Map.of(Ticket.Taxi, 11, Ticket.Bus, 8,
            Ticket.Underground, 4, Ticket.DoubleMove, 2, Ticket.SecretMove, 5);

    private int port;

    @Before
    public void start() throws IOException {
        // A new port for each test, so a service started by an earlier test does not receive this
        // test's connections.
        port = TestClient.freePort();
        AIService.main(new String[] {String.valueOf(port), "graph.txt"});
    }

    private static MoveTicket move(Colour colour, Ticket ticket, int target) {
        return MoveTicket.instance(colour, ticket, target);
    }

    /**
     * The service must answer the registration with a join for the same game and colour before the
     * ready state is sent. The ready state puts Black at mrXAt and Blue at 25.
     */
    private static void join(TestClient client, Integer gameId, Colour colour, int mrXAt) throws IOException {
        client.send(new MessageRegistered(gameId, Arrays.asList(colour), "judge.test", 7000));
        assertEquals(new MessageJoin(gameId, colour), client.receive());
        client.send(new MessageReady(gameId, 1, Collections.nCopies(11, false), Arrays.asList(Colour.Black, Colour.Blue),
                Map.of(Colour.Black, mrXAt, Colour.Blue, 25), Map.of(Colour.Black, kTickets, Colour.Blue, kTickets), 0));
    }

    /** Gives the AI its turn and checks that it answers with one of the moves and the turn's token. */
    private static void turn(TestClient client, Integer gameId, List<Move> moves, int location, int token)
            throws IOException {
        client.send(new MessageNotifyTurn(gameId, moves, location, System.currentTimeMillis(), token));
        MessageMove answer = (MessageMove) client.receive();
        assertEquals(gameId, answer.gameId);
        assertEquals(Integer.valueOf(token), answer.token);
        assertTrue(moves.contains(answer.move));
    }

    /**
     * Passes only when receive throws IOException. Any message that still arrives fails the test.
     */
    private static void assertClosed(TestClient client) {
        try {
            client.receive();
            throw new AssertionError("still open");
        } catch (IOException closed) {
        }
    }

    @Test
    public void theAIPlaysADetectiveAgainstMrXsSingleAndDoubleMoves() throws IOException {
        try (TestClient judge = new TestClient(port); TestClient stranger = new TestClient(port)) {
            join(judge, 7, Colour.Blue, 0);
            // Sent for game 7 on a connection that never registered it; the judge's turn that
            // follows must still be answered with the judge's token 555.
            stranger.send(new MessageNotifyTurn(7, Arrays.asList(move(Colour.Blue, Ticket.Taxi, 24)), 25, 0L, 1));
            judge.send(new MessageNotify(7, move(Colour.Black, Ticket.Taxi, 2)));
            turn(judge, 7, Arrays.asList(move(Colour.Blue, Ticket.Taxi, 24), move(Colour.Blue, Ticket.Bus, 23)), 25, 555);
            MoveDouble twice = MoveDouble.instance(Colour.Black, move(Colour.Black, Ticket.Taxi, 3),
                    move(Colour.Black, Ticket.Bus, 13));
            // The double move is notified first and then each of its halves, one after the other.
            judge.send(new MessageNotify(7, twice));
            judge.send(new MessageNotify(7, twice.move1));
            judge.send(new MessageNotify(7, twice.move2));
            turn(judge, 7, Arrays.asList(move(Colour.Blue, Ticket.Taxi, 22)), 23, 556);
            judge.send(new MessageGameOver(7, Collections.singleton(Colour.Blue)));
            assertClosed(judge);
            // After game 7 has ended, the service still answers a fresh registration on the other
            // connection with a join for game 9.
            stranger.send(new MessageRegistered(9, Arrays.asList(Colour.Blue), "judge.test", 7000));
            assertEquals(new MessageJoin(9, Colour.Blue), stranger.receive());
        }
    }

    @Test
    public void theAIPlaysMrX() throws IOException {
        try (TestClient judge = new TestClient(port)) {
            join(judge, 8, Colour.Black, 1);
            // Offers a single move and a double move; either answer passes, as long as it is one
            // of the two.
            turn(judge, 8, Arrays.asList(move(Colour.Black, Ticket.Taxi, 6), MoveDouble.instance(Colour.Black,
                    move(Colour.Black, Ticket.Taxi, 2), move(Colour.Black, Ticket.Taxi, 3))), 1, 42);
            judge.send(new MessageNotify(8, move(Colour.Blue, Ticket.Taxi, 24)));
            turn(judge, 8, Arrays.asList(move(Colour.Black, Ticket.Taxi, 7)), 6, 43);
            judge.send(new MessageClose());
            assertClosed(judge);
        }
    }
}
