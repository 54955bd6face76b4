/*
 * Converts game and lobby messages to and from JSON text using Gson. Each subclass puts its fields
 * into a map and passes it to the shared toJSON(Map), which adds the "type" tag before
 * serialising. Parsing runs the other way: fromJSON reads the text into an untyped map, picks a
 * reader from the "type" tag, and that reader rebuilds collections, enum constants and Move
 * objects by hand. The untyped parse yields only strings, doubles, booleans, lists and maps, so
 * the readers cast and convert every field. Any failure along the way makes fromJSON log the input
 * and return null.
 */
package messages;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scotlandyard.Colour;
import scotlandyard.Move;
import scotlandyard.MoveDouble;
import scotlandyard.MovePass;
import scotlandyard.MoveTicket;
import scotlandyard.Ticket;

public abstract class Message {

    /**
     * Set only through the constructor that each subclass calls. It is written as the "type" key
     * on output and is the only field the base equals compares.
     */
    public MessageType type;

    /**
     * A constant's name is the wire value of the "type" key, so renaming one means incoming text
     * that uses the old name no longer parses. Each constant has a matching case in fromJSON.
     */
    public enum MessageType {
        REGISTER, REGISTER_MATCH,
        INSTANCE, NEW_INSTANCE,
        NOTIFY_TURN, NOTIFY,
        MOVE, STOP, SPECTATE, READY, JOIN,
        REGISTERED, GAME_OVER, TCP, GAMES, ENQUIRE, CLOSE, REQUEST_CONNECTION, CONNECTION,
        REQUEST_SCORES, SCORES,
        PENDING_GAME
    }

    protected Message(MessageType type) {
        this.type = type;
    }

    public abstract String toJSON();

    /**
     * Adds the "type" entry to the caller's map, changing that map in place, then serialises it.
     * Passing Map.class makes Gson write each value by its runtime class, which is how Move
     * objects and enum constants reach the output.
     */
    protected String toJSON(Map map) {
        map.put("type", this.type);
        Gson g = new Gson();
        return g.toJson(map, Map.class);
    }

    /**
     * Returns null rather than throwing on bad input. Unparseable text, a missing or unknown
     * "type" (valueOf throws), a field of the wrong JSON kind (ClassCastException) and a missing
     * number (unboxing a null) all end in the catch. Empty text makes Gson return null, so the
     * first get throws and is caught the same way.
     */
    public static Message fromJSON(String json) {
        Gson g = new Gson();
        try {
            Map data = g.fromJson(json, Map.class);
            MessageType type = MessageType.valueOf((String) data.get("type"));
            switch (type) {
                case CLOSE:
                    return fromJSONClose(data);
                case INSTANCE:
                    return fromJSONInstance(data);
                case MOVE:
                    return fromJSONMove(data);
                case NEW_INSTANCE:
                    return fromJSONNewInstance(data);
                case STOP:
                    return fromJSONStop(data);
                case SPECTATE:
                    return fromJSONSpectate(data);
                case NOTIFY:
                    return fromJSONNotify(data);
                case NOTIFY_TURN:
                    return fromJSONNotifyTurn(data);
                case REGISTER:
                    return fromJSONRegister(data);
                case REGISTER_MATCH:
                    return fromJSONRegisterMatch(data);
                case GAME_OVER:
                    return fromJSONGameOver(data);
                case READY:
                    return fromJSONReady(data);
                case JOIN:
                    return fromJSONJoin(data);
                case REGISTERED:
                    return fromJSONRegistered(data);
                case TCP:
                    return fromJSONTCP(data);
                case GAMES:
                    return fromJSONGames(data);
                case ENQUIRE:
                    return fromJSONEnquire(data);
                case REQUEST_CONNECTION:
                    return fromJSONRequestConnection(data);
                case CONNECTION:
                    return fromJSONConnection(data);
                case REQUEST_SCORES:
                    return fromJSONRequestScores(data);
                case SCORES:
                    return fromJSONScores(data);
                case PENDING_GAME:
                    return fromJSONPendingGame(data);
                // Every current constant has a case above, so this branch is reached only if a
                // constant is added without one.
                default:
                    return null;
            }
        } catch (Exception e) {
            System.out.println("GSON EXCEPTION, FROM JSON STRING: " + json + " E: " + e.toString());
            return null;
        }
    }

    /**
     * CLOSE, ENQUIRE, STOP, TCP and REQUEST_SCORES carry no fields beyond "type", so their readers
     * ignore the map.
     */
    private static Message fromJSONClose(Map data) {
        return new MessageClose();
    }

    /**
     * A missing "port" makes intFromMap throw, while a missing "host" just yields a null host.
     */
    private static Message fromJSONConnection(Map data) {
        String host = (String) data.get("host");
        Integer port = intFromMap(data, "port");
        return new MessageConnection(host, port);
    }

    private static Message fromJSONEnquire(Map data) {
        return new MessageEnquire();
    }

