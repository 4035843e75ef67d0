package com.example.mymod.kingarmor.boss;

import com.example.mymod.MyMod;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Joins the New King's abilities to the game: the server tick, the boss's damage and its kills. */
@Mod.EventBusSubscriber(modid = MyMod.MOD_ID)
public final class NewKingAbilityRuntime {
    /** Set by a boss system while the boss must not be interrupted; no ability starts meanwhile. */
    private static final String SUPER_ARMOR = "fantasyweapons:new_king_super_armor";

    private NewKingAbilityRuntime() {
    }

    static boolean hasSuperArmor(NewKingBossEntity boss) {
        return boss.getPersistentData().m_128471_(SUPER_ARMOR);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (NewKingEncounter encounter : NewKingEncounterManager.encounters()) {
            NewKingBossEntity boss = encounter.boss();
            // At half health the king fights alone.
            if (encounter.phase() == NewKingEncounterPhase.THRONE_UNSTEADY && boss.m_21223_() <= boss.m_21233_() / 2.0F) {
                encounter.setPhase(NewKingEncounterPhase.LONE_KING);
                NewKingWarStompAbility.enterLoneKing(boss, encounter.level().m_46467_());
            }
            NewKingWarStompAbility.tickEncounter(encounter);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof NewKingBossEntity boss) {
            NewKingWarStompAbility.deferDamage(boss, event);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getSource().m_7639_() instanceof NewKingBossEntity boss) {
            NewKingWarStompAbility.onKill(boss);
        }
    }
}
