// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind; solid ones stop movement.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final boolean solid;
    private final BlockState defaultState = new BlockState(this);

    public Block(String id, boolean solid) {
        this.id = id;
        this.solid = solid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    @Override
    public String toString() {
        // Gives the bare id, unlike Minecraft's Block, which gives Block{id}.
        return id;
    }
}
