// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource: the host keeps every chunk loaded.
package net.minecraft.world.level.chunk;

public class ChunkSource {
    /** getChunkNow: the chunk if loaded, else null. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return new LevelChunk(chunkX, chunkZ);
    }
}
