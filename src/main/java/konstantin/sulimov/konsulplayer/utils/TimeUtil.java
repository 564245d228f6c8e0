package konstantin.sulimov.konsulplayer.utils;

import java.util.Locale;

public abstract class TimeUtil {

    /**
     * Formats a duration in ms as "MM:SS" under an hour and "H:MM:SS" from an hour on, e.g. 125000
     * gives "02:05" and 3725000 gives "1:02:05".
     */
    public static String formatDuration(long ms) {
        // Only whole seconds count: 1999 ms shows as 00:01.
        long seconds = ms / 1000;
        // Hours are not wrapped at 24.
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds %= 60;
        return (hours > 0)
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
