// Stand-in for Minecraft's net.minecraft.client.player.Input: the movement keys as the local player reads them each tick.
package net.minecraft.client.player;

public class Input {
    /** leftImpulse. */
    public float f_108566_;
    /** forwardImpulse. */
    public float f_108567_;
    /** jumping. */
    public boolean f_108572_;
}
