// Stand-in for spell_engine's SpellCast, written for this project's callers.
package net.spell_engine.internals.casting;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.event.SpellEvents;

public final class SpellCast {
    private SpellCast() {
    }

    // Stand-in only: a cast attempt with the given item. Each PRE listener is asked in order; the
    // first non-null Attempt refuses the cast, otherwise it succeeds.
    public static Attempt attempt(Player caster, ItemStack itemStack) {
        SpellEvents.CastingAttemptEvent.Args args = new SpellEvents.CastingAttemptEvent.Args(caster, itemStack);
        for (SpellEvents.CastingAttemptEvent listener : SpellEvents.CASTING_ATTEMPT.PRE.listeners()) {
            Attempt result = listener.onCastingAttempt(args);
            if (result != null) {
                return result;
            }
        }
        return Attempt.success();
    }

    public record Attempt(Result result, OnCooldownInfo onCooldownInfo) {
        public enum Result {
            SUCCESS,
            FAIL
        }

        public static Attempt success() {
            return new Attempt(Result.SUCCESS, null);
        }

        public static Attempt failOnCooldown(OnCooldownInfo info) {
            return new Attempt(Result.FAIL, info);
        }

        public boolean isSuccess() {
            return result == Result.SUCCESS;
        }

        public static final class OnCooldownInfo {
            public OnCooldownInfo() {
            }
        }
    }
}
