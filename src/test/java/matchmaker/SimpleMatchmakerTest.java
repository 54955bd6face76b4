/*
 * Runs SimpleMatchmaker on a judge port and a client port. The tests check that it pairs
 * registered clients in arrival order once a judge is connected: the first client gets Mr X's
 * colours and the second the detectives'. A client that closed before pairing is left out. A
 * connection on the judge port that closes without identifying itself does not block the judge
 * that connects later.
 */
package matchmaker;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import messages.MessageConnection;
import messages.MessageInstance;
import messages.MessageNewInstance;
import messages.MessageRegister;
import messages.MessageRegistered;

import net.Server;
import net.TestClient;

public class SimpleMatchmakerTest {

	private int judgePort, clientPort;
	private Server judgeServer, clientServer;

	@Before
	public void start() throws Exception {
		judgePort = TestClient.freePort();
		clientPort = TestClient.freePort();
		judgeServer = new Server(judgePort);
		clientServer = new Server(clientPort);
		new SimpleMatchmaker(judgeServer, clientServer);
	}

	@After
	public void stop() {
		judgeServer.close();
		clientServer.close();
	}

	@Test
	public void theFirstTwoWaitingClientsArePairedAndAClosedOneIsDropped() throws Exception {
		try (TestClient judge = new TestClient(judgePort);
				TestClient gone = new TestClient(clientPort);
				TestClient first = new TestClient(clientPort);
				TestClient second = new TestClient(clientPort)) {
			judge.send(new MessageConnection("judge.test", 7000));
			// This client registers and then closes, with sleeps so each step is handled before
			// the next.
			gone.send(new MessageRegister("gone"));
			Thread.sleep(200);
			gone.close();
			Thread.sleep(200);
			first.send(new MessageRegister("first"));
			Thread.sleep(200);
			second.send(new MessageRegister("second"));
			// The first game pairs first and second, so the closed client was not matched.
			assertEquals(new MessageNewInstance(0, 5), judge.receive());
			judge.send(new MessageInstance(0));
			assertEquals(new MessageRegistered(0, PlayerHandler.mrxColours(), "judge.test", 7000), first.receive());
			assertEquals(new MessageRegistered(0, PlayerHandler.detColours(), "judge.test", 7000), second.receive());
		}
	}

	@Test
	public void clientsThatCameBeforeTheJudgeArePairedWhenItConnects() throws Exception {
		try (TestClient notJudge = new TestClient(judgePort);
				TestClient first = new TestClient(clientPort);
				TestClient second = new TestClient(clientPort);
				TestClient judge = new TestClient(judgePort)) {
			// A connection on the judge port that closes while there is no judge.
			notJudge.close();
			first.send(new MessageRegister("first"));
			Thread.sleep(200);
			second.send(new MessageRegister("second"));
			Thread.sleep(200);
			// The judge connects only after both clients are waiting, so the pairing happens when
			// it arrives.
			judge.send(new MessageConnection("judge.test", 7000));
			// The game id is taken from the request rather than assumed to be 0.
			Integer gameId = ((MessageNewInstance) judge.receive()).gameId;
			judge.send(new MessageInstance(gameId));
			assertEquals(new MessageRegistered(gameId, PlayerHandler.mrxColours(), "judge.test", 7000), first.receive());
			assertEquals(new MessageRegistered(gameId, PlayerHandler.detColours(), "judge.test", 7000), second.receive());
		}
	}
}
