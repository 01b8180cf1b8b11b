// Stand-in for NeoForge's RegisterPayloadHandlersEvent, written for this project's callers.
package net.neoforged.neoforge.network.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

/** Posted on the mod bus; the launcher passes the map it later reads by payload type id. */
public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    private final Map<ResourceLocation, PayloadRegistration<?>> registrations;

    public RegisterPayloadHandlersEvent(Map<ResourceLocation, PayloadRegistration<?>> registrations) {
        this.registrations = registrations;
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version, registrations);
    }
}
