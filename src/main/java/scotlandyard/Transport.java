package scotlandyard;

/**
 * What joins two locations of the board. A boat is taken with a SecretMove ticket.
 */
public enum Transport {
  /**
   * Board files name these through Transport.valueOf, so each word there must match a name
   * exactly.
   */
  Taxi, Bus, Underground, Boat
}
