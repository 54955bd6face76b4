/*
 * Builds a SCORES message that wraps a map from String keys to Double scores, serializes it under
 * the key scores, and compares it by map equality after the base check.
 */
package messages;

import java.util.HashMap;
import java.util.Map;

public class MessageScores extends Message {
	/**
	 * MAP <String,Double> in Java is <String,double> in JSON
	 */
	public Map<String, Double> scores;

	public MessageScores(Map<String, Double> scores) {
		super(MessageType.SCORES);
		this.scores = scores;
	}

	@Override
	public String toJSON() {
		Map<String, Object> data = new HashMap<String, Object>();

		data.put("scores", scores);

		return super.toJSON(data);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;

		if (obj instanceof MessageScores) {
			MessageScores that = (MessageScores) obj;
			// Map equality ignores entry order but needs exact Double values, so a score of 1.0
			// and one of 1.00000001 make the messages unequal.
			if (!this.scores.equals(that.scores))
				return false;
		} else {
			return false;
		}

		return true;
	}

	public String toString() {
		return type + " " + scores;
	}
}
