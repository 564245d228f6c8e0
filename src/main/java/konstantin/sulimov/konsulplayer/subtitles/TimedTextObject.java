package konstantin.sulimov.konsulplayer.subtitles;

import java.util.TreeMap;

/**
 * The captions of a subtitle file, keyed and ordered by their start time in ms.
 */
public class TimedTextObject {

    /**
     * A TreeMap, so values() yields the captions in start order, and toFile numbers them in that
     * order.
     */
    public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
}
