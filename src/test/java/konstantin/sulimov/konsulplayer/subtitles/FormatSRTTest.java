/*
 * Tests FormatSRT on a three-cue SRT text given out of order. Parsing must turn timestamps into
 * milliseconds, join multi-line text with "<br />" and give captions sorted by start time. The
 * output of toFile must parse back to the same lines, and a malformed timing line must raise
 * FatalParsingException.
 */
package konstantin.sulimov.konsulplayer.subtitles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FormatSRTTest {

    /**
     * Cues are numbered 2, 1, 3 and start at 5.5 s, 1:02:03.004 and 1 s, so start order (3, 2, 1)
     * differs from both the file order and the numbering.
     */
    private static final String SRT = "2\n00:00:05,500 --> 00:00:07,000\nSecond\n\n"
            + "1\n01:02:03,004 --> 01:02:04,000\nFirst line\nsecond line\n\n"
            + "3\n00:00:01,000 --> 00:00:02,250\nEarliest\n";

    private static TimedTextObject parse(String text) throws Exception {
        return new FormatSRT().parseFile("test.srt",
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesTimesLinesAndOrdersByStart() throws Exception {
        // The captions map's values come out in start order, as the assertions below require.
        List<Caption> captions = new ArrayList<Caption>(parse(SRT).captions.values());

        assertEquals(3, captions.size());
        assertEquals("Earliest", captions.get(0).content);
        assertEquals(1000, captions.get(0).start.mseconds);
        assertEquals(2250, captions.get(0).end.mseconds);
        assertEquals("Second", captions.get(1).content);
        // 1 h 2 min 3.004 s is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals(3723004, captions.get(2).start.mseconds);
        assertEquals("First line<br />second line", captions.get(2).content);
    }

    @Test
    public void toFileIsReadBackByParseFile() throws Exception {
        FormatSRT format = new FormatSRT();
        String[] lines = format.toFile(parse(SRT));

        // The first two captions take four lines each (number, timing, text, blank), so the third
        // caption's timing lands at index 9.
        assertEquals("01:02:03,004 --> 01:02:04,000", lines[9]);
        // A round trip: the output, joined with newlines and parsed again, must write out the same
        // lines.
        assertArrayEquals(lines, format.toFile(parse(String.join("\n", lines))));
    }

    @Test
    public void badTimingLineFails() {
        // "to" in place of "-->" and the missing milliseconds make the timing line unreadable.
        assertThrows(FatalParsingException.class,
                () -> parse("1\n00:00:01 to 00:00:02\nText\n"));
    }
}
