import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ai.AIServer;

import net.MessengerServer;
import net.PlayerFactory;
import net.Server;

import scotlandyard.Colour;
import scotlandyard.Move;
import scotlandyard.Player;
import scotlandyard.Receiver;
import scotlandyard.ScotlandYardView;
import scotlandyard.Spectator;

public class AIService {

    /** Makes for each colour a player that plays one of its valid moves at random, and no spectators. */
    private static class RandomPlayerFactory implements PlayerFactory {
        /**
         * One generator is shared by every player this factory makes.
         */
        private Random random = new Random();

        @Override
        public Player getPlayer(Colour colour, ScotlandYardView view, String graphFilename) {
            return new Player() {
                @Override
                public void notify(int location, List<Move> moves, Integer token, Receiver receiver) {
                    // Picks uniformly among the given moves, so the list must not be empty,
                    // because nextInt rejects a bound of 0. The token is handed back unchanged so
                    // the model accepts the move for this turn.
                    receiver.playMove(moves.get(random.nextInt(moves.size())), token);
                }
            };
        }

        @Override
        public List<Spectator> getSpectators(ScotlandYardView view) {
            return new ArrayList<Spectator>();
        }
    }

    /**
     * Launch an AI player service.
     * It requires the AI port and takes the graph file as an optional second argument
     * (graph.txt by default).
     */
    public static void main(String[] args) {
        // args[0] is required. A missing or non-numeric port stops the service with an exception
        // before anything listens.
        int aiPort = Integer.parseInt(args[0]);
        String graphFilename = (args.length > 1) ? args[1] : "graph.txt";
        System.out.println("AI server listening on port " + aiPort + ".");
        MessengerServer<Integer> server = new Server(aiPort);
        new Thread(new AIServer(server, graphFilename, new RandomPlayerFactory())).start();
    }
}
