// Stand-in for Minecraft's UUIDUtil, written for this project's callers.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.UUID;
import java.util.stream.IntStream;

/**
 * Only the int-array CODEC and its two conversions are here; vanilla's UUIDUtil also has string
 * codecs and helpers for offline-player UUIDs.
 */
public final class UUIDUtil {
    /** A UUID as a list of four ints, most significant first. */
    public static final Codec<UUID> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID input) {
            return DataResult.success(ops.createIntList(IntStream.of(uuidToIntArray(input))));
        }

        @Override
        public <T> DataResult<UUID> parse(DynamicOps<T> ops, T input) {
            if (input == null) {
                return DataResult.error(() -> "Missing UUID");
            }
            DataResult<IntStream> ints = ops.getIntStream(input);
            if (!ints.isSuccess()) {
                return DataResult.error(() -> "Not a UUID: " + input);
            }
            int[] v = ints.getOrThrow().toArray();
            return v.length == 4 ? DataResult.success(uuidFromIntArray(v)) : DataResult.error(() -> "UUID needs 4 ints, got " + v.length);
        }
    };

    private UUIDUtil() {
    }

    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID uuidFromIntArray(int[] v) {
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }
}
