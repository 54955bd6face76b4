/*
 * getJudge returns null when there are no judges. The first two games are spread over judges 10
 * and 20, and a game stays with its judge. After gameEnded, game 3 goes to the judge with fewer
 * games; once that judge is closed, game 3 goes to the other.
 */
package matchmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JudgeHandlerTest {

	@Test
	public void aGameGoesToTheLeastLoadedJudgeAndKeepsIt() {
		JudgeHandler handler = new JudgeHandler();
		assertNull(handler.getJudge(1));
		handler.addJudge(10, "a", 1);
		handler.addJudge(20, "b", 2);
		Integer first = handler.getJudge(1).id;
		Integer second = handler.getJudge(2).id;
		assertEquals(30, first + second);
		assertEquals(first, handler.getJudge(1).id);
		handler.gameEnded(1);
		assertEquals(first, handler.getJudge(3).id);
		handler.judgeClosed(first);
		assertEquals(second, handler.getJudge(3).id);
	}
}
