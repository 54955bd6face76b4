package scotlandyard;

import java.util.EnumMap;
import java.util.Map;

/**
 * A joined player of a game: who plays the colour, where it stands and the tickets it holds.
 */
public class PlayerData {
  public Player player;
  public Colour colour;
  public int location;
  public Map<Ticket, Integer> tickets;

  public PlayerData(Player player, Colour colour, int location, Map<Ticket, Integer> tickets) {
    this.player = player;
    this.colour = colour;
    this.location = location;
    // The tickets are copied into an EnumMap, so play changes these counts and never the caller's
    // map, which may even be unmodifiable.
    this.tickets = new EnumMap<Ticket, Integer>(Ticket.class);
    this.tickets.putAll(tickets);
  }

  public int count(Ticket ticket) {
    // A ticket never given counts as 0.
    return tickets.getOrDefault(ticket, 0);
  }
}
