// Stand-in for Minecraft's DataComponentType, written for this project's callers.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        /** Each built type is a distinct key; a stack's components map by identity. */
        public DataComponentType<T> build() {
            return new DataComponentType<T>() {
            };
        }
    }
}
