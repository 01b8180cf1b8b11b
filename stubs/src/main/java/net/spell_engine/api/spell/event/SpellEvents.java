// Stand-in for spell_engine's SpellEvents, written for this project's callers.
package net.spell_engine.api.spell.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.internals.casting.SpellCast;

public final class SpellEvents {
    public static final CastingAttempt CASTING_ATTEMPT = new CastingAttempt();

    private SpellEvents() {
    }

    public static final class CastingAttempt {
        public final Event<CastingAttemptEvent> PRE = new Event<>();
    }

    // A listener returns null to let the cast go ahead, or a failed Attempt to refuse it.
    public interface CastingAttemptEvent {
        SpellCast.Attempt onCastingAttempt(Args args);

        record Args(Player caster, ItemStack itemStack) {
        }
    }

    public static final class Event<T> {
        private final List<T> listeners = new ArrayList<>();

        public void register(T listener) {
            listeners.add(listener);
        }

        public List<T> listeners() {
            return Collections.unmodifiableList(listeners);
        }
    }
}
