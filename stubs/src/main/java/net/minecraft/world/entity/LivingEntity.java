// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, armor and damage with Forge's events, effects,
// attributes, equipment, using items, knockback, falling and simple movement.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private int deathTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private float attackAnim, attackAnimO;
    private int swingTime;
    /** yBodyRot, yBodyRotO. */
    public float f_20883_, f_20884_;
    /** swinging. */
    public boolean f_20911_;
    /** xxa, zza: the sideways and forward input. */
    public float f_20900_, f_20902_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        if (type.defaultAttributes() != null) {
            type.defaultAttributes().values().forEach((attribute, value) -> m_21051_(attribute).setBaseValue(value));
        }
        health = m_21233_();
    }

    // ---- attributes ----

    /** getAttribute: every entity here has every attribute, at its default unless set. */
    public AttributeInstance m_21051_(Attribute attribute) {
        // The game gives null for an attribute missing from the type's defaults; here any
        // attribute gets an instance at its default.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** getAttributeValue. */
    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).getValue();
    }

    public Map<Attribute, AttributeInstance> attributes() {
        return attributes;
    }

    // ---- health ----

    public float m_21223_() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /**
     * No LivingHealEvent is posted, unlike Forge's heal, which lets listeners change or cancel it.
     */
    public void m_5634_(float amount) {
        if (m_21223_() > 0.0F) {
            setHealth(m_21223_() + amount);
        }
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        absorption = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    /**
     * hurt: the server side of damage. A hit within the first half of the invulnerable time only
     * deals what exceeds the last hit; the attacker knocks the target back.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, no LivingAttackEvent is posted first and shields block nothing.
        if (m_9236_().m_5776_() || isDeadOrDying()) {
            return false;
        }
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
        }
        Entity attacker = source.getDirectEntity() != null ? source.getDirectEntity() : source.m_7639_();
        if (attacker != null) {
            knockback(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return;
        }
        amount = hurt.getAmount();
        // Armor items lose no durability, and Resistance and protection enchantments reduce
        // nothing, unlike the game.
        if (!source.bypassesArmor()) {
            double armorValue = m_21133_(Attributes.f_22284_);
            double toughness = m_21133_(Attributes.f_22285_);
            double reduction = Math.max(armorValue * 0.2, Math.min(20.0, armorValue - amount / (2.0 + toughness / 4.0)));
            amount = (float) (amount * (1.0 - reduction / 25.0));
        }
        float afterAbsorption = Math.max(amount - absorption, 0.0F);
        absorption = Math.max(0.0F, absorption - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        if (damage.getAmount() != 0.0F) {
            setHealth(health - damage.getAmount());
        }
    }

    public void die(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        // Unlike the game, death drops no loot or experience; the entity is only marked.
        dead = true;
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted, unlike Forge's knockback.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) {
            return;
        }
        f_19864_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /** causeFallDamage: LivingFallEvent may change the distance; three blocks are free. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // Unlike the game, Jump Boost does not shorten the fall here.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    // ---- effects ----

    /**
     * addEffect: MobEffectEvent.Applicable with DENY keeps it off. An effect already there is replaced by
     * a higher amplifier or extended by the same amplifier with a longer duration; otherwise it stays.
     */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) {
            return false;
        }
        // Unlike the game, a weaker but longer effect is not kept hidden to resume later, and no
        // MobEffectEvent.Added is posted.
        MobEffectInstance old = effects.get(instance.m_19544_());
        if (old != null && (old.m_19564_() > instance.m_19564_()
                || old.m_19564_() == instance.m_19564_() && old.m_19557_() >= instance.m_19557_())) {
            return false;
        }
        effects.put(instance.m_19544_(), instance);
        if (instance.m_19544_() == MobEffects.f_19617_) {
            setAbsorptionAmount(Math.max(absorption, 4 * (instance.m_19564_() + 1)));
        }
        return true;
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        // No cancellable MobEffectEvent.Remove is posted, unlike Forge.
        MobEffectInstance removed = effects.remove(effect);
        if (removed != null && effect == MobEffects.f_19617_) {
            setAbsorptionAmount(0.0F);
        }
        return removed != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    /** The effects a client twin shows: copies of the server's. */
    public void replaceEffects(Iterable<MobEffectInstance> source) {
        effects.clear();
        for (MobEffectInstance effect : source) {
            effects.put(effect.m_19544_(), new MobEffectInstance(effect));
        }
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.getType() == EquipmentSlot.Type.HAND ? hands[slot.getIndex()] : armor[slot.getIndex()];
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot.getType() == EquipmentSlot.Type.HAND) {
            hands[slot.getIndex()] = stack;
        } else {
            armor[slot.getIndex()] = stack;
        }
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    // ---- using items ----

    /** startUsingItem. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        // No LivingEntityUseItemEvent.Start is posted, so, unlike Forge, listeners cannot change
        // or cancel the duration.
        if (!stack.m_41619_() && !m_6117_()) {
            useItem = stack;
            useItemRemaining = stack.m_41779_();
            usedItemHand = hand;
        }
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public int m_21212_() {
        return useItemRemaining;
    }

    public InteractionHand m_7655_() {
        return usedItemHand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    /** releaseUsingItem: the item learns how long it was held. */
    public void releaseUsingItem() {
        if (m_6117_()) {
            ItemStack stack = useItem;
            int remaining = useItemRemaining;
            stopUsingItem();
            // No LivingEntityUseItemEvent.Stop is posted first, as Forge does.
            stack.releaseUsing(m_9236_(), this, remaining);
        }
    }

    private void updateUsingItem() {
        if (!m_6117_()) {
            return;
        }
        ItemStack held = m_21120_(usedItemHand);
        if (held.m_41720_() != useItem.m_41720_()) {
            stopUsingItem();
            return;
        }
        useItem = held;
        // No LivingEntityUseItemEvent.Tick is posted, unlike Forge, where it may change the
        // remaining time.
        useItem.onUseTick(m_9236_(), this, useItemRemaining);
        if (--useItemRemaining == 0 && !m_9236_().m_5776_()) {
            ItemStack before = useItem.m_41777_();
            ItemStack result = useItem.finishUsingItem(m_9236_(), this);
            LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, before, result);
            MinecraftForge.EVENT_BUS.post(finish);
            InteractionHand hand = usedItemHand;
            stopUsingItem();
            setItemInHand(hand, finish.getResultStack());
        }
    }

    /** broadcastBreakEvent: the client shows the break; nothing to keep. */
    public void m_21190_(InteractionHand hand) {
    }

    // ---- swinging ----

    public void swing(InteractionHand hand) {
        // The swing length is fixed at 6 ticks; the game's changes with Haste and Mining Fatigue.
        if (!f_20911_ || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            f_20911_ = true;
        }
    }

    /** getAttackAnim: how far the swing has gone, 0..1. */
    public float m_21324_(float partialTick) {
        float delta = attackAnim - attackAnimO;
        if (delta < 0.0F) {
            delta++;
        }
        return attackAnimO + delta * partialTick;
    }

    private void updateSwingTime() {
        attackAnimO = attackAnim;
        if (f_20911_) {
            swingTime++;
            if (swingTime >= 6) {
                swingTime = 0;
                f_20911_ = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    // ---- flags ----

    public boolean m_21255_() {
        return false;
    }

    public boolean m_6147_() {
        return false;
    }

    public boolean m_5803_() {
        return false;
    }

    /** hasLineOfSight: no solid block between the two eye positions. */
    public boolean m_142582_(Entity other) {
        return other.m_9236_() == m_9236_() && m_9236_().isClear(m_146892_(), other.m_146892_());
    }

    // ---- ticking ----

    @Override
    public void tick() {
        // Only the server posts LivingTickEvent here; Forge posts it on both sides.
        if (!m_9236_().m_5776_() && MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.tick();
        if (isDeadOrDying() && !(this instanceof net.minecraft.world.entity.player.Player) && ++deathTime >= 20) {
            discard();
            return;
        }
        f_20884_ = f_20883_;
        if (f_19802_ > 0) {
            f_19802_--;
        }
        // No MobEffectEvent.Expired is posted for an ended effect, unlike Forge.
        effects.values().removeIf(effect -> {
            boolean ended = !effect.tick();
            if (ended && effect.m_19544_() == MobEffects.f_19617_) {
                setAbsorptionAmount(0.0F);
            }
            return ended;
        });
        updateUsingItem();
        updateSwingTime();
        aiStep();
    }

    /** aiStep: moves by the velocity, then gravity and drag, as travel does. */
    protected void aiStep() {
        // The sideways and forward input is never applied to movement here.
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double gravity = m_20068_() ? 0.0 : m_21133_(ForgeMod.ENTITY_GRAVITY.get());
        // Every block is taken to have the ordinary 0.6 slipperiness; the game reads the block
        // below.
        double friction = m_20096_() ? 0.6 * 0.91 : 0.91;
        m_20334_(motion.f_82479_ * friction, (motion.f_82480_ - gravity) * 0.98, motion.f_82481_ * friction);
    }

    /** Forge's step height: the entity's own plus its step-height attribute. */
    @Override
    public float maxUpStep() {
        return super.maxUpStep() + (float) m_21133_(ForgeMod.STEP_HEIGHT_ADDITION.get());
    }
}
