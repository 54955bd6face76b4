package messages;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Gives the host and port of a judge: sent by a judge when it connects, and to a client that asks
 * where a game is played.
 */
public class MessageConnection extends Message {

    public String host;
    public Integer port;

    public MessageConnection(String host, Integer port) {
        super(MessageType.CONNECTION);
        this.host = host;
        this.port = port;
    }

    @Override
    public String toJSON() {
        Map<String, Object> data = new HashMap<>();
        data.put("host", this.host);
        data.put("port", this.port);
        return super.toJSON(data);
    }

    @Override
    public boolean equals(Object obj) {
        // The parent's equality must hold before host and port are compared, and either of those
        // may be null.
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof MessageConnection) {
            MessageConnection that = (MessageConnection) obj;
            return Objects.equals(this.host, that.host) && Objects.equals(this.port, that.port);
        }
        return false;
    }

    @Override
    public String toString() {
        // Gives the type, host and port separated by spaces.
        return this.type + " " + this.host + " " + this.port;
    }
}
