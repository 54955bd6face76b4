/*
 * Runs one game through a token handshake. turn stores a fresh token in the queue under the game
 * id and hands the current player its valid moves. The player answers through playMove, which
 * accepts the move only with that token, applies it with play and moves currentPlayer on with
 * nextPlayer. playMove does not start the next turn; a later turn or startRound does. Winners are
 * not stored but worked out from positions, tickets and round on each call.
 */
package scotlandyard;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import graph.Edge;
import graph.Node;

/**
 * A game of Scotland Yard: Mr X (Black) against the detectives. Black moves first, then the
 * detectives in the order they joined. All the state of one game lives in the protected fields, so
 * that a subclass can swap one game for another.
 */
public class ScotlandYard implements ScotlandYardView, Receiver {

  protected Integer gameId;
  protected int noOfPlayers;
  protected List<PlayerData> players;
  protected List<Spectator> spectators;
  protected int round;
  protected Colour currentPlayer;
  /** Where the detectives last saw Mr X; 0 until he shows. */
  protected int mrXLocation;

  /**
   * Entry r says whether Mr X's location is shown once round reaches r after his move.
   */
  private List<Boolean> rounds;
  private ScotlandYardGraph graph;
  private MapQueue<Integer, Token> queue;
  private Random random = new Random();

  public ScotlandYard(Integer numberOfDetectives, List<Boolean> rounds, ScotlandYardGraph graph,
                      MapQueue<Integer, Token> queue, Integer gameId) {
    this.noOfPlayers = numberOfDetectives + 1;
    this.rounds = rounds;
    this.graph = graph;
    this.queue = queue;
    this.gameId = gameId;
    this.players = new ArrayList<PlayerData>();
    this.spectators = new ArrayList<Spectator>();
    this.round = 0;
    this.currentPlayer = Colour.Black;
    this.mrXLocation = 0;
  }

  public void join(Player player, Colour colour, int location, Map<Ticket, Integer> tickets) {
    players.add(new PlayerData(player, colour, location, tickets));
  }

  public void spectate(Spectator spectator) {
    spectators.add(spectator);
  }

  public boolean isReady() {
    return players.size() == noOfPlayers;
  }

  /** Gives the current player its turn, with a fresh secret token. */
  public void turn() {
    PlayerData data = getPlayer(currentPlayer);
    Integer token = random.nextInt();
    // The token is stored before notify because a player may call playMove from inside notify, and
    // playMove looks the token up.
    queue.put(gameId, new Token(token, currentPlayer, System.currentTimeMillis()));
    data.player.notify(data.location, validMoves(currentPlayer), token, this);
  }

  /** Plays the move if the token is the one given with this game's pending turn. */
  public void playMove(Move move, Integer token) {
    Token pending = queue.get(gameId);
    // A move with a missing, stale or different token is dropped silently, leaving the turn
    // pending.
    if (pending == null || !pending.token.equals(token)) return;
    queue.remove(gameId);
    play(move);
    nextPlayer();
  }

  public void startRound() {
    if (isReady() && !isGameOver()) turn();
  }

  protected void nextPlayer() {
    List<Colour> order = new ArrayList<Colour>();
    order.add(Colour.Black);
    // Black always comes first, then the detectives in join order; e.g. with Black, Blue, Green,
    // Green at index 2 wraps to (2 + 1) % 3 = 0, Black.
    for (PlayerData data : players)
      if (data.colour != Colour.Black) order.add(data.colour);
    currentPlayer = order.get((order.indexOf(currentPlayer) + 1) % order.size());
  }

  protected void play(Move move) {
    for (Spectator spectator : spectators)
      spectator.notify(move);
    if (move instanceof MoveTicket) play((MoveTicket) move);
    else if (move instanceof MoveDouble) play((MoveDouble) move);
    else if (move instanceof MovePass) play((MovePass) move);
  }

  protected void play(MoveTicket move) {
    PlayerData data = getPlayer(move.colour);
    data.location = move.target;
    // A detective's spent ticket is passed to Mr X. Only Mr X's moves count rounds, e.g. true at
    // index 3 shows him after his third move.
    data.tickets.put(move.ticket, data.count(move.ticket) - 1);
    if (move.colour != Colour.Black) {
      PlayerData mrX = getPlayer(Colour.Black);
      mrX.tickets.put(move.ticket, mrX.count(move.ticket) + 1);
    } else {
      round++;
      if (rounds.get(round)) mrXLocation = data.location;
    }
  }

