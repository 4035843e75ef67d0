// Part of the stand-in host: reads the data files (data/<ns>/...json) that the game would load from the mod's resources.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public final class Data {
    private Data() {
    }

    /** data/NS/FOLDER/PATH.json from the classpath, or null when there is none. */
    public static JsonObject read(String folder, ResourceLocation id) {
        String name = "data/" + id.m_135827_() + "/" + folder + "/" + id.m_135815_() + ".json";
        InputStream in = Data.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }
}
