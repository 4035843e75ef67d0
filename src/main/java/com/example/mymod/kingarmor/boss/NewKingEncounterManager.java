/*
 * Keeps the server's open New King encounters in one static map keyed by encounter id, shared by
 * all server levels, and ties them to Forge events. A boss joining a server level with no open
 * encounter gets a new one, centred on the block it stands on, and stores the new id. Its death or
 * its leaving the level closes that encounter. A block placed by a player is passed to every
 * encounter in the same level. Other boss code reads the map through encounter and encounters.
 */
package com.example.mymod.kingarmor.boss;

import com.example.mymod.MyMod;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The open New King encounters: a boss joining a server level opens one; its death or removal closes it. */
@Mod.EventBusSubscriber(modid = MyMod.MOD_ID)
public final class NewKingEncounterManager {
    /**
     * Insertion order is kept, so encounters are visited in the order they opened.
     */
    private static final Map<UUID, NewKingEncounter> ENCOUNTERS = new LinkedHashMap<>();

    private NewKingEncounterManager() {
    }

    static Optional<NewKingEncounter> encounter(UUID id) {
        return Optional.ofNullable(ENCOUNTERS.get(id));
    }

    /**
     * Returns an immutable copy, so a caller looping over it may open or close encounters without
     * disturbing its loop.
     */
    static List<NewKingEncounter> encounters() {
        return List.copyOf(ENCOUNTERS.values());
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // The empty check keeps a boss that joins again while its encounter is open from opening a
        // second one; before its first join the id is null, which finds no entry.
        if (event.getEntity() instanceof NewKingBossEntity boss && event.getLevel() instanceof ServerLevel level
                && encounter(boss.getEncounterId()).isEmpty()) {
            NewKingEncounter encounter = new NewKingEncounter(UUID.randomUUID(), boss, level, boss.m_20183_());
            // The boss gets the id first; every later close call goes through this stored id.
            boss.setEncounterId(encounter.id());
            ENCOUNTERS.put(encounter.id(), encounter);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof NewKingBossEntity boss) {
            close(boss.getEncounterId());
        }
    }

    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        // A boss that dies also leaves its level, so close can run twice; the containsKey check in
        // close makes the second call do nothing.
        if (event.getEntity() instanceof NewKingBossEntity boss) {
            close(boss.getEncounterId());
        }
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof Player) {
            for (NewKingEncounter encounter : ENCOUNTERS.values()) {
                // Levels are compared by identity. The encounter itself then drops blocks outside
                // its arena radius.
                if (encounter.level() == event.getLevel()) {
                    encounter.rememberPlacedBlock(event.getPos());
                }
            }
        }
    }

    private static void close(UUID id) {
        if (ENCOUNTERS.containsKey(id)) {
            // The cast ends while the encounter still holds its boss, so that the boss is reset.
            NewKingWarStompAbility.cancelEncounter(id);
            ENCOUNTERS.remove(id);
        }
    }
}
