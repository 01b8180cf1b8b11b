/*
 * Shows the chosen profession's level, its next milestone, its seven skill milestones and its
 * level-based passive bonuses. All of these are read from BlueprintClientState on every frame, so
 * the screen reflects updates while it is open. The only widget is a back button that closes the
 * screen. Lines are centred and stacked down the screen with a running y coordinate. The milestone
 * and passive lists come from switch expressions over the profession, scaled by level with integer
 * division and caps.
 */
package com.peldetra.blueprint.client.screen;

import com.peldetra.blueprint.client.BlueprintClientState;
import com.peldetra.blueprint.player.ProfessionManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ProfessionProgressScreen extends Screen {
    public ProfessionProgressScreen() {
        super(Component.translatable("screen.blueprint.progress.title"));
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> onClose())
                .bounds(width / 2 - 50, height - 30, 100, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and the back button first, so the text goes on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);

        ProfessionManager.Profession profession = BlueprintClientState.getChosenProfession();
        int level = BlueprintClientState.getProfessionLevel();
        // With no profession, only the "none" message is shown. The K key opens this screen only
        // once a profession is chosen, but the state can still be cleared while the screen is
        // open.
        if (profession == null) {
            guiGraphics.drawCenteredString(font, Component.translatable("screen.blueprint.progress.none"), width / 2, 50, 0xE08080);
            return;
        }

        // Spacing is 14 pixels after single lines and headings, 20 before the milestone heading,
        // 12 between list entries and 10 more before the passives heading. The seven milestones
        // take 84 pixels.
        int y = 46;
        drawLine(guiGraphics, Component.translatable("screen.blueprint.progress.profession", profession.displayName()), y);
        y += 14;
        drawLine(guiGraphics, Component.translatable("screen.blueprint.progress.level", level), y);
        y += 14;
        drawLine(guiGraphics, Component.translatable("screen.blueprint.progress.next", nextMilestoneText(profession, level)), y);
        y += 20;
        drawLine(guiGraphics, Component.translatable("screen.blueprint.progress.milestones"), y);
        y += 14;
        for (Component line : milestoneLines(profession, level)) {
            drawLine(guiGraphics, line, y);
            y += 12;
        }
        y += 10;
        drawLine(guiGraphics, Component.translatable("screen.blueprint.progress.passives"), y);
        y += 14;
        for (Component line : passiveLines(profession, level)) {
            drawLine(guiGraphics, line, y);
            y += 12;
        }
    }

    private void drawLine(GuiGraphics guiGraphics, Component component, int y) {
        guiGraphics.drawCenteredString(font, component, width / 2, y, 0xDDE7F0);
    }

    private Component nextMilestoneText(ProfessionManager.Profession profession, int level) {
        // Returns the first milestone above the level: level 25 gives 30, level 9 gives 10, and
        // level 70 or more gives the maxed text.
        int[] milestones = {10, 20, 30, 40, 50, 60, 70};
        for (int milestone : milestones) {
            if (level < milestone) {
                return Component.translatable("screen.blueprint.progress.next_level", milestone);
            }
        }
        return Component.translatable("screen.blueprint.progress.maxed");
    }

    private List<Component> milestoneLines(ProfessionManager.Profession profession, int level) {
        List<Component> lines = new ArrayList<>();
        // A switch expression over an enum with no default must cover every constant. Adding a
        // profession will not compile until it gets a skill list here and cases in passiveLines.
        List<String> skills = switch (profession) {
            case WARRIOR -> List.of("guard_breaker", "battle_rhythm", "last_stand", "earthshaker", "warlords_bearing", "unbroken_line", "finishing_march");
            case ASSASSIN -> List.of("silent_step", "weakpoint_study", "poison_edge", "execution_window", "veil_of_night", "bloodrush", "toxic_pursuit");
            case RANGER -> List.of("steady_draw", "hunter_mark", "fieldcraft", "volley_command", "eagles_focus", "skirmisher_stride", "relentless_barrage");
            case MAGE -> List.of("mana_weaving", "elemental_attunement", "sigil_memory", "spell_burst", "astral_reservoir", "arcane_aegis", "phase_step");
            case PALADIN -> List.of("blessed_plate", "smite_discipline", "guardian_aura", "radiant_charge", "saints_vow", "consecrated_guard", "bulwark_of_faith");
            case PRIEST -> List.of("restoration", "benediction", "purification", "miracle_thread", "divine_conduit", "sanctuary", "resurgent_hymn");
            case LIFE_ARTISAN -> List.of("salt_and_smoke", "butchering", "ore_survey", "metal_parts", "rpg_fieldcraft", "patient_hands", "careful_packaging");
            case SMITHING -> List.of("forgework", "armorsmith", "masterwork", "tempered_core", "bastion_plating", "warsteel_edge", "siege_foundry");
        };
        int[] levels = {10, 20, 30, 40, 50, 60, 70};
        for (int i = 0; i < skills.size(); i++) {
            // Milestone i unlocks at levels[i], so at level 35 the first three are unlocked and
            // the rest are locked. Math.min clamps a list longer than seven to the last threshold
            // instead of running past the array.
            boolean unlocked = level >= levels[Math.min(i, levels.length - 1)];
            lines.add(Component.translatable(unlocked
                    ? "screen.blueprint.progress.milestone_unlocked"
                    : "screen.blueprint.progress.milestone_locked",
                    levels[Math.min(i, levels.length - 1)],
                    Component.translatable("skill.blueprint." + profession.id() + '.' + skills.get(i))));
        }
        return lines;
    }

    private List<Component> passiveLines(ProfessionManager.Profession profession, int level) {
        List<Component> lines = new ArrayList<>();
        // Each bonus grows by integer division and stops at a cap. A warrior at level 37 gets 37 /
        // 5 = 7 and reaches the cap of 10 at level 50, while a mage needs level 50 for its cap of
        // 5.
        int health = switch (profession) {
            case WARRIOR, SMITHING -> Math.min(level / 5, 10);
            case ASSASSIN -> Math.min(level / 8, 6);
            case RANGER, PRIEST -> Math.min(level / 7, 7);
            case MAGE -> Math.min(level / 10, 5);
            case PALADIN -> Math.min(level / 6, 9);
            case LIFE_ARTISAN -> Math.min(level / 6, 8);
        };
        int speed = switch (profession) {
            case ASSASSIN, RANGER, LIFE_ARTISAN -> Math.min(level / 8, 6);
            case SMITHING -> Math.min(level / 10, 5);
            default -> Math.min(level / 10, 5);
        };
        lines.add(Component.translatable("text.blueprint.passive.health", health));
        lines.add(Component.translatable("text.blueprint.passive.speed", speed));
        // Life artisan and smithing fall to the empty default, so they show only health and speed.
        switch (profession) {
            case WARRIOR -> {
                // For a warrior at level 37, magic resist is min(3, 4) * 4 = 12 and knockback
                // resist is min(2, 3) * 5 = 10.
                lines.add(Component.translatable("text.blueprint.passive.magic_resist", Math.min(level / 12, 4) * 4));
                lines.add(Component.translatable("text.blueprint.passive.knockback_resist", Math.min(level / 15, 3) * 5));
            }
            case ASSASSIN, RANGER -> lines.add(Component.translatable("text.blueprint.passive.attack", Math.min(level / 10, 5) * 2));
            case MAGE, PRIEST -> lines.add(Component.translatable("text.blueprint.passive.magic_resist", Math.min(level / 10, 5) * 5));
            case PALADIN -> {
                lines.add(Component.translatable("text.blueprint.passive.magic_resist", Math.min(level / 10, 5) * 5));
                lines.add(Component.translatable("text.blueprint.passive.attack", Math.min(level / 12, 4) * 2));
            }
            default -> {
            }
        }

        return lines;
    }
}
