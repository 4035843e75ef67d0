// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: a player as a client sees it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level) {
        super(level);
    }

    /** getSkinTextureLocation(): every player wears the default skin here. */
    public net.minecraft.resources.ResourceLocation m_108560_() {
        return new net.minecraft.resources.ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
