// Stand-in for NeoForge's PayloadRegistrar, written for this project's callers.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
