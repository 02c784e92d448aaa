// Plain stand-in for Minecraft's ResourceManager: data files by identifier.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Map;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    /**
     * Every data/<namespace>/<folder>/<path><suffix> file, keyed by namespace:path.
     */
    Map<Identifier, URL> listResources(String folder, String suffix);
}