    /**
     * Winners arrive as a list of colour constant names. Collecting them into a HashSet drops
     * duplicates and order, so a list naming one colour twice gives a set of one. A missing list
     * throws in the loop, and fromJSON then returns null.
     */
    private static Message fromJSONGameOver(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        List winners = (List) data.get("winners");
        Set<Colour> properWinners = new HashSet<>();
        for (Object winner : winners) {
            properWinners.add(Colour.valueOf((String) winner));
        }
        return new MessageGameOver(gameId, properWinners);
    }

    /**
     * Rebuilds the map from id to student list. Each key must be a decimal integer string: "7"
     * becomes 7, while a non-numeric key throws NumberFormatException, which fromJSON turns into
     * null.
     */
    private static Message fromJSONGames(Map data) {
        Map sGames = (Map) data.get("games");
        Map<Integer, List<String>> games = new HashMap<>();
        for (Object key : sGames.keySet()) {
            // Gson reads JSON object keys as strings.
            Integer id = Integer.parseInt((String) key);
            List sStudents = (List) sGames.get(key);
            List<String> students = new ArrayList<>();
            for (Object object : sStudents) {
                students.add((String) object);
            }
            games.put(id, students);
        }
        return new MessageGames(games);
    }

    private static Message fromJSONInstance(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        return new MessageInstance(gameId);
    }

    private static Message fromJSONJoin(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        Colour colour = Colour.valueOf((String) data.get("colour"));
        return new MessageJoin(gameId, colour);
    }

    /**
     * The move is read from the top-level "move_type" and "move" keys of this same map, the shape
     * MessageMove.toJSON writes.
     */
    private static Message fromJSONMove(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        Integer token = intFromMap(data, "token");
        return new MessageMove(gameId, fromJSONMoveType(data), token);
    }

    private static Message fromJSONNewInstance(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        Integer noOfDetectives = intFromMap(data, "n_detectives");
        return new MessageNewInstance(gameId, noOfDetectives);
    }

    private static Message fromJSONNotify(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        return new MessageNotify(gameId, fromJSONMoveType(data));
    }

    /**
     * Each element of "valid_moves" is its own small map with "move_type" and "move", the shape
     * MessageNotifyTurn.serialisedMoves writes. Each one goes through fromJSONMoveType in list
     * order. An unknown move_type puts a null entry in the list rather than raising an error.
     */
    private static Message fromJSONNotifyTurn(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        List sValidMoves = (List) data.get("valid_moves");
        List<Move> validMoves = new ArrayList<>();
        for (Object item : sValidMoves) {
            Map moveMap = (Map) item;
            Move move = fromJSONMoveType(moveMap);
            validMoves.add(move);
        }
        Integer location = intFromMap(data, "location");
        long timestamp = longFromMap(data, "timestamp");
        Integer token = intFromMap(data, "token");
        return new MessageNotifyTurn(gameId, validMoves, location, timestamp, token);
    }

    private static Message fromJSONPendingGame(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        List sOpponents = (List) data.get("opponents");
        List<String> opponents = new ArrayList<>();
        for (Object object : sOpponents) {
            opponents.add((String) object);
        }
        return new MessagePendingGame(gameId, opponents);
    }

    /**
     * Rebuilds the game state: the per-round booleans, the colour order, each colour's location,
     * and a nested colour-to-ticket-to-count map. Every map key must be an exact Colour or Ticket
     * constant name, or valueOf throws and the whole message parses as null.
     */
    private static Message fromJSONReady(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        // Unboxed into a primitive here, so a missing "n_detectives" throws NullPointerException
        // instead of passing null on.
        int nDetectives = intFromMap(data, "n_detectives");
        List srounds = (List) data.get("rounds");
        List<Boolean> rounds = new ArrayList<>();
        for (Object round : srounds) {
            rounds.add((Boolean) round);
        }
        List sColours = (List) data.get("colours");
        List<Colour> colours = new ArrayList<>();
        for (Object colour : sColours) {
            colours.add(Colour.valueOf((String) colour));
        }
        Map slocations = (Map) data.get("locations");
        Map<Colour, Integer> locations = new HashMap<>();
        for (Object key : slocations.keySet()) {
            Colour colour = Colour.valueOf((String) key);
            // The nested location map is itself an untyped Gson map, so intFromMap works on it
            // with the colour name as the key.
            locations.put(colour, intFromMap(slocations, (String) key));
        }
        Map<Colour, Map<Ticket, Integer>> tickets = new HashMap<>();
        Map stickets = (Map) data.get("tickets");
        for (Object key : stickets.keySet()) {
            Colour colour = Colour.valueOf((String) key);
            Map st = (Map) stickets.get(key);
            Map<Ticket, Integer> ticks = new HashMap<>();
            for (Object key2 : st.keySet()) {
                Ticket tick = Ticket.valueOf((String) key2);
                int num = intFromMap(st, (String) key2);
                ticks.put(tick, num);
            }
            tickets.put(colour, ticks);
        }
        Integer currentRound = intFromMap(data, "current_round");
        return new MessageReady(gameId, nDetectives, rounds, colours, locations, tickets, currentRound);
    }

