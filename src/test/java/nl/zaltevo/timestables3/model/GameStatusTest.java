/*
 * Checks every GameStatus value: isRunning is true for AWAIT_ANSWER and false for every other
 * value.
 */
package nl.zaltevo.timestables3.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameStatusTest {

	@Test
	public void onlyAQuestionAwaitingItsAnswerIsRunning() {
		for (GameStatus status : GameStatus.values()) {
			assertEquals(status == GameStatus.AWAIT_ANSWER, status.isRunning());
		}
	}
}
