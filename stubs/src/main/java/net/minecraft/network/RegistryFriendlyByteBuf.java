// Stand-in for Minecraft's RegistryFriendlyByteBuf, written for this project's callers.
package net.minecraft.network;

/** The buffer that payloads and menu extra data travel in (the stand-in's registries are static). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
    }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        super(bytes);
    }
}