  /** Spectators are told the double move, then each of its halves. */
  protected void play(MoveDouble move) {
    play((Move) move.move1);
    play((Move) move.move2);
    PlayerData data = getPlayer(move.colour);
    // The DoubleMove ticket is spent after both halves, which each spent their own ticket and
    // advanced the round.
    data.tickets.put(Ticket.DoubleMove, data.count(Ticket.DoubleMove) - 1);
  }

  protected void play(MovePass move) {
  }

  protected PlayerData getPlayer(Colour colour) {
    for (PlayerData data : players)
      if (data.colour == colour) return data;
    // Null when no player of that colour has joined.
    return null;
  }

  /** The moves the player of this colour may make from where it stands. */
  public List<Move> validMoves(Colour colour) {
    PlayerData data = getPlayer(colour);
    List<Move> moves = new ArrayList<Move>(singleMoves(colour, data.location, data.tickets));
    // A double move needs a DoubleMove ticket and room for two more rounds; with 14 rounds, round
    // 11 allows one (11 + 2 < 14) but round 12 does not.
    if (colour == Colour.Black && data.count(Ticket.DoubleMove) > 0 && round + 2 < rounds.size()) {
      for (Move first : new ArrayList<Move>(moves)) {
        MoveTicket move1 = (MoveTicket) first;
        // The second half is built from a copy with the first half's ticket spent, so one Bus
        // ticket cannot pay for both halves.
        Map<Ticket, Integer> left = new EnumMap<Ticket, Integer>(data.tickets);
        left.put(move1.ticket, left.get(move1.ticket) - 1);
        for (MoveTicket move2 : singleMoves(colour, move1.target, left))
          moves.add(MoveDouble.instance(colour, move1, move2));
      }
    }
    // Only a detective passes; Mr X with no move gets an empty list, which winners reads as his
    // loss.
    if (moves.isEmpty() && colour != Colour.Black) moves.add(MovePass.instance(colour));
    return moves;
  }

  private List<MoveTicket> singleMoves(Colour colour, int location, Map<Ticket, Integer> tickets) {
    List<MoveTicket> moves = new ArrayList<MoveTicket>();
    Node<Integer> node = graph.getNode(location);
    if (node == null) return moves;
    for (Edge<Integer, Transport> edge : graph.getEdgesFrom(node)) {
      int target = edge.getTarget().getIndex();
      // A location held by a detective is never a target, for Mr X or a detective.
      if (detectiveAt(target)) continue;
      Ticket ticket = ticketFor(edge.getData());
      if (tickets.getOrDefault(ticket, 0) > 0)
        moves.add(MoveTicket.instance(colour, ticket, target));
      // Mr X may also reach any neighbour with a secret ticket. A boat edge already asks for
      // SecretMove, so contains keeps that move from being added twice. E.g. a taxi edge to 5,
      // holding Taxi and SecretMove, gives Taxi 5 and SecretMove 5.
      MoveTicket secret = MoveTicket.instance(colour, Ticket.SecretMove, target);
      if (colour == Colour.Black && tickets.getOrDefault(Ticket.SecretMove, 0) > 0 && !moves.contains(secret))
        moves.add(secret);
    }
    return moves;
  }

  private static Ticket ticketFor(Transport transport) {
    if (transport == Transport.Boat) return Ticket.SecretMove;
    // Any other transport maps to the ticket of the same name; Enum.valueOf throws if there is
    // none.
    return Ticket.valueOf(transport.name());
  }

  private boolean detectiveAt(int location) {
    for (PlayerData data : players)
      if (data.colour != Colour.Black && data.location == location) return true;
    return false;
  }

  private boolean detectivesStuck() {
    for (PlayerData data : players)
      if (data.colour != Colour.Black && !(validMoves(data.colour).get(0) instanceof MovePass)) return false;
    return true;
  }

  public boolean isGameOver() {
    return !winners().isEmpty();
  }

  public Set<Colour> getWinningPlayers() {
    return winners();
  }

  private Set<Colour> winners() {
    Set<Colour> winners = new HashSet<Colour>();
    // Until every colour has joined there are no winners, so isGameOver is false.
    if (!isReady()) return winners;
    PlayerData mrX = getPlayer(Colour.Black);
    // Detectives win together when one stands on Mr X, or at his turn when he has no move. Mr X
    // wins when no detective can move, or at his turn once round reaches the last index of rounds,
    // e.g. round 13 of 14.
    if (detectiveAt(mrX.location) || (currentPlayer == Colour.Black && validMoves(Colour.Black).isEmpty())) {
      for (PlayerData data : players)
        if (data.colour != Colour.Black) winners.add(data.colour);
    } else if (detectivesStuck() || (round >= rounds.size() - 1 && currentPlayer == Colour.Black)) {
      winners.add(Colour.Black);
    }
    return winners;
  }
}