    private static Message fromJSONRegister(Map data) {
        String studentId = (String) data.get("student_id");
        return new MessageRegister(studentId);
    }

    private static Message fromJSONRegisterMatch(Map data) {
        String studentId = (String) data.get("student_id");
        List sOpponents = (List) data.get("opponents");
        List<String> opponents = new ArrayList<>();
        for (Object object : sOpponents) {
            opponents.add((String) object);
        }
        return new MessageRegisterMatch(studentId, opponents);
    }

    private static Message fromJSONRegistered(Map data) {
        Integer gameId = intFromMap(data, "game_id");
        String host = (String) data.get("host");
        Integer port = intFromMap(data, "port");
        List sColours = (List) data.get("colours");
        List<Colour> colours = new ArrayList<>();
        for (Object object : sColours) {
            colours.add(Colour.valueOf((String) object));
        }
        return new MessageRegistered(gameId, colours, host, port);
    }

    /**
     * Unlike the other readers, REQUEST_CONNECTION and SPECTATE expect "game_id" as a JSON string
     * such as "12". A numeric 12 arrives as a Double, the String cast fails, and fromJSON returns
     * null.
     */
    private static Message fromJSONRequestConnection(Map data) {
        Integer gameId = Integer.parseInt((String) data.get("game_id"));
        return new MessageRequestConnection(gameId);
    }

    private static Message fromJSONStop(Map data) {
        return new MessageStop();
    }

    private static Message fromJSONSpectate(Map data) {
        Integer gameId = Integer.parseInt((String) data.get("game_id"));
        return new MessageSpectate(gameId);
    }

    private static Message fromJSONTCP(Map data) {
        return new MessageTcp();
    }

    private static Message fromJSONRequestScores(Map data) {
        return new MessageRequestScores();
    }

    /**
     * A rating written as a whole number, such as 1500, still arrives as the Double 1500.0, so the
     * cast holds. A quoted rating would fail it.
     */
    private static Message fromJSONScores(Map data) {
        Map<String, Double> scores = new HashMap<>();
        Map sscores = (Map) data.get("scores");
        for (Object key : sscores.keySet()) {
            String teamId = (String) key;
            Double rating = (Double) sscores.get(key);
            scores.put(teamId, rating);
        }
        return new MessageScores(scores);
    }

    /**
     * Dispatches on the exact class simple names written by the toJSON methods. Any other value
     * leaves move null, and a missing "move_type" throws when equals is called on it.
     */
    private static Move fromJSONMoveType(Map data) {
        String moveType = (String) data.get("move_type");
        Move move = null;
        if (moveType.equals("MoveTicket")) {
            move = fromJSONMoveTicket((Map) data.get("move"));
        } else if (moveType.equals("MovePass")) {
            move = fromJSONMovePass((Map) data.get("move"));
        } else if (moveType.equals("MoveDouble")) {
            move = fromJSONMoveDouble((Map) data.get("move"));
        }
        return move;
    }

    /**
     * The two halves are plain ticket maps without their own move_type, so they go straight to
     * fromJSONMoveTicket. The casts rely on MoveTicket.instance returning a MoveTicket.
     */
    private static Move fromJSONMoveDouble(Map data) {
        Colour colour = Colour.valueOf((String) data.get("colour"));
        MoveTicket move1 = (MoveTicket) fromJSONMoveTicket((Map) data.get("move1"));
        MoveTicket move2 = (MoveTicket) fromJSONMoveTicket((Map) data.get("move2"));
        return MoveDouble.instance(colour, move1, move2);
    }


    private static Move fromJSONMovePass(Map data) {
        Colour colour = Colour.valueOf((String) data.get("colour"));
        return MovePass.instance(colour);
    }

    /**
     * Needs "colour", "ticket" and "target". The first two must be constant names, and target is
     * truncated to an int, so 117.0 becomes 117.
     */
    private static Move fromJSONMoveTicket(Map data) {
        Colour colour = Colour.valueOf((String) data.get("colour"));
        Ticket ticket = Ticket.valueOf((String) data.get("ticket"));
        int target = intFromMap(data, "target");
        return MoveTicket.instance(colour, ticket, target);
    }

    // Gson reads untyped JSON numbers as doubles
    private static int intFromMap(Map data, String key) {
        double val = (double) data.get(key);
        return (int) val;
    }

    // Gson reads untyped JSON numbers as doubles
    private static long longFromMap(Map data, String key) {
        double val = (double) data.get(key);
        return (long) val;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Message) {
            Message that = (Message) obj;
            return this.type == that.type;
        }
        return false;
    }

    @Override
    public String toString() {
        return type.toString();
    }

}
