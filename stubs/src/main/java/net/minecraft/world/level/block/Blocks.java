// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the few blocks the host's world is made of.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("minecraft:air", false);
    public static final Block STONE = new Block("minecraft:stone", true);
    public static final Block GRASS_BLOCK = new Block("minecraft:grass_block", true);
    public static final Block OAK_LEAVES = new Block("minecraft:oak_leaves", true);
}
