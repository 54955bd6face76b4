/*
 * Acts as a remote client for one game of Scotland Yard at a time, with AI players for the colours
 * it is registered for and the server's reported moves replayed for every other colour. Incoming
 * messages go through interpret, which dispatches by type; once a client id is set, only messages
 * from that id are acted on. The calls must come in order: registration sets the client and sends
 * joins, the ready message builds the local model, and then turn and move notices drive it. Turn
 * notices for local colours go into moveMessages for LocalPlayer, and moves of remote colours go
 * into remoteMoves for RemotePlayer; each notice then calls model.turn(). Game over or close ends
 * the game and clears the client, so a new registration is accepted.
 */
package ai;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import messages.Message;
import messages.MessageClose;
import messages.MessageGameOver;
import messages.MessageJoin;
import messages.MessageMove;
import messages.MessageNotify;
import messages.MessageNotifyTurn;
import messages.MessageReady;
import messages.MessageRegistered;

import net.Connection;
import net.LocalModel;
import net.MessengerServer;
import net.PlayerFactory;
import net.ScotlandYardLocalModel;

import scotlandyard.Colour;
import scotlandyard.Move;
import scotlandyard.MoveDouble;
import scotlandyard.MoveTicket;
import scotlandyard.Player;
import scotlandyard.Receiver;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardGraphReader;
import scotlandyard.ScotlandYardMapQueue;
import scotlandyard.Spectator;
import scotlandyard.Ticket;

/**
 * Plays a game of Scotland Yard remotely using an AI.
 */

public class AIServer extends Connection<Integer> {

  /**
   * Read again on each ready message to build the graph, and also passed to the factory for each
   * local AI player.
   */
  private String graphFilename;
  private PlayerFactory factory;
  /**
   * Id of the connection this client registered with; null means no game is in progress.
   */
  private Integer client;
  /**
   * Sent with every join and move message.
   */
  private Integer gameId;
  private LocalModel model;
  /**
   * Hands turn notices from the message handler to LocalPlayer.notify, which blocks until one
   * arrives.
   */
  private BlockingQueue<MessageNotifyTurn> moveMessages;

  /**
   * Number of component tickets still to come after a double move; these must not turn the model.
   * Trace: a MoveDouble sets it to 1 with no turn; the first ticket sees 1 and decrements it to 0;
   * the second sees 0 and turns the model once. That single turn matches RemotePlayer taking three
   * queued moves.
   */
  private int countdown;

  private static final MessageNotifyTurn STOP_NOTIFY_TURN = new MessageNotifyTurn(0, new ArrayList<Move>(), -1, 0L, -1);
  private static final MoveTicket STOP_NOTIFY = MoveTicket.instance(Colour.Black, Ticket.Bus, -1);

  /**
   * Both queues are unbounded, so put only waits if interrupted.
   */
  public AIServer(MessengerServer<Integer> server, String graphFilename, PlayerFactory factory) {
    super(server);
    this.graphFilename = graphFilename;
    this.factory = factory;
    client = null;
    gameId = null;
    model = new ScotlandYardLocalModel();
    moveMessages = new LinkedBlockingDeque<MessageNotifyTurn>();
    remoteMoves = new LinkedBlockingDeque<Move>();
    localPlayers = new ArrayList<Colour>();
    countdown = 0;
  }

  @Override
  public void interpret(Message message, Integer id) {
    // The base Connection handling runs first; message types not listed here are then ignored.
    super.interpret(message, id);
    if (message instanceof MessageRegistered)
      interpret((MessageRegistered)message, id);
    else if (message instanceof MessageReady)
      interpret((MessageReady)message, id);
    else if (message instanceof MessageNotifyTurn)
      interpret((MessageNotifyTurn)message, id);
    else if (message instanceof MessageNotify)
      interpret((MessageNotify)message, id);
    else if (message instanceof MessageGameOver)
      interpret((MessageGameOver)message, id);
    else if (message instanceof MessageClose)
      interpret((MessageClose)message, id);
  }

  public void interpret(MessageRegistered message, Integer id) {
      System.out.println("AIServer Client: " + client);
      // Only the first registration is taken; later ones are ignored until endGame clears the
      // client.
      if (client == null) {
          System.out.println("AIServer: Client is null");
          client = id;
          gameId = message.gameId;
          localPlayers = message.colours;
          for (Colour colour : localPlayers) {
              System.out.println("AIServer: Joining " + colour);
              // One join message is sent for each registered colour.
              write(new MessageJoin(gameId, colour), client);
          }
      }
  }

