package nl.zaltevo.timestables3.model;

/**
 * The states of GameEngineFragment's game loop.
 */
public enum GameStatus {

	UNDEFINED,
	INIT,
	IDLE,
	SHOWQUESTION,
	AWAIT_ANSWER,
	ANSWER,
	AGAIN,
	NEXT,
	PLAY_TIMED_OUT,
	PLAY_FINISHED,
	PLAY_ENDED,
	PLAY_IDLE_ENDED,
	PLAY_IDLE;

	/**
	 * True only while a question waits for its answer, the one state in which input is taken.
	 */
	public boolean isRunning() {
		return equals(AWAIT_ANSWER);
	}
}
