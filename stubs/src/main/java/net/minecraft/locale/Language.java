// Stand-in for Minecraft's net.minecraft.locale.Language: en_us only, read from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Language {
    private static final String FILE = "lang/en_us.json";
    private static volatile Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load();
                }
                language = instance;
            }
        }
        return language;
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    private static Language load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        // Each classpath root that holds assets/, as a directory or a jar, plus the plain class path.
        Set<String> files = new LinkedHashSet<>();
        Map<String, String> translations = new HashMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    files.addAll(langFilesIn(new File(root.toURI())));
                } else if ("jar".equals(root.getProtocol())) {
                    URLConnection connection = root.openConnection();
                    if (connection instanceof JarURLConnection jar) {
                        files.addAll(langFilesIn(jar.getJarFile()));
                    }
                }
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                File file = new File(entry);
                if (file.isDirectory()) {
                    files.addAll(langFilesIn(new File(file, "assets")));
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(file)) {
                        files.addAll(langFilesIn(jar));
                    }
                }
            }
            for (String name : files) {
                Enumeration<URL> urls = loader.getResources(name);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream();
                            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the en_us language files", e);
        }
        return new Language(translations);
    }

    /** Resource names assets/NS/lang/en_us.json under an assets directory. */
    private static Set<String> langFilesIn(File assets) {
        Set<String> names = new LinkedHashSet<>();
        File[] namespaces = assets.listFiles(File::isDirectory);
        if (namespaces != null) {
            for (File namespace : namespaces) {
                if (new File(namespace, FILE).isFile()) {
                    names.add("assets/" + namespace.getName() + "/" + FILE);
                }
            }
        }
        return names;
    }

    private static Set<String> langFilesIn(JarFile jar) {
        Set<String> names = new LinkedHashSet<>();
        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
            String name = entries.nextElement().getName();
            if (name.matches("assets/[^/]+/" + FILE.replace(".", "\\."))) {
                names.add(name);
            }
        }
        return names;
    }
}
