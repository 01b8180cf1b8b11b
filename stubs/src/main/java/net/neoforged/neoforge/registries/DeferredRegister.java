// Stand-in for NeoForge's DeferredRegister, written for this project's callers.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
