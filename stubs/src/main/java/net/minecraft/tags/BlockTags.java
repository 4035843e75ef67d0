// Stand-in for Minecraft's net.minecraft.tags.BlockTags: the block tag keys the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    /** LEAVES. */
    public static final TagKey<Block> f_13035_ = new TagKey<>(Registries.BLOCK, new ResourceLocation("minecraft", "leaves"));
}
