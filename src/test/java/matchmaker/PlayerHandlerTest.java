/*
 * Checks the rating arithmetic and colour assignment of a PlayerHandler over a TeamTableHandler.
 * Each test uses a fresh temporary database, and one test uses no database at all. Ratings use the
 * logistic expected score with a 400-point scale.
 */
package matchmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.DatabaseHelper;

import scotlandyard.Colour;

public class PlayerHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TeamTableHandler teams;
	private PlayerHandler players;

	@Before
	public void setUp() throws Exception {
		System.setProperty("matchmaker.database", folder.newFile("test.db").getPath());
		teams = new TeamTableHandler(new DatabaseHelper());
		players = new PlayerHandler(teams);
	}

	@Test
	public void eloExpectedScoreAndRatingChange() {
		// For 1400 against 1000: 1/(1 + 10^((1000 − 1400)/400)) = 1/(1 + 0.1) = 1/1.1.
		assertEquals(0.5, players.expectedScore(1000.0, 1000.0), 1e-9);
		assertEquals(1 / 1.1, players.expectedScore(1400.0, 1000.0), 1e-9);
		for (String team : Arrays.asList("a", "b", "c"))
			teams.addTeam(team);
		// At equal ratings of 1000 the expected score is 0.5, so the winner gains 50 and the loser
		// drops 50 (100 × 0.5).
		players.adjustRating(Set.of("a"), Set.of("b"));
		assertEquals(1050.0, teams.getRating("a"), 1e-9);
		assertEquals(950.0, teams.getRating("b"), 1e-9);
		// c (1000) beating a (1050): a loses 100 * 1 / (1 + 10^(-50/400)).
		double loss = 100 / (1 + Math.pow(10, -50.0 / 400));
		players.adjustRating(Set.of("c"), Set.of("a"));
		assertEquals(1050.0 - loss, teams.getRating("a"), 1e-9);
		assertEquals(1000.0 + loss, teams.getRating("c"), 1e-9);
	}

	@Test
	public void withoutADatabaseTheTeamsAreKeptInMemory() {
		// With a null database, added teams and their ratings still change and can be read back.
		TeamTableHandler memory = new TeamTableHandler(null);
		for (String team : Arrays.asList("a", "b", "c"))
			memory.addTeam(team);
		new PlayerHandler(memory).adjustRating(Set.of("a"), Set.of("b"));
		assertEquals(1050.0, memory.getRating("a"), 1e-9);
	}

	@Test
	public void detectiveColoursAreSplitAmongTheOtherPlayers() {
		// A single player cannot be given colours, so the result is null.
		assertNull(players.assignPlayerColours(Arrays.asList("x")));
		Map<String, List<Colour>> two = players.assignPlayerColours(Arrays.asList("x", "d"));
		assertEquals(PlayerHandler.mrxColours(), two.get("x"));
		assertEquals(PlayerHandler.detColours(), two.get("d"));
		// With two detective players, the five detective colours are split two and three, in
		// order.
		Map<String, List<Colour>> three = players.assignPlayerColours(Arrays.asList("x", "d1", "d2"));
		assertEquals(Arrays.asList(Colour.Blue, Colour.Green), three.get("d1"));
		assertEquals(Arrays.asList(Colour.Red, Colour.White, Colour.Yellow), three.get("d2"));
	}
}
