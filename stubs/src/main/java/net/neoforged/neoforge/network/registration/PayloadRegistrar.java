// Stand-in for NeoForge's PayloadRegistrar, written for this project's callers.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Registers only play-phase payloads, unlike NeoForge's registrar, which also offers
 * playBidirectional, configuration payloads, versioned() and optional().
 */
public class PayloadRegistrar {
    private final String version;
    private final Map<ResourceLocation, PayloadRegistration<?>> registrations;

    public PayloadRegistrar(String version, Map<ResourceLocation, PayloadRegistration<?>> registrations) {
        this.version = version;
        this.registrations = registrations;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new PayloadRegistration<>(type, codec, handler, true, false, version));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new PayloadRegistration<>(type, codec, handler, false, true, version));
    }

    private PayloadRegistrar add(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (registrations.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        return this;
    }
}
