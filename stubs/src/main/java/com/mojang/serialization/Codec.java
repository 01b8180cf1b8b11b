// Stand-in for DataFixerUpper's Codec, written for this project's callers.
package com.mojang.serialization;

public interface Codec<A> {
}
