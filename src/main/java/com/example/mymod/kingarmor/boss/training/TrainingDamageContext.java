package com.example.mymod.kingarmor.boss.training;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Names the source of the damage a player deals while a scope is open, so the training ground
 * counts it under that source. Scopes nest; the innermost one names the damage.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons")
public final class TrainingDamageContext {
    private static final Deque<Scope> OPEN = new ArrayDeque<>();

    private TrainingDamageContext() {
    }

    public static Scope push(ServerPlayer owner, String sourceId) {
        Scope scope = new Scope(owner, sourceId);
        OPEN.push(scope);
        return scope;
    }

    /** Damage that lands (not cancelled) with the scope's owner as attacker, as it reaches health. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        Scope scope = OPEN.peek();
        if (scope != null && event.getSource().m_7639_() == scope.owner && event.getAmount() > 0.0f) {
            TrainingGroundManager.recordDamage(scope.owner, scope.sourceId, event.getAmount());
        }
    }

    public static final class Scope implements AutoCloseable {
        private final ServerPlayer owner;
        private final String sourceId;

        private Scope(ServerPlayer owner, String sourceId) {
            this.owner = owner;
            this.sourceId = sourceId;
        }

        @Override
        public void close() {
            OPEN.remove(this);
        }
    }
}
