// Stand-in for DataFixerUpper's Type, written for this project's callers.
package com.mojang.datafixers.types;

/** A data fixer type; the callers only pass null (no data fixing). */
public abstract class Type<A> {
}
