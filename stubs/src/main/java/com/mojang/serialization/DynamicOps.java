// Stand-in for DataFixerUpper's DynamicOps, written for this project's callers.
package com.mojang.serialization;

import java.util.stream.IntStream;

/** A serialized form (e.g. NBT) that codecs write to and read from; only int lists are needed here. */
public interface DynamicOps<T> {
    T createIntList(IntStream input);

    DataResult<IntStream> getIntStream(T input);
}
