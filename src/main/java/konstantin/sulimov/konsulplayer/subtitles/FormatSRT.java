/*
 * Reads SubRip subtitles from a stream into a TimedTextObject and writes one back out as lines.
 * parseFile walks the stream block by block. It skips blank lines and takes the next non-blank
 * line as the block's number. It then requires a timing line and collects text until a blank line
 * or the end of the stream. toFile numbers the captions from 1 in map order and splits each
 * caption's content on the same marker that parseFile joins with.
 */
package konstantin.sulimov.konsulplayer.subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip (.srt): blocks of a number, a "hh:mm:ss,mmm --> hh:mm:ss,mmm" line and the text lines,
 * each block ended by a blank line.
 */
public class FormatSRT implements TimedTextFileFormat {

    private static final String LINE_BREAK = "<br />";
    /**
     * Hours take any number of digits, and the milliseconds may follow a comma or a dot; the four
     * groups are hours, minutes, seconds and milliseconds.
     */
    private static final String TIME = "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})";
    /**
     * Groups 1 to 4 hold the start and groups 5 to 8 the end, which is why toMseconds is called
     * with 1 and 5.
     */
    private static final Pattern TIMING = Pattern.compile(TIME + "\\s*-->\\s*" + TIME);

    @Override
    public TimedTextObject parseFile(String file, InputStream is)
            throws IOException, FatalParsingException {
        TimedTextObject tto = new TimedTextObject();
        // The stream is always decoded as UTF-8, whatever encoding the file was saved in.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            // A blank line between blocks; otherwise the caption's number, which is not needed.
            if (line.trim().isEmpty()) {
                continue;
            }
            String timing = reader.readLine();
            Matcher m = (timing == null) ? null : TIMING.matcher(timing.trim());
            // A missing or malformed timing line ends the whole parse with an exception; none of
            // the captions read so far are returned.
            if (m == null || !m.matches()) {
                throw new FatalParsingException(file + ": bad timing line after " + line.trim()
                        + ": " + timing);
            }
            Caption caption = new Caption();
            caption.start = new Time(toMseconds(m, 1));
            caption.end = new Time(toMseconds(m, 5));
            List<String> text = new ArrayList<String>();
            // The blank line that ends the text is consumed here, so the outer loop's next read
            // lands on the following block's number, or on null at the end of the stream.
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                text.add(line.trim());
            }
            caption.content = String.join(LINE_BREAK, text);
            // Example: two captions that both start at 1000 ms get keys 1000 and 1001, so the
            // second sorts after the first.
            int key = caption.start.mseconds;
            // Captions that start together are all kept, in the order of the file.
            while (tto.captions.containsKey(key)) {
                key++;
            }
            tto.captions.put(key, caption);
        }
        return tto;
    }

    @Override
    public String[] toFile(TimedTextObject tto) {
        List<String> lines = new ArrayList<String>();
        int number = 1;
        for (Caption caption : tto.captions.values()) {
            lines.add(String.valueOf(number++));
            lines.add(formatTime(caption.start) + " --> " + formatTime(caption.end));
            for (String text : caption.content.split(LINE_BREAK)) {
                lines.add(text);
            }
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }

    private static int toMseconds(Matcher m, int firstGroup) {
        // Example: 01:02:03,004 gives ((1*60+2)*60+3)*1000+4 = 3723004 ms.
        return ((Integer.parseInt(m.group(firstGroup)) * 60
                + Integer.parseInt(m.group(firstGroup + 1))) * 60
                + Integer.parseInt(m.group(firstGroup + 2))) * 1000
                + Integer.parseInt(m.group(firstGroup + 3));
    }

    private static String formatTime(Time time) {
        int ms = time.mseconds;
        // This is the inverse of toMseconds, so 3723004 gives 01:02:03,004; Locale.US keeps the
        // digits ASCII whatever the device language.
        return String.format(Locale.US, "%02d:%02d:%02d,%03d",
                ms / 3600000, (ms / 60000) % 60, (ms / 1000) % 60, ms % 1000);
    }
}
