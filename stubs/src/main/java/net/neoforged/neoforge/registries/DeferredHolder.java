// Stand-in for NeoForge's DeferredHolder, written for this project's callers.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> implements net.minecraft.core.Holder<R>, java.util.function.Supplier<T> {
}
