/*
 * Lists the speech input states; only processing, error and ended recording count as restartable.
 */
package nl.zaltevo.timestables3;

public enum SpeechStatus {
    UNDEFINED,
    INIT,
    STOPPED,
    RECORDING,
    RECORDING_ENDED,
    PROCESSING,
    SPEAK_WAITING,
    ERROR,;

    public boolean isRestartable() {
        return this == PROCESSING || this == ERROR || this == RECORDING_ENDED;
    }
}
