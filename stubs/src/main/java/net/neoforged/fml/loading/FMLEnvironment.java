// Stand-in for NeoForge's FMLEnvironment, written for this project's callers.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this run is; the launcher sets it before loading the mod (singleplayer: CLIENT). */
    public static Dist dist = Dist.CLIENT;
}
