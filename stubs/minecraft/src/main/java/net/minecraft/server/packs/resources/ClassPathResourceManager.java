// Plain stand-in for Minecraft's data pack resource manager: the data packs are the data/ folders
// of the class path (directories and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ClassPathResourceManager implements CloseableResourceManager {
    @Override
    public Map<Identifier, URL> listResources(String folder, String suffix) {
        Map<Identifier, URL> found = new TreeMap<>();
        try {
            for (URL root : Collections.list(ClassLoader.getSystemClassLoader().getResources("data"))) {
                if (root.getProtocol().equals("file")) {
                    Path data = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(data)) {
                        files.filter(Files::isRegularFile).forEach(f -> add(found, data.relativize(f).toString().replace('\\', '/'), folder, suffix, f));
                    }
                } else if (root.getProtocol().equals("jar")) {
                    var jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    jar.stream().filter(e -> e.getName().startsWith("data/") && !e.isDirectory())
                            .forEach(e -> add(found, e.getName().substring(5), folder, suffix, jar.getName(), e.getName()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void add(Map<Identifier, URL> found, String relative, String folder, String suffix, Object... location) {
        int slash = relative.indexOf('/');
        if (slash < 0) return;
        String namespace = relative.substring(0, slash);
        String rest = relative.substring(slash + 1);
        if (!rest.startsWith(folder + "/") || !rest.endsWith(suffix)) return;
        // Keys drop folder and suffix, so data/ns/tags/item/x.json gives ns:x; Minecraft's
        // listResources keys the full path instead.
        String path = rest.substring(folder.length() + 1, rest.length() - suffix.length());
        try {
            URL url = location.length == 1 ? ((Path) location[0]).toUri().toURL()
                    : new URL("jar:" + Path.of((String) location[0]).toUri() + "!/" + location[1]);
            found.put(Identifier.fromNamespaceAndPath(namespace, path), url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Closes nothing; Minecraft's closes its packs.
     */
    @Override
    public void close() {
    }
}
