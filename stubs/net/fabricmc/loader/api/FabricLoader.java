// Stand-in for Fabric Loader.
package net.fabricmc.loader.api;

import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = new HashSet<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Fabric's FabricLoader has no mods() method.
     */
    public Set<String> mods() {
        return mods;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }
}
