// Stand-in for DataFixerUpper's DynamicOps, written for this project's callers.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
