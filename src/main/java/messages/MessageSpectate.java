/*
 * Builds a SPECTATE message for one game id, serializes it under game_id, and compares it by that
 * id after the base check.
 */
package messages;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MessageSpectate extends Message {
	public Integer gameId;

	public MessageSpectate(Integer gameId) {
		super(MessageType.SPECTATE);
		this.gameId = gameId;
	}

	@Override
	public String toJSON() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("game_id", gameId);
		return super.toJSON(data);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		if (obj instanceof MessageSpectate) {
			MessageSpectate that = (MessageSpectate) obj;
			// Objects.equals counts two null ids as equal and does not throw when either id is
			// null.
			if (!Objects.equals(this.gameId, that.gameId))
				return false;
		} else {
			return false;
		}
		return true;
	}

	public String toString() {
		return type + " " + gameId;
	}
}
