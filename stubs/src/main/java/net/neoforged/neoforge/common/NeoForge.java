// Stand-in for NeoForge's NeoForge, written for this project's callers.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: gameplay events are posted here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    static {
        EVENT_BUS.start();
    }
}
