/*
 * Carries a game's state: the detective count, per-round flags, colour order, each colour's
 * location, each colour's ticket counts and the current round. toJSON writes each field under its
 * own key. Message.fromJSONReady rebuilds the nested maps, so map keys must be exact Colour and
 * Ticket constant names.
 */
package messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scotlandyard.Colour;
import scotlandyard.Ticket;

public class MessageReady extends Message {

    public Integer gameId;
    /**
     * Serialised under "n_detectives" rather than under its field name.
     */
    public Integer numDetectives;
    public List<Boolean> rounds;
    public List<Colour> colours;
    public Map<Colour, Integer> locations;
    public Map<Colour, Map<Ticket, Integer>> tickets;
    public Integer currentRound;

    public MessageReady(Integer gameId, Integer numDetectives, List<Boolean> rounds,
                        List<Colour> colours, Map<Colour, Integer> locations,
                        Map<Colour, Map<Ticket, Integer>> tickets, Integer currentRound) {
        super(MessageType.READY);
        this.gameId = gameId;
        this.numDetectives = numDetectives;
        this.rounds = rounds;
        this.colours = colours;
        this.locations = locations;
        this.tickets = tickets;
        this.currentRound = currentRound;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", this.gameId);
        data.put("n_detectives", this.numDetectives);
        data.put("rounds", this.rounds);
        data.put("colours", this.colours);
        // JSON object keys are always strings, so the reader converts the keys of this map and the
        // tickets map back with Colour.valueOf and Ticket.valueOf.
        data.put("locations", this.locations);
        data.put("tickets", this.tickets);
        data.put("current_round", this.currentRound);
        return super.toJSON(data);
    }

    @Override
    public String toString() {
        return this.type + " " + this.gameId + " " + this.numDetectives + " " + this.colours + " " +
                this.locations.toString();
    }

    /**
     * Compares all seven fields, including the nested ticket maps by value. The list fields must
     * match in order, while the map fields ignore order.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageReady) {
            MessageReady that = (MessageReady) obj;
            if (!this.gameId.equals(that.gameId)) {
                return false;
            }
            if (!this.numDetectives.equals(that.numDetectives)) {
                return false;
            }
            if (!this.rounds.equals(that.rounds)) {
                return false;
            }
            if (!this.colours.equals(that.colours)) {
                return false;
            }
            if (!this.locations.equals(that.locations)) {
                return false;
            }
            if (!this.tickets.equals(that.tickets)) {
                return false;
            }
            if (!this.currentRound.equals(that.currentRound)) {
                return false;
            }
            return true;
        }
        return false;
    }
}
