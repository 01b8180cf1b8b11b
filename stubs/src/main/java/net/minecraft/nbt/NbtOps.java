// Stand-in for Minecraft's NbtOps, written for this project's callers.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * Only int lists are built and read here; vanilla's NbtOps converts every kind of tag.
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag array) {
            return DataResult.success(Arrays.stream(array.getAsIntArray()));
        }
        if (input instanceof ListTag list && list.stream().allMatch(t -> t instanceof NumericTag)) {
            return DataResult.success(list.stream().mapToInt(t -> ((NumericTag) t).getAsInt()));
        }
        return DataResult.error(() -> "Not an int array: " + input);
    }
}
