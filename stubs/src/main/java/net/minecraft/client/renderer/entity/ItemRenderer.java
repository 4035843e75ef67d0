// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer: each model drawn is one quad, recorded
// under "item[<item id>]", and the last model's pose is kept.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

public class ItemRenderer {
    private Matrix4f lastPose = new Matrix4f();

    /** renderStatic(stack, context, light, overlay, poseStack, buffers, level, seed). */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack poseStack,
                          MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) {
            return;
        }
        lastPose = new Matrix4f(poseStack.m_85850_().m_252922_());
        VertexConsumer consumer = buffers.m_6299_(RenderType.recorded("item[" + stack.m_41720_() + "]"));
        for (int corner = 0; corner < 4; corner++) {
            consumer.m_252986_(poseStack.m_85850_().m_252922_(), corner & 1, corner >> 1, 0.0F).m_5752_();
        }
    }

    /** Host-facing: the pose of the last model drawn. */
    public Matrix4f lastPose() {
        return new Matrix4f(lastPose);
    }
}
