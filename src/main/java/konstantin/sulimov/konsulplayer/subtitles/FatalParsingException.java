package konstantin.sulimov.konsulplayer.subtitles;

/**
 * Thrown when a subtitle file holds something that can't be read as its format.
 */
public class FatalParsingException extends Exception {

    /**
     * FormatSRT's message names the file, the block and the bad timing line.
     */
    public FatalParsingException(String message) {
        super(message);
    }
}
