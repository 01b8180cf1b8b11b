// Stand-in for DataFixerUpper's DataResult, written for this project's callers.
package com.mojang.serialization;

public class DataResult<R> {
}
