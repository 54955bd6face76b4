package scotlandyard;

/**
 * The tickets a player spends to move.
 */
public enum Ticket {
    /**
     * Taxi, Bus and Underground share their names with Transport; DoubleMove and SecretMove have
     * no matching Transport.
     */
    Taxi, Bus, Underground, DoubleMove, SecretMove
}
