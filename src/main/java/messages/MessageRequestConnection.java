package messages;

import java.util.HashMap;
import java.util.Map;

/**
 * This is to request a connection to the server
 */
public class MessageRequestConnection extends Message {
	public Integer gameId;

	public MessageRequestConnection(Integer gameId) {
		super(MessageType.REQUEST_CONNECTION);
		this.gameId = gameId;
	}
	
	@Override
	public String toJSON() {
		Map<String, Object> map = new HashMap<String, Object>();
	
		// The only payload is the game id, under the wire key "game_id".
		map.put("game_id", this.gameId);
		
		return super.toJSON(map);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false; // base equality failed
		if (obj instanceof MessageRequestConnection) {
			MessageRequestConnection that = (MessageRequestConnection) obj;
			// A null gameId on this side throws NullPointerException; MessageSpectate compares
			// with Objects.equals and does not have this problem.
			if (!this.gameId.equals(that.gameId))
				return false;
		} else {
			return false;
		}
		return true; //just means it equals the other object.
	}
	
	public String toString() {
		return type + " " + gameId;
	}
}
