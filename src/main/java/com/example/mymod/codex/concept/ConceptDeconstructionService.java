package com.example.mymod.codex.concept;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * The attunement levels a player holds for each codex entry. They are kept in the player's
 * persistent data under {@link #TAG}: one int per entry id, with bit level-1 set for each level
 * held (levels are held one by one, not cumulatively). The same call answers on the server and,
 * for the local player, on the client from that player's own data.
 */
public final class ConceptDeconstructionService {
    public static final String TAG = "fantasyweapons:attunements";

    private ConceptDeconstructionService() {
    }

    public static boolean active(Player player, String entryId, int level) {
        CompoundTag attunements = player.getPersistentData().m_128469_(TAG);
        return (attunements.m_128451_(entryId) & (1 << (level - 1))) != 0;
    }
}
