package konstantin.sulimov.konsulplayer.subtitles;

/**
 * A point in a subtitle file's time line.
 */
public class Time {

    /**
     * Milliseconds from zero. FormatSRT reads and writes this as hh:mm:ss,mmm.
     */
    public int mseconds;

    public Time(int aMseconds) {
        mseconds = aMseconds;
    }
}
