// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer: each first-person arm drawn is
// one quad, recorded under "player_arm[<skin>]".
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer> {
    /** renderRightHand(poseStack, buffers, light, player). */
    public void m_117770_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {
        renderArm(poseStack, buffers, player);
    }

    /** renderLeftHand(poseStack, buffers, light, player). */
    public void m_117813_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {
        renderArm(poseStack, buffers, player);
    }

    /**
     * Light is ignored and each arm is one quad; Minecraft's PlayerRenderer draws the arm and
     * sleeve model parts, lit by packedLight.
     */
    private static void renderArm(PoseStack poseStack, MultiBufferSource buffers, AbstractClientPlayer player) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.recorded("player_arm[" + player.m_108560_() + "]"));
        for (int corner = 0; corner < 4; corner++) {
            consumer.m_252986_(poseStack.m_85850_().m_252922_(), corner & 1, corner >> 1, 0.0F).m_5752_();
        }
    }
}
