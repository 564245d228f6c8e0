package konstantin.sulimov.konsulplayer.subtitles;

/**
 * One caption: shown from start to end; its lines are joined with <br /> for Html.fromHtml.
 */
public class Caption {

    /**
     * The start time. The caption's key in TimedTextObject is this value, or a few ms more when
     * another caption already starts here.
     */
    public Time start;
    public Time end;
    public String content;
}
