/*
 * Runs a real Matchmaker on three free ports (judge, client and GUI) against TestClient
 * connections. Its console is fed through a pipe and its printed output is captured. Each test
 * gives it a fresh database file, then drives registrations, judge instance replies and game-over
 * messages. The tests check the messages sent back, the ratings the GUI receives, what a restart
 * on the same file recovers, match requests, spectator updates and a console-started tournament.
 * Short sleeps let the matchmaker handle one message before the next arrives.
 */
package matchmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import messages.Message;
import messages.MessageConnection;
import messages.MessageEnquire;
import messages.MessageGameOver;
import messages.MessageGames;
import messages.MessageInstance;
import messages.MessageNewInstance;
import messages.MessagePendingGame;
import messages.MessageRegister;
import messages.MessageRegisterMatch;
import messages.MessageRegistered;
import messages.MessageRequestScores;
import messages.MessageScores;

import net.DatabaseHelper;
import net.Server;
import net.TestClient;

import scotlandyard.Colour;

public class MatchmakerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<Server> servers = new ArrayList<Server>();
	private List<TestClient> clients = new ArrayList<TestClient>();
	private PipedOutputStream console;
	private PrintStream out = System.out;
	private ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private int judgePort, clientPort, guiPort;

	@Before
	public void useOwnDatabase() throws Exception {
		// Each test gets its own temporary database file through this property, set before
		// anything in the test opens the database.
		System.setProperty("matchmaker.database", folder.newFile("test.db").getPath());
	}

	@After
	public void stop() throws Exception {
		// Restores the real standard output that start() replaced.
		System.setOut(out);
		for (TestClient client : clients)
			client.close();
		for (Server server : servers)
			server.close();
		if (console != null)
			console.close();
	}

	/**
	 * Starts a Matchmaker on free ports, as MatchmakerService does, with a console the test types on
	 * and what it prints caught.
	 */
	private void start() throws Exception {
		judgePort = TestClient.freePort();
		clientPort = TestClient.freePort();
		guiPort = TestClient.freePort();
		// Words written by type() reach the matchmaker's standard input through this pipe.
		PipedInputStream in = new PipedInputStream();
		console = new PipedOutputStream(in);
		System.setIn(in);
		// Autoflush keeps the captured text current for prints() to search.
		System.setOut(new PrintStream(printed, true));
		Server judge = new Server(judgePort), client = new Server(clientPort), gui = new Server(guiPort);
		servers.addAll(Arrays.asList(judge, client, gui));
		new Matchmaker(judge, client, gui);
	}

	private TestClient connect(int port) throws Exception {
		TestClient client = new TestClient(port);
		clients.add(client);
		return client;
	}

	private void type(String word) throws Exception {
		console.write((word + "\n").getBytes(StandardCharsets.UTF_8));
		console.flush();
	}

	/** Whether the matchmaker prints the text within five seconds. */
	private boolean prints(String text) throws Exception {
		// Checks every 100 ms, up to 50 times.
		for (int i = 0; i < 50 && !printed.toString().contains(text); i++)
			Thread.sleep(100);
		return printed.toString().contains(text);
	}

	private TestClient judge() throws Exception {
		TestClient judge = connect(judgePort);
		judge.send(new MessageConnection("judge.test", 7000));
		// Gives the matchmaker time to record the judge before clients register.
		Thread.sleep(200);
		return judge;
	}

	private TestClient register(String team) throws Exception {
		TestClient client = connect(clientPort);
		client.send(new MessageRegister(team));
		Thread.sleep(100);
		return client;
	}

	/** Reads SCORES until one holds the given team ratings. */
	private Map<String, Double> awaitScores(TestClient gui, Map<String, Double> expected) throws Exception {
		while (true) {
			Message message = gui.receive();
			if (message instanceof MessageScores) {
				Map<String, Double> scores = ((MessageScores) message).scores;
				// Skips SCORES messages sent before every expected game has been rated. If no
				// matching message ever comes, the loop waits on receive indefinitely.
				if (scores.entrySet().containsAll(expected.entrySet()))
					return scores;
			}
		}
	}

	/** alpha (Black) beats beta in game 0; seven more teams fill the pool so games are made at once. */
	private void playFinishedGame(TestClient judge) throws Exception {
		register("alpha");
		register("beta");
		// Seven more teams make nine in the pool.
		for (int i = 0; i < 7; i++)
			register("team" + i);
		judge.await(new MessageNewInstance(0, 5));
		judge.send(new MessageInstance(0));
		Thread.sleep(200);
		judge.send(new MessageGameOver(0, Set.of(Colour.Black)));
	}

	@Test
	public void twoRegisteredTeamsAreMatchedAndSentToTheJudge() throws Exception {
		start();
		TestClient judge = judge();
		TestClient alpha = register("alpha");
		TestClient beta = register("beta");
		assertEquals(new MessageNewInstance(0, 5), judge.receive());
		judge.send(new MessageInstance(0));
		assertEquals(new MessageRegistered(0, PlayerHandler.mrxColours(), "judge.test", 7000), alpha.receive());
		assertEquals(new MessageRegistered(0, PlayerHandler.detColours(), "judge.test", 7000), beta.receive());
		// Sent as raw JSON with game_id as a string, the form MessageTest shows is read.
		alpha.send("{\"type\":\"REQUEST_CONNECTION\",\"game_id\":\"0\"}");
		assertEquals(new MessageConnection("judge.test", 7000), alpha.receive());
	}

	@Test
	public void eachFinishedGameCountsOnceInTheScoresSentToTheGui() throws Exception {
		start();
		TestClient judge = judge();
		TestClient gui = connect(guiPort);
		gui.send(new MessageRequestScores());
		assertEquals(new MessageScores(Map.of()), gui.receive());
		playFinishedGame(judge);
		// Two other teams play game 2, which its Mr X wins.
		judge.await(new MessageNewInstance(2, 5));
		judge.send(new MessageInstance(2));
		judge.send(new MessageGameOver(2, Set.of(Colour.Black)));
		// alpha comes back for game 1, the return match, which beta (Black) wins after game 2.
		register("alpha");
		judge.await(new MessageNewInstance(1, 5));
		judge.send(new MessageInstance(1));
		Thread.sleep(200);
		judge.send(new MessageGameOver(1, Set.of(Colour.Black)));
		// More teams make more batch writes, each rating the games finished since the last.
		for (int i = 0; i < 8; i++)
			register("extra" + i);
		// alpha wins game 0 first, leaving alpha at 1050 and beta at 950. In game 1, beta at 950
		// beats alpha at 1050 and gains 100 × (1 − 1/(1 + 10^(100/400))) ≈ 64.01. That leaves
		// alpha ≈ 985.99 and beta ≈ 1014.01, which the GUI receives as 985 and 1014.
		awaitScores(gui, Map.of("alpha", 985.0, "beta", 1014.0));
		Thread.sleep(1000);
		TestClient lateGui = connect(guiPort);
		lateGui.send(new MessageRequestScores());
		Map<String, Double> scores = ((MessageScores) lateGui.receive()).scores;
		assertEquals(985.0, scores.get("alpha"), 0.0);
		assertEquals(1014.0, scores.get("beta"), 0.0);
		// Besides alpha and beta, the winner and loser of game 2 sit at 1050 and 950, and every
		// other team is still at 1000.
		assertEquals(1, Collections.frequency(scores.values(), 1050.0));
		assertEquals(1, Collections.frequency(scores.values(), 950.0));
		assertEquals(scores.size() - 4, Collections.frequency(scores.values(), 1000.0));
		type("rescore");
		// After "rescore", a GUI already connected is sent the same ratings again.
		assertEquals(scores, ((MessageScores) lateGui.receive()).scores);
	}

	@Test
	public void aRestartedMatchmakerHasWhatItWrote() throws Exception {
		start();
		playFinishedGame(judge());
		DatabaseHelper database = new DatabaseHelper();
		// More teams make more batches, until the finished game and its ratings are written.
		for (int i = 0; !database.getAllGames(3).containsKey(0)
				|| database.getAllTeams().get("alpha").rating <= 1000.0; i++) {
			// Gives up after 50 extra registrations, about ten seconds of 200 ms waits.
			assertTrue("not written", i < 50);
			register("extra" + i);
			Thread.sleep(200);
		}
		// Clearing the lists afterwards stops the @After method from closing these servers and
		// clients a second time.
		stop();
		servers.clear();
		clients.clear();
		Map<String, MatchedTeam> teams = database.getAllTeams();
		// Counts the games in every status from 0 to 3; the first game after the restart is
		// expected to take this count as its id.
		int games = 0;
		for (int status = 0; status < 4; status++)
			games += database.getAllGames(status).size();

		start();
		TestClient judge = judge();
		TestClient gui = connect(guiPort);
		gui.send(new MessageRequestScores());
		Map<String, Double> scores = ((MessageScores) gui.receive()).scores;
		assertEquals(teams.keySet(), scores.keySet());
		// The GUI value is the stored rating rounded down.
		assertEquals(Math.floor(teams.get("alpha").rating), scores.get("alpha"), 0.0);
		assertEquals(Set.of("alpha"), database.getAllGames(3).get(0).getWinners());
		for (int i = 0; i < 9; i++)
			register("new" + i);
		// Nine new registrations make the first game after the restart, and its id continues from
		// the stored games.
		assertEquals(new MessageNewInstance(games, 5), judge.receive());
		// The first batch write after the restart does not count game 0 again.
		scores = awaitScores(gui, Map.of("new0", 1000.0));
		// alpha and beta still hold their pre-restart ratings, so game 0 was not rated a second
		// time.
		assertEquals(Math.floor(teams.get("alpha").rating), scores.get("alpha"), 0.0);
		assertEquals(Math.floor(teams.get("beta").rating), scores.get("beta"), 0.0);
	}

	/** A names B, then B names A: game 0 starts, and B, first of A's list, plays Black. */
	private void playMatch(TestClient judge) throws Exception {
		TestClient a = connect(clientPort), b = connect(clientPort);
		a.send(new MessageRegisterMatch("A", Arrays.asList("B")));
		// A waits in game 0 for the listed team until B names A back.
		assertEquals(new MessagePendingGame(0, Arrays.asList("B")), a.receive());
		b.send(new MessageRegisterMatch("B", Arrays.asList("A")));
		assertEquals(new MessageNewInstance(0, 5), judge.receive());
		judge.send(new MessageInstance(0));
		// A, which named the match first, receives the detective colours and B receives Mr X's.
		assertEquals(new MessageRegistered(0, PlayerHandler.detColours(), "judge.test", 7000), a.receive());
		assertEquals(new MessageRegistered(0, PlayerHandler.mrxColours(), "judge.test", 7000), b.receive());
	}

	@Test
	public void teamsThatNameEachOtherArePlayedTogether() throws Exception {
		start();
		playMatch(judge());
	}

	@Test
	public void aSpectatorIsSentTheRunningGamesWhenTheyChange() throws Exception {
		start();
		TestClient judge = judge();
		TestClient spectator = connect(clientPort);
		spectator.send(new MessageEnquire());
		assertEquals(new MessageGames(Map.of()), spectator.receive());
		playMatch(judge);
		// The spectator is sent the running games again once game 0 starts, with both teams under
		// it.
		Map<Integer, List<String>> games = ((MessageGames) spectator.receive()).games;
		assertEquals(Set.of("A", "B"), Set.copyOf(games.get(0)));
		judge.send(new MessageGameOver(0, Set.of(Colour.Black)));
		// After game 0 ends, the spectator is sent an empty map.
		assertEquals(new MessageGames(Map.of()), spectator.receive());
	}

	@Test
	public void aTournamentOfTheFourBestTeamsPlaysToItsWinner() throws Exception {
		DatabaseHelper database = new DatabaseHelper();
		// Three teams are stored directly in the database with ratings above the 1000 a registered
		// team is seen to start with in the other tests.
		database.addTeam("t1", 1400.0, 0, 0L);
		database.addTeam("t2", 1300.0, 0, 0L);
		database.addTeam("t3", 1200.0, 0, 0L);
		start();
		TestClient judge = judge();
		type("switch");
		// With only three teams on record, "switch" prints both failure lines.
		assertTrue(prints("Could not create tournament: Not enough registered players."));
		assertTrue(prints("Shortlist is not correct size: 4, 3"));
		// A fourth team makes the shortlist complete.
		register("t4");
		type("switch");
		Thread.sleep(200);
		// Brackets: t1 (Black) against t2 in game 0, t3 (Black) against t4 in game 1.
		TestClient t1 = register("t1");
		register("t2");
		register("t3");
		// Waits until both bracket games have been asked for.
		judge.await(new MessageNewInstance(1, 5));
		judge.send(new MessageInstance(0));
		judge.send(new MessageInstance(1));
		judge.send(new MessageGameOver(0, Set.of(Colour.Black)));
		// Game 1 is won by the detectives, so t4 beats t3, who played Black.
		judge.send(new MessageGameOver(1, Set.copyOf(PlayerHandler.detColours())));
		Thread.sleep(200);
		// The final, t1 (Black) against t4, starts when its teams register again. Its game, like
		// game 1 before it, is asked for once as a bracket game and not again as t1's game.
		t1.send(new MessageRegister("t1"));
		// Only one new instance, game 2, is asked for when t1 registers again for the final.
		assertEquals(new MessageNewInstance(2, 5), judge.receive());
		judge.send(new MessageInstance(2));
		judge.send(new MessageGameOver(2, Set.of(Colour.Black)));
		// Passes the captured output as the failure message, so a failing run shows what was
		// printed.
		assertTrue(printed.toString(), prints("Tournament has ended, winner was: t1"));
	}

	@Test
	public void anUnknownConsoleWordIsNotRecognised() throws Exception {
		start();
		type("hello");
		// Any word other than the known commands prints "Not recognised".
		assertTrue(prints("Not recognised"));
	}
}
