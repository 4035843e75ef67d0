// Part of the stand-in host: what the mod did through the stand-in game, recorded for the example and the tests.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in host: what the mod did through the stand-in game since the last clear.
 * The stand-in classes record into it instead of drawing or playing; the example prints it after
 * each command and tests assert on it.
 */
public final class Output {
    /** Packets as delivered: "C->S Name" or "S->C Name". */
    public static final List<String> packets = new ArrayList<>();
    /** Sounds played, by sound id. */
    public static final List<String> sounds = new ArrayList<>();
    /** Particles spawned, by particle type id. */
    public static final Map<String, Integer> particles = new LinkedHashMap<>();
    /** GUI text drawn, as the player would read it. */
    public static final List<String> text = new ArrayList<>();
    /** Quads drawn, by render type name. */
    public static final Map<String, Integer> quads = new LinkedHashMap<>();
    /** Textures blitted on the GUI, by texture id. */
    public static final List<String> blits = new ArrayList<>();
    /** GUI rectangles filled. */
    public static int fills;
    /** Screens opened, by class name. */
    public static final List<String> screens = new ArrayList<>();

    private Output() {
    }

    public static void particle(String type, int count) {
        particles.merge(type, count, Integer::sum);
    }

    public static void quads(String renderType, int count) {
        quads.merge(renderType, count, Integer::sum);
    }

    /** "a x2, b": each entry once, with how often it came. */
    public static String counted(List<String> entries) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String entry : entries) {
            counts.merge(entry, 1, Integer::sum);
        }
        StringBuilder joined = new StringBuilder();
        counts.forEach((entry, count) -> joined.append(joined.length() == 0 ? "" : ", ").append(entry).append(count > 1 ? " x" + count : ""));
        return joined.toString();
    }

    public static void clear() {
        packets.clear();
        sounds.clear();
        particles.clear();
        text.clear();
        quads.clear();
        blits.clear();
        fills = 0;
        screens.clear();
        fillColors.clear();
        messages.clear();
        overlaysHidden.clear();
    }

    /** The ARGB colour of each GUI fill(), in order. */
    public static final List<Integer> fillColors = new ArrayList<>();

    /** The messages as each side decoded them, in the order of {@link #packets}. */
    public static final List<Object> messages = new ArrayList<>();

    /** Vanilla HUD overlays hidden by a cancelled RenderGuiOverlayEvent.Pre, by name. */
    public static final List<String> overlaysHidden = new ArrayList<>();

    /** The field of view of the last frame, as ViewportEvent.ComputeFov left it (70 unchanged). */
    public static double fov = 70.0;
}
