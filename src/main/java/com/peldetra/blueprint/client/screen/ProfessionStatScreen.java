/*
 * Shows the client player's chosen profession with a row per allowed stat, and lets the player
 * spend unspent points on them. init builds one "+" button per row and records each button with
 * its stat in statButtons. render redraws every label, value and effect line each frame from
 * BlueprintClientState, then uses statButtons to find a hovered button for a tooltip. A click only
 * sends the stat id to the server, so the shown numbers change only when the client state is
 * updated elsewhere. Row layout constants are repeated in init and render and must stay equal for
 * text to line up with its button.
 */
package com.peldetra.blueprint.client.screen;

import com.peldetra.blueprint.client.BlueprintClientState;
import com.peldetra.blueprint.network.AllocateProfessionStatPayload;
import com.peldetra.blueprint.player.ProfessionManager;
import com.peldetra.blueprint.player.ProfessionStatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class ProfessionStatScreen extends Screen {
    /**
     * Scales only the guard-derived share of magic resist, never the per-profession base; for a
     * Mage with 10 points the guard share is 16, and 14 + 16 * 0.93 = 28.88, shown as "28.9".
     */
    private static final double MAGIC_RESIST_BALANCE_MULTIPLIER = 0.93;
    /**
     * Entries are kept in row order, one per stat button, so renderButtonTooltip can map a hovered
     * button back to its stat.
     */
    private final List<StatButtonInfo> statButtons = new ArrayList<>();

    public ProfessionStatScreen() {
        super(Component.translatable("screen.blueprint.stats.title"));
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once for the same screen, and each run builds new buttons, so old
        // entries would point at widgets no longer on screen.
        this.statButtons.clear();

        ProfessionManager.Profession profession = BlueprintClientState.getChosenProfession();
        // With no profession only a back button is added and statButtons stays empty, so render
        // shows its "none" message and no tooltip can appear.
        if (profession == null) {
            this.addRenderableWidget(
                Button.builder(Component.translatable("gui.back"), button -> this.onClose())
                    .bounds(this.width / 2 - 50, this.height - 28, 100, 20)
                    .build()
            );
            return;
        }

        List<ProfessionStatManager.ProfessionStat> stats = ProfessionStatManager.getAllowedStats(profession);
        int buttonWidth = 22;
        int rowHeight = 48;
        int startY = 76;
        // valueX must equal the one in render; the button sits 42 pixels to the right of the value
        // column.
        int valueX = this.width / 2 + 60;
        int buttonX = valueX + 42;
        for (int index = 0; index < stats.size(); index++) {
            ProfessionStatManager.ProfessionStat stat = stats.get(index);
            // Row index 0 starts at y 76 and index 2 at 76 + 2 * 48 = 172; the button is drawn 4
            // pixels higher so its 20-pixel height straddles the label line.
            int rowY = startY + index * rowHeight;
            int points = BlueprintClientState.getAllocatedStat(stat);
            Button button = Button.builder(Component.literal("+"), clicked -> allocate(stat))
                .bounds(buttonX, rowY - 4, buttonWidth, 20)
                .build();
            // The button is enabled only when there is at least one unspent point and this stat is
            // below its cap for the profession. Both checks use the client state as it stands when
            // init runs.
            button.active = BlueprintClientState.getUnspentPoints() > 0
                && !ProfessionStatManager.isAtCap(profession, stat, points);
            this.addRenderableWidget(button);
            this.statButtons.add(new StatButtonInfo(button, stat));
        }

        // The back button is centred, 100 pixels wide, and placed 28 pixels above the bottom edge,
        // the same as in the no-profession branch.
        this.addRenderableWidget(
            Button.builder(Component.translatable("gui.back"), button -> this.onClose())
                .bounds(this.width / 2 - 50, this.height - 28, 100, 20)
                .build()
        );
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background (the panel included) once.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        ProfessionManager.Profession profession = BlueprintClientState.getChosenProfession();
        // Header lines sit at y 20, 38, 50 and 62, leaving the stat rows to start at 76 as in
        // init.
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
        if (profession == null) {
            guiGraphics.drawCenteredString(
                this.font,
                Component.translatable("screen.blueprint.progress.none"),
                this.width / 2,
                this.height / 2 - 10,
                0xE08080
            );
            return;
        }

        guiGraphics.drawCenteredString(
            this.font,
            Component.translatable("screen.blueprint.progress.profession", profession.displayName()),
            this.width / 2,
            38,
            0xDDE7F0
        );
        guiGraphics.drawCenteredString(
            this.font,
            Component.translatable("screen.blueprint.progress.level", BlueprintClientState.getProfessionLevel()),
            this.width / 2,
            50,
            0xDDE7F0
        );
        guiGraphics.drawCenteredString(
            this.font,
            Component.translatable("screen.blueprint.stats.points", BlueprintClientState.getUnspentPoints()),
            this.width / 2,
            62,
            0xF7D774
        );

        // Uses the same stat list, start row and row height as init so each row's text lines up
        // with its "+" button.
        List<ProfessionStatManager.ProfessionStat> stats = ProfessionStatManager.getAllowedStats(profession);
        int startY = 76;
        int rowHeight = 48;
        int labelX = this.width / 2 - 110;
        int valueX = this.width / 2 + 60;

        // Each row draws five lines: label and point value at rowY, then description, current
        // effect and next-point effect at 12, 24 and 36 below, which fills the 48-pixel row
        // height.
        for (int index = 0; index < stats.size(); index++) {
            ProfessionStatManager.ProfessionStat stat = stats.get(index);
            int rowY = startY + index * rowHeight;
            int points = BlueprintClientState.getAllocatedStat(stat);
            guiGraphics.drawString(this.font, Component.translatable(stat.translationKey()), labelX, rowY, 0xFFFFFF, false);
            guiGraphics.drawString(this.font, Component.literal(Integer.toString(points)), valueX, rowY, 0x8FE388, false);
            guiGraphics.drawString(
                this.font,
                Component.translatable("screen.blueprint.stats.desc." + stat.id()),
                labelX,
                rowY + 12,
                0x9FB4C8,
                false
            );
            guiGraphics.drawString(
                this.font,
                Component.translatable("screen.blueprint.stats.current", currentEffectText(profession, stat, points)),
                labelX,
                rowY + 24,
                0xDDE7F0,
                false
            );
            guiGraphics.drawString(
                this.font,
                Component.translatable("screen.blueprint.stats.next", nextPointEffectText(profession, stat, points)),
                labelX,
                rowY + 36,
                0x8FC9FF,
                false
            );
        }

        // Drawn after all row text so the tooltip covers it rather than being covered.
        renderButtonTooltip(guiGraphics, profession, mouseX, mouseY);
    }

    /**
     * Only the stat id is sent; whether a point is actually spent, and the resulting totals, come
     * back through the client state, not from this screen.
     */
    private void allocate(ProfessionStatManager.ProfessionStat stat) {
        PacketDistributor.sendToServer(new AllocateProfessionStatPayload(stat.id()));
    }

    private void renderButtonTooltip(GuiGraphics guiGraphics, ProfessionManager.Profession profession, int mouseX, int mouseY) {
        // The first hovered button wins, and the method returns after drawing one tooltip.
        for (StatButtonInfo info : this.statButtons) {
            if (!info.button().isHovered()) {
                continue;
            }

            int points = BlueprintClientState.getAllocatedStat(info.stat());
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable(info.stat().translationKey()));
            // The no-points message is checked first, so a stat that is also capped still shows
            // no_points when nothing is left to spend.
            if (BlueprintClientState.getUnspentPoints() <= 0) {
                lines.add(Component.translatable("screen.blueprint.stats.tooltip.no_points"));
            } else if (ProfessionStatManager.isAtCap(profession, info.stat(), points)) {
                lines.add(Component.translatable("screen.blueprint.stats.tooltip.capped"));
                lines.add(Component.translatable(
                    "screen.blueprint.stats.tooltip.cap_value",
                    points,
                    ProfessionStatManager.maxPointsFor(profession, info.stat())
                ));
            } else {
                lines.add(Component.translatable(
                    "screen.blueprint.stats.current",
                    currentEffectText(profession, info.stat(), points)
                ));
                lines.add(Component.translatable(
                    "screen.blueprint.stats.next",
                    nextPointEffectText(profession, info.stat(), points)
                ));
            }
            guiGraphics.renderTooltip(this.font, lines, Optional.empty(), mouseX, mouseY);
            return;
        }
    }

    /**
     * The current effect is simply the effect text at the points already spent.
     */
    private Component currentEffectText(
        ProfessionManager.Profession profession,
        ProfessionStatManager.ProfessionStat stat,
        int points
    ) {
        return effectText(profession, stat, points);
    }

    private Component nextPointEffectText(
        ProfessionManager.Profession profession,
        ProfessionStatManager.ProfessionStat stat,
        int points
    ) {
        // At the cap the next line shows the capped text instead of computing an effect for points
        // + 1.
        if (ProfessionStatManager.isAtCap(profession, stat, points)) {
            return Component.translatable("screen.blueprint.stats.capped");
        }
        return effectText(profession, stat, points + 1);
    }

    private Component effectText(ProfessionManager.Profession profession, ProfessionStatManager.ProfessionStat stat, int points) {
        // There is no default branch, so this switch expression must list every ProfessionStat
        // constant or it will not compile. For agility a Ranger with 10 points gives 10 * 0.005 *
        // 100, which is 5 up to rounding error and prints as "5".
        return switch (stat) {
            case VITALITY -> Component.translatable(
                "screen.blueprint.stats.effect.health",
                formatNumber(points * vitalityScale(profession))
            );
            case POWER -> powerText(profession, points);
            case AGILITY -> Component.translatable(
                "screen.blueprint.stats.effect.speed",
                formatPercent(points * agilityScale(profession) * 100.0)
            );
            case GUARD -> magicResistText(profession, points);
            case MASTERY -> masteryText(profession, points);
            case EFFICIENCY -> efficiencyText(profession, points);
            case YIELD -> yieldText(points);
            case FOCUS -> focusText(points);
        };
    }

    private Component powerText(ProfessionManager.Profession profession, int points) {
        // powerScale is a fraction per point, so it is multiplied by 100 to give a percent; a
        // Ranger with 4 points shows 5.2. Warrior and Assassin use the general attack label
        // through the default branch, and professions that powerScale maps to 0.0 show 0.
        double bonus = points * powerScale(profession) * 100.0;
        return switch (profession) {
            case RANGER -> Component.translatable(
                "screen.blueprint.stats.effect.projectile_damage",
                formatPercent(bonus)
            );
            case MAGE -> Component.translatable(
                "screen.blueprint.stats.effect.mage_damage",
                formatPercent(bonus)
            );
            case PALADIN -> Component.translatable(
                "screen.blueprint.stats.effect.paladin_damage",
                formatPercent(bonus)
            );
            case PRIEST -> Component.translatable(
                "screen.blueprint.stats.effect.priest_damage",
                formatPercent(bonus)
            );
            default -> Component.translatable(
                "screen.blueprint.stats.effect.attack",
                formatPercent(bonus)
            );
        };
    }

    private Component magicResistText(ProfessionManager.Profession profession, int points) {
        // Guard shows two pairs, each a current value and its cap: general damage resist and magic
        // resist. A Paladin with 30 points has a raw general resist of 12, which is clamped to its
        // cap of 10.
        double general = generalResistPercent(profession, points);
        double generalCap = generalResistCap(profession);
        double current = magicResistPercent(profession, points);
        double cap = magicResistCap(profession);
        return join(
            Component.translatable(
                "screen.blueprint.stats.effect.damage_resist",
                formatPercent(general),
                formatPercent(generalCap)
            ),
            Component.translatable(
                "screen.blueprint.stats.effect.magic_resist",
                formatPercent(current),
                formatPercent(cap)
            )
        );
    }

    private Component masteryText(ProfessionManager.Profession profession, int points) {
        // Mastery coefficients are already percent per point, unlike powerScale. A Priest with 5
        // points shows 3 priest damage and 0.6 healing bonus. SMITHING and LIFE_ARTISAN reach the
        // default branch and show the capped text.
        return switch (profession) {
            case WARRIOR -> join(
                Component.translatable("screen.blueprint.stats.effect.melee_damage", formatPercent(points * 0.9)),
                Component.translatable("screen.blueprint.stats.effect.knockback_resist", formatPercent(points * 1.5))
            );
            case RANGER -> Component.translatable(
                "screen.blueprint.stats.effect.projectile_damage",
                formatPercent(points * 1.1)
            );
            case MAGE -> Component.translatable(
                "screen.blueprint.stats.effect.mage_damage",
                formatPercent(points)
            );
            case PALADIN -> join(
                Component.translatable("screen.blueprint.stats.effect.paladin_damage", formatPercent(points * 0.8)),
                Component.translatable("screen.blueprint.stats.effect.knockback_resist", formatPercent(points * 1.6))
            );
            case PRIEST -> join(
                Component.translatable("screen.blueprint.stats.effect.priest_damage", formatPercent(points * 0.6)),
                Component.translatable("screen.blueprint.stats.effect.healing_bonus", formatNumber(points * 0.12))
            );
            case ASSASSIN -> Component.translatable(
                "screen.blueprint.stats.effect.opening_damage",
                formatPercent(points * 1.2)
            );
            default -> Component.translatable("screen.blueprint.stats.capped");
        };
    }

    private Component efficiencyText(ProfessionManager.Profession profession, int points) {
        return switch (profession) {
            // Each effect is clamped separately: a Life Artisan with 20 points gets min(30, 40) =
            // 30 efficiency and min(25, 30) = 25 fatigue cost. A Smithing profession with 12
            // points gets 30 time and 18 fatigue cost. Other professions show the capped text.
            case LIFE_ARTISAN -> join(
                Component.translatable(
                    "screen.blueprint.stats.effect.artisan_efficiency",
                    formatPercent(Math.min(30.0, points * 2.0))
                ),
                Component.translatable(
                    "screen.blueprint.stats.effect.fatigue_cost",
                    formatPercent(Math.min(25.0, points * 1.5))
                )
            );
            case SMITHING -> join(
                Component.translatable(
                    "screen.blueprint.stats.effect.smithing_time",
                    formatPercent(Math.min(30.0, points * 2.5))
                ),
                Component.translatable(
                    "screen.blueprint.stats.effect.fatigue_cost",
                    formatPercent(Math.min(25.0, points * 1.5))
                )
            );
            default -> Component.translatable("screen.blueprint.stats.capped");
        };
    }

    /**
     * Yield ignores the profession; 3 points give 1.5 craft XP and 6 extra output.
     */
    private Component yieldText(int points) {
        return join(
            Component.translatable("screen.blueprint.stats.effect.craft_xp", formatPercent(points * 0.5)),
            Component.translatable("screen.blueprint.stats.effect.extra_output", formatPercent(points * 2.0))
        );
    }

    /**
     * Each focus point adds 4 max fatigue and 1 smithing XP, so 5 points show 20 and 5.
     */
    private Component focusText(int points) {
        return join(
            Component.translatable("screen.blueprint.stats.effect.max_fatigue", formatNumber(points * 4.0)),
            Component.translatable("screen.blueprint.stats.effect.smithing_xp", formatPercent(points))
        );
    }

    /**
     * Puts both effects on one line, separated by " / ", so they fit the single text line each row
     * reserves for an effect.
     */
    private Component join(Component first, Component second) {
        return Component.empty().append(first).append(" / ").append(second);
    }

    /**
     * Like the other profession tables without a default, this switch must name every Profession
     * constant or it will not compile; a Paladin with 5 points shows 4.5 health.
     */
    private double vitalityScale(ProfessionManager.Profession profession) {
        return switch (profession) {
            case WARRIOR, SMITHING -> 1.0;
            case PALADIN -> 0.9;
            case PRIEST, LIFE_ARTISAN -> 0.8;
            case RANGER -> 0.7;
            case MAGE, ASSASSIN -> 0.6;
        };
    }

    private double agilityScale(ProfessionManager.Profession profession) {
        return switch (profession) {
            case RANGER, ASSASSIN, LIFE_ARTISAN -> 0.005;
            case MAGE, PRIEST -> 0.004;
            case PALADIN, WARRIOR, SMITHING -> 0.0035;
        };
    }

    /**
     * Unlike the other tables, this one has a default of 0.0, so professions not listed get no
     * power bonus.
     */
    private double powerScale(ProfessionManager.Profession profession) {
        return switch (profession) {
            case RANGER -> 0.013;
            case WARRIOR -> 0.012;
            case ASSASSIN -> 0.015;
            case MAGE, PALADIN -> 0.010;
            case PRIEST -> 0.007;
            default -> 0.0;
        };
    }

    /**
     * The guard share is clamped to the guard cap before the balance multiplier is applied, and
     * the base is added unscaled. A Warrior with 40 points has a raw guard share of 48, which is
     * clamped to 35.
     */
    private double magicResistPercent(ProfessionManager.Profession profession, int points) {
        double base = baseMagicResistPercent(profession);
        double cap = guardMagicResistCap(profession);
        return base + Math.min(cap, guardMagicResistPoint(profession, points)) * MAGIC_RESIST_BALANCE_MULTIPLIER;
    }

    /**
     * This is the largest value magicResistPercent can return, reached once the guard share hits
     * its cap.
     */
    private double magicResistCap(ProfessionManager.Profession profession) {
        return baseMagicResistPercent(profession) + guardMagicResistCap(profession) * MAGIC_RESIST_BALANCE_MULTIPLIER;
    }

    private double guardMagicResistPoint(ProfessionManager.Profession profession, int points) {
        return switch (profession) {
            case WARRIOR -> points * 1.2;
            case RANGER -> points * 1.0;
            case MAGE, PRIEST -> points * 1.6;
            case PALADIN -> points * 1.4;
            case ASSASSIN -> points * 0.9;
            case LIFE_ARTISAN -> points * 0.7;
            case SMITHING -> points * 0.8;
        };
    }

    private double guardMagicResistCap(ProfessionManager.Profession profession) {
        return switch (profession) {
            case WARRIOR -> 35.0;
            case MAGE, PALADIN, PRIEST -> 45.0;
            case RANGER -> 30.0;
            case ASSASSIN -> 28.0;
            case LIFE_ARTISAN -> 8.0;
            case SMITHING -> 10.0;
        };
    }

    /**
     * A null profession yields a base of 0.
     */
    private double baseMagicResistPercent(ProfessionManager.Profession profession) {
        if (profession == null) {
            return 0.0;
        }

        return switch (profession) {
            case WARRIOR -> 12.0;
            case MAGE, PRIEST -> 14.0;
            case PALADIN -> 15.0;
            case RANGER, SMITHING -> 11.0;
            case ASSASSIN, LIFE_ARTISAN -> 10.0;
        };
    }

    /**
     * Computes the raw per-point resist, then clamps it to generalResistCap. A Mage with 10 points
     * gets 3, below its cap of 8.
     */
    private double generalResistPercent(ProfessionManager.Profession profession, int points) {
        double cap = generalResistCap(profession);
        double raw = switch (profession) {
            case WARRIOR -> points * 0.35;
            case MAGE, PRIEST -> points * 0.3;
            case PALADIN -> points * 0.4;
            case RANGER, ASSASSIN -> points * 0.25;
            case LIFE_ARTISAN -> points * 0.2;
            case SMITHING -> points * 0.25;
        };
        return Math.min(cap, raw);
    }

    private double generalResistCap(ProfessionManager.Profession profession) {
        return switch (profession) {
            case WARRIOR -> 9.0;
            case MAGE, PRIEST -> 8.0;
            case PALADIN -> 10.0;
            case RANGER, ASSASSIN -> 6.0;
            case LIFE_ARTISAN -> 2.5;
            case SMITHING -> 3.5;
        };
    }

    /**
     * Values within 0.0001 of a whole number print without decimals, which hides float error such
     * as 5.000000000000001. Other values print with one decimal, using Locale.ROOT so the decimal
     * separator is always a dot.
     */
    private String formatNumber(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.0001) {
            return Integer.toString((int) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Uses the same rule as formatNumber; the input is already in percent units.
     */
    private String formatPercent(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.0001) {
            return Integer.toString((int) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Pairs each "+" button with the stat it allocates, so a hovered button can be mapped back to
     * its stat.
     */
    private record StatButtonInfo(Button button, ProfessionStatManager.ProfessionStat stat) {
    }
}