  public void interpret(MessageReady message, Integer id) {
      if (client != null && client.equals(id)) {
          // Set up the local model from the game details in MessageReady.
          try {
            ScotlandYardGraphReader graphReader = new ScotlandYardGraphReader();
            ScotlandYardGraph graph = graphReader.readGraph(graphFilename);
            model.initialise(message.numDetectives, message.rounds, graph, new ScotlandYardMapQueue<>(), message.gameId);
          } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
            // Failing to read the graph or initialise the model ends the whole process with status
            // 1.
            System.exit(1);
          }

          List<Colour> players = message.colours;
          for (Colour colour : players) {
            // Registered colours get the factory's AI wrapped in LocalPlayer; all others get
            // RemotePlayer. Locations and tickets come from the ready message.
            if (localPlayers.contains(colour)) {
                Player player = factory.getPlayer(colour, model.getView(), graphFilename);
                model.join(new LocalPlayer(player), colour, message.locations.get(colour), message.tickets.get(colour));
            } else {
                model.join(new RemotePlayer(), colour, message.locations.get(colour), message.tickets.get(colour));
            }
          }
          for (Spectator spectator : factory.getSpectators(model.getView())) {
              model.spectate(spectator);
          }
      }
  }

  public void interpret(MessageNotifyTurn message, Integer id) {
      if (client != null && client.equals(id)) {
          try {
              // Queued before turning the model, so that LocalPlayer.notify finds the notice
              // waiting.
              moveMessages.put(message);
          } catch (InterruptedException e) {
              System.err.println(e);
              e.printStackTrace();
          }
          model.turn();
      }
  }

  /**
   * Holds server-reported moves of remote colours in arrival order, including a double move
   * followed by its component tickets.
   */
  private BlockingQueue<Move> remoteMoves;
  /**
   * Replaced by the colour list from registration.
   */
  private List<Colour> localPlayers;

  public void interpret(MessageNotify message, Integer id) {
      if (client != null && client.equals(id)) {
          // Moves made by local players are ignored; only moves of
          // remote players are queued for the model.
          if (localPlayers.contains(message.move.colour))
              return;
          try {
              remoteMoves.put(message.move);
          } catch (InterruptedException e) {
              System.err.println(e);
              e.printStackTrace();
          }

          // Double moves are split up into their constituent tickets.
          // We don't want to turn the model in between these tickets.
          // countdown for counting down the moves.
          if (message.move instanceof MoveDouble) countdown = 1;
          else if (countdown == 0) model.turn();
          else countdown--;

      }
  }

  /**
   * Winners are given to the model before endGame marks it over.
   */
  public void interpret(MessageGameOver message, Integer id) {
      if (client != null && client.equals(id)) {
          model.setWinningPlayers(message.winners);
          endGame();
      }
  }

  public void interpret(MessageClose message, Integer id) {
      if (client != null && client.equals(id)) {
          // The server says we've finished a game, so we
          // close the connection and encode that that has happened.
          endGame();
      }
  }

  /**
   * Once client is null, further messages from the old connection are ignored.
   */
  private void endGame() {
      model.setGameOver();
      closeClient(client);
      client = null;
  }

  /**
   * Sits between the model and the AI, acting as the AI's Receiver so each chosen move goes to the
   * server as well as to the model.
   */
  private class LocalPlayer implements Player, Receiver {

      Player player;
      Receiver receiver;
      /**
       * The server's token from the latest turn notice, echoed back in MessageMove; the model's
       * own token goes only to the model's receiver.
       */
      Integer messageToken;

      public LocalPlayer(Player player) {
          this.player = player;
          this.receiver = null;
          this.messageToken = null;
      }

      @Override
      public void notify(int location, List<Move> moves, Integer token, Receiver receiver) {
          this.receiver = receiver;
          try {
              // Requires a non-empty move list, since the colour is read from its first move. The
              // server's location and valid moves then replace the model's before the AI is asked.
              Colour colour = moves.get(0).colour;
              MessageNotifyTurn message = moveMessages.take();
              model.setPlayerLocation(colour, message.location);
              messageToken = message.token;
              player.notify(message.location, message.validMoves, token, this);
          } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
          }
      }

      @Override
      public void playMove(Move move, Integer token) {
          System.out.println("AIServer: " + move);

          // A null move is neither sent nor played into the model.
          if (move == null) return;

          // Sent to the server first, then played into the local model through the receiver saved
          // in notify.
          write(new MessageMove(gameId, move, messageToken), client);
          if (receiver != null)
              receiver.playMove(move, token);
      }
   }

   private class RemotePlayer implements Player {
       @Override
       public void notify(int location, List<Move> moves, Integer token, Receiver receiver) {
           // Get the move, and if it's a DoubleMove, get the component
           // MoveTickets.
           Move move = null;
           try {
               move = remoteMoves.take();
               // A double move is rebuilt from the next two queued moves, cast to MoveTicket, as
               // its first and second tickets.
               if (move instanceof MoveDouble) {
                   Move m1 = remoteMoves.take();
                   Move m2 = remoteMoves.take();
                   move = MoveDouble.instance(m1.colour, (MoveTicket)m1, (MoveTicket)m2);
               }
           } catch (InterruptedException e) {
               System.err.println(e);
               e.printStackTrace();
           }
           receiver.playMove(move, token);
       }
   }
}
