package com.example.mymod.Ochokochi;

import com.example.mymod.codex.concept.ConceptDeconstructionService;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Ochokochi. Using it casts War Stomp, which OchokochiHandler runs on the server.
 */
public class ochokochi extends Item {
    public static final String ENTRY_ID = "fantasyweapons:ochokochi";

    public ochokochi(Item.Properties properties) {
        super(properties);
    }

    /** Attunement levels 1 to 6 of the Ochokochi codex entry. */
    public static boolean hasAttunement(Player player, int level) {
        return ConceptDeconstructionService.active(player, ENTRY_ID, level);
    }

    /**
     * Refused while on cooldown or while a stomp runs: beginWarStomp restarts the stomp and would
     * wipe the damage banked so far.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(this) || OchokochiHandler.isWarStompActive(player)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.m_5776_()) {
            OchokochiHandler.beginWarStomp(player, stack);
        }
        return InteractionResultHolder.m_19096_(stack);
    }
}
