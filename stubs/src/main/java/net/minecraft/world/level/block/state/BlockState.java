// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: one block with no properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return !block.isSolid() && block.toString().endsWith(":air");
    }

    @Override
    public String toString() {
        return block.toString();
    }

    /** is(TagKey): the block is in the tag. */
    public boolean m_204336_(net.minecraft.tags.TagKey<Block> tag) {
        return tag.contains(new net.minecraft.resources.ResourceLocation(block.toString()));
    }
}
