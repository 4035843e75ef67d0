package com.example.mymod.charm;

import com.example.mymod.codex.concept.ConceptDeconstructionService;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * The guardian charm. Its binding and rest live on the stack ({@link GuardianCharmIdentity}), the
 * state it gives its bearer on the player ({@link GuardianCharmHandler}).
 */
public class GuardianCharm extends Item {
    public static final String ENTRY_ID = "fantasyweapons:guardian_charm";

    public GuardianCharm(Item.Properties properties) {
        super(properties);
    }

    public static boolean hasAttunement(Player player, int level) {
        return ConceptDeconstructionService.active(player, ENTRY_ID, level);
    }
}
