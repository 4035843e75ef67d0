// Stand-in for Minecraft's net.minecraft.client.player.RemotePlayer: another player, as this client sees it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level) {
        super(level);
    }

    @Override
    protected void aiStep() {
    }
}
