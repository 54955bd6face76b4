/*
 * Drives two games through one model. Each game is set up and started, then a loop visits the
 * games still running. It switches the model to each game with hydrate, and either records the end
 * or answers the pending turn with a random move. ExamplePlayer never answers on its own: notify
 * only parks the moves and token in waiting, keyed by game id, and main later reads them back.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import judge.JudgedScotlandYard;

import scotlandyard.Colour;
import scotlandyard.Move;
import scotlandyard.Player;
import scotlandyard.Receiver;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardGraphReader;
import scotlandyard.ScotlandYardMapQueue;
import scotlandyard.Ticket;

/**
 * An example of the judge's part (the judge server is a separate program): plays two games of a
 * JudgedScotlandYard side by side on graph.txt, one random move at a time, switching with hydrate.
 */
public class JudgeExample {

    /**
     * Fourteen entries, true at indices 3, 8 and 13.
     */
    private static final List<Boolean> kRounds = Arrays.asList(false, false, false, true, false, false,
            false, false, true, false, false, false, false, true);

    /** The player whose turn it is in each game, with the moves and token it was given. */
    private static Map<Integer, ExamplePlayer> waiting = new HashMap<Integer, ExamplePlayer>();

    private static class ExamplePlayer implements Player {
        private Integer gameId;
        private List<Move> moves;
        private Integer token;

        public ExamplePlayer(Integer gameId) {
            this.gameId = gameId;
        }

        @Override
        public void notify(int location, List<Move> moves, Integer token, Receiver receiver) {
            this.moves = moves;
            this.token = token;
            waiting.put(gameId, this);
        }
    }

    public static void main(String[] args) throws IOException {
        ScotlandYardGraph graph = new ScotlandYardGraphReader().readGraph("graph.txt");
        JudgedScotlandYard model = new JudgedScotlandYard(kRounds, graph, new ScotlandYardMapQueue<>());
        // Map.of maps are immutable, so the same ticket maps can be handed to both games.
        Map<Ticket, Integer> mrXTickets = Map.of(Ticket.Taxi, 4, Ticket.Bus, 3, Ticket.Underground, 3,
                Ticket.DoubleMove, 2, Ticket.SecretMove, 5);
        Map<Ticket, Integer> detectiveTickets = Map.of(Ticket.Taxi, 11, Ticket.Bus, 8, Ticket.Underground, 4);
        // A mutable copy, since finished games are removed from it.
        List<Integer> playing = new ArrayList<Integer>(Arrays.asList(1, 2));
        for (Integer gameId : playing) {
            model.newGame(gameId, 1);
            // The game is switched in with hydrate before it is joined and started, so the joins
            // land in that game.
            model.hydrate(gameId);
            model.join(new ExamplePlayer(gameId), Colour.Black, model.getInitialLocation(Colour.Black), mrXTickets);
            model.join(new ExamplePlayer(gameId), Colour.Blue, model.getInitialLocation(Colour.Blue), detectiveTickets);
            System.out.println("Game " + gameId + " starts: Black at " + model.getInitialLocation(Colour.Black)
                    + ", Blue at " + model.getInitialLocation(Colour.Blue));
            model.startRound();
        }
        Random random = new Random();
        while (!playing.isEmpty()) {
            // Iterates over a copy because playing.remove inside the loop would otherwise disturb
            // the iteration.
            for (Integer gameId : new ArrayList<Integer>(playing)) {
                // hydrate runs again on every pass, since the other game may have been swapped in
                // meanwhile.
                model.hydrate(gameId);
                if (model.isGameOver()) {
                    System.out.println("Game " + gameId + " is over, winners: " + model.getWinningPlayers());
                    // gameId is an Integer, so remove(Object) drops that value rather than the
                    // element at that index.
                    playing.remove(gameId);
                    continue;
                }
                // The parked turn is taken out of waiting so it is answered once, and its token
                // must go back with the move.
                ExamplePlayer player = waiting.remove(gameId);
                Move move = player.moves.get(random.nextInt(player.moves.size()));
                System.out.println("Game " + gameId + ": " + move);
                model.playMove(move, player.token);
            }
        }
    }
}
