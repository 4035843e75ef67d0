// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's player, moved by its client.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** serverLevel. */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** The client moves the player and reports its position; the server does not move it itself. */
    @Override
    protected void aiStep() {
    }

    /** The client reports a move: position and ground contact, with the fall counted and paid as the server does. */
    public void acceptClientMove(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        double movedY = y - m_20186_();
        setPos(x, y, z);
        m_146922_(yRot);
        setXRot(xRot);
        setOnGround(onGround);
        checkFallDamage(movedY, onGround);
    }
}
