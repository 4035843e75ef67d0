// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a loaded chunk.
package net.minecraft.world.level.chunk;

public record LevelChunk(int x, int z) {
}
