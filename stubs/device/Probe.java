// Stand-in for the device's media codecs (Robolectric has none): Debian's ffprobe reads a file's
// duration and tags for the media store provider and the test host's MediaMetadataRetriever and
// MediaPlayer.
package device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public final class Probe {

    private Probe() {
    }

    /**
     * Probes a media file: "duration" in ms, "width" and "height" of its video, and its tags
     * ("artist", "album", "title"); a key is missing when the file has no such value.
     */
    public static Map<String, String> probe(String path) {
        Map<String, String> info = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=artist,album,title:stream=width,height",
                    "-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq < 0 || line.endsWith("=N/A")) {
                        continue;
                    }
                    String key = line.substring(0, eq).replace("TAG:", "").toLowerCase();
                    info.putIfAbsent(key, line.substring(eq + 1));
                }
            }
            if (process.waitFor() != 0) {
                info.clear();
            }
        } catch (Exception e) {
            info.clear();
        }
        // ffprobe gives seconds; the media store and the player give milliseconds
        if (info.containsKey("duration")) {
            info.put("duration", String.valueOf(Math.round(Double.parseDouble(info.get("duration")) * 1000)));
        }
        return info;
    }

    /** Duration in ms, 0 when the file is not readable media. */
    public static long durationMs(String path) {
        String duration = probe(path).get("duration");
        return duration == null ? 0 : Long.parseLong(duration);
    }
}
