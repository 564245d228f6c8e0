package konstantin.sulimov.konsulplayer.subtitles;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * All the file types we can encode/decode, need to implement this.
 * 
 */
public interface TimedTextFileFormat {

    /**
     * Parses a captions file and build the TimedTextObject
     * 
     * @param file
     *            The full path of the file
     * @param is
     *            InputStream instance which will be used rather than file
     * @return TimedTextObject instance
     */
    public TimedTextObject parseFile(String file, InputStream is)
            throws IOException, FatalParsingException;

    /**
     * Creates a Timed Text file content from the object
     * 
     * @param tto
     *            the TimedTextObject instance to export
     * @return the Timed Text file content
     */
    public Object toFile(TimedTextObject tto);
}
