package matchmaker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import messages.MessageConnection;
import messages.MessageInstance;
import messages.MessageNewInstance;
import messages.MessageRegister;
import messages.MessageRegistered;

import net.Server;
import net.TestClient;

public class SimpleMatchmakerTest {

	@Test
	public void theFirstTwoWaitingClientsArePairedAndAClosedOneIsDropped() throws Exception {
		int judgePort = TestClient.freePort(), clientPort = TestClient.freePort();
		Server judgeServer = new Server(judgePort), clientServer = new Server(clientPort);
		new SimpleMatchmaker(judgeServer, clientServer);
		try (TestClient judge = new TestClient(judgePort);
				TestClient gone = new TestClient(clientPort);
				TestClient first = new TestClient(clientPort);
				TestClient second = new TestClient(clientPort)) {
			judge.send(new MessageConnection("judge.test", 7000));
			gone.send(new MessageRegister("gone"));
			Thread.sleep(200);
			gone.close();
			Thread.sleep(200);
			first.send(new MessageRegister("first"));
			Thread.sleep(200);
			second.send(new MessageRegister("second"));
			assertEquals(new MessageNewInstance(0, 5), judge.receive());
			judge.send(new MessageInstance(0));
			assertEquals(new MessageRegistered(0, PlayerHandler.mrxColours(), "judge.test", 7000), first.receive());
			assertEquals(new MessageRegistered(0, PlayerHandler.detColours(), "judge.test", 7000), second.receive());
		} finally {
			judgeServer.close();
			clientServer.close();
		}
	}
}
