// Stand-in for Minecraft's LivingEntity, written for this project's callers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap(this::onAttributeUpdated);
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private boolean dead;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // --- attributes and health

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    /** Health never stays above a lowered maximum. */
    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute().value() == Attributes.MAX_HEALTH.value() && health > getMaxHealth()) health = getMaxHealth();
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getAbsorptionAmount() { return absorptionAmount; }

    public void heal(float amount) {
        // Posts no LivingHealEvent, while NeoForge lets listeners change or cancel the amount
        // first.
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    // --- damage

    /**
     * Applies damage in the game's order: LivingIncomingDamageEvent (cancel, or change the amount), blocking,
     * then actuallyHurt; at zero health the entity dies.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled() || (amount = incoming.getAmount()) <= 0.0F) return false;
        // Any hit with a direct entity is fully blocked from whatever side it comes; the game also
        // checks the attacker's direction and lets some damage types pass shields.
        if (isBlocking() && source.getDirectEntity() != null) return false;
        actuallyHurt(source, amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Armour (no toughness), then absorption, then health; LivingDamageEvent.Post gets what reached health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        float armor = getArmorValue();
        // Resistance and protection enchantments reduce nothing here, unlike the game.
        float damage = amount * (1.0F - Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / 2.0F)) / 25.0F);
        float absorbed = Math.min(absorptionAmount, damage);
        absorptionAmount -= absorbed;
        setHealth(health - (damage - absorbed));
        // No LivingDamageEvent.Pre comes first, unlike NeoForge, so no listener can change the
        // amount at that stage.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage - absorbed));
    }

    /**
     * Death: LivingDeathEvent (cancelling it stops the death here), then the drops go
     * through LivingDropsEvent into the level; a non-player leaves its level.
     */
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        // Every non-empty slot drops, with no loot table or experience, while a game mob rolls
        // per-slot drop chances.
        dropEquipment(drops);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            for (ItemEntity drop : drops) level().addFreshEntity(drop);
        }
        // Removed at once, while the game keeps the body through a short death animation.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    /** What the entity drops on death: a mob its held and worn stacks (the player overrides: its inventory). */
    protected void dropEquipment(List<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack));
            setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    // --- effects

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /** A new effect is stored; one already active is updated from it (longer or stronger wins). */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffect key = effect.getEffect().value();
        MobEffectInstance current = activeEffects.get(key);
        if (current == null) {
            activeEffects.put(key, effect);
            return true;
        }
        return current.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }

    // --- equipment and item use

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = stack.getUseDuration(this);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Start(this, stack, duration)).isCanceled()) return;
        useItem = stack;
        usedHand = hand;
        // Keeps the duration from before the event, so a listener's change to it is lost, unlike
        // NeoForge.
        useItemRemaining = duration;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }

    /** One tick of use (the host calls it each tick): at the end the item is finished and its result is held. */
    public void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack held = getItemInHand(usedHand);
        if (!ItemStack.isSameItem(held, useItem)) {
            stopUsingItem();
            return;
        }
        useItem = held;
        // No use-item Tick or Finish events are posted, unlike NeoForge.
        held.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide) {
            InteractionHand hand = usedHand;
            ItemStack result = held.finishUsingItem(level(), this);
            stopUsingItem();
            if (result != held) setItemInHand(hand, result);
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Creative players use items up without losing them. */
    public boolean hasInfiniteMaterials() { return false; }

    /** Eating uses one of the stack (the player also gets the food). */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        // Only consumes one, while the game also plays the eating sound and applies the food's
        // effects.
        stack.consume(1, this);
        return stack;
    }

    /**
     * True from the first tick of use, while the game waits 5 ticks before a shield blocks.
     */
    public boolean isBlocking() { return isUsingItem() && useItem.getUseAnimation() == UseAnim.BLOCK; }
}
