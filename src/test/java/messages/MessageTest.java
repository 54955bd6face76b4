/*
 * Round-trips one instance of each message type through toJSON and fromJSON and expects an equal
 * message back. It also checks that REQUEST_CONNECTION and SPECTATE read game_id only as a quoted
 * string. fromJSON returns null for a numeric game_id and for an unknown type.
 */
package messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import scotlandyard.Colour;
import scotlandyard.Move;
import scotlandyard.MoveDouble;
import scotlandyard.MovePass;
import scotlandyard.MoveTicket;
import scotlandyard.Ticket;

public class MessageTest {

	/** Game ids and locations above 127 are not shared boxed Integers, so they must compare by value. */
	@Test
	public void everyMessageComesBackFromItsJson() {
		MoveTicket taxi = MoveTicket.instance(Colour.Black, Ticket.Taxi, 12);
		// The second half of the double move uses a SecretMove ticket, so that ticket is covered
		// as well.
		MoveDouble twice = MoveDouble.instance(Colour.Black, taxi, MoveTicket.instance(Colour.Black, Ticket.SecretMove, 4));
		List<Move> moves = Arrays.asList(taxi, twice, MovePass.instance(Colour.Blue));
		List<Message> messages = Arrays.asList(new MessageClose(), new MessageEnquire(), new MessageStop(),
				new MessageTcp(), new MessageRequestScores(), new MessageConnection("judge", 7000),
				new MessageInstance(300), new MessageNewInstance(300, 5), new MessageJoin(300, Colour.Red),
				new MessageMove(300, twice, 99), new MessageNotify(300, MovePass.instance(Colour.Green)),
				new MessageNotifyTurn(300, moves, 150, 1234567890123L, 99),
				new MessageGameOver(300, Set.of(Colour.Blue, Colour.Red)),
				new MessageReady(300, 2, Arrays.asList(false, true), Arrays.asList(Colour.Black, Colour.Blue),
						Map.of(Colour.Black, 5, Colour.Blue, 7), Map.of(Colour.Blue, Map.of(Ticket.Bus, 8)), 1),
				new MessageRegister("alpha"), new MessageRegisterMatch("alpha", Arrays.asList("beta")),
				new MessageRegistered(300, Arrays.asList(Colour.Black), "judge", 7000),
				new MessageScores(Map.of("alpha", 1050.0)), new MessagePendingGame(300, Arrays.asList("beta")),
				new MessageGames(Map.of(300, Arrays.asList("alpha", "beta"))));
		// Relies on each message class defining equals by value.
		for (Message message : messages)
			assertEquals(message, Message.fromJSON(message.toJSON()));
	}

	@Test
	public void requestConnectionAndSpectateReadTheGameIdAsAString() {
		assertEquals(new MessageRequestConnection(7),
				Message.fromJSON("{\"type\":\"REQUEST_CONNECTION\",\"game_id\":\"7\"}"));
		assertEquals(new MessageSpectate(7), Message.fromJSON("{\"type\":\"SPECTATE\",\"game_id\":\"7\"}"));
		// A numeric game_id is not accepted for SPECTATE, so fromJSON returns null.
		assertNull(Message.fromJSON("{\"type\":\"SPECTATE\",\"game_id\":7}"));
		assertNull(Message.fromJSON("{\"type\":\"UNKNOWN\"}"));
	}
}
