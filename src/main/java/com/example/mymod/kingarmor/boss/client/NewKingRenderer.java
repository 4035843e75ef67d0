/*
 * Draws the New King with the player model and one fixed texture, and registers that renderer on
 * the client when entity renderers are registered.
 */
package com.example.mymod.kingarmor.boss.client;

import com.example.mymod.MyMod;
import com.example.mymod.kingarmor.boss.NewKingBossEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws the New King as a humanoid over the player model. */
public class NewKingRenderer extends HumanoidMobRenderer<NewKingBossEntity, PlayerModel<NewKingBossEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(MyMod.MOD_ID, "textures/entity/new_king.png");

    public NewKingRenderer(EntityRendererProvider.Context context) {
        // The false flag picks the wide-armed player model, and 0.5F is the shadow radius.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(NewKingBossEntity entity) {
        // Every New King uses the same texture, whatever its state.
        return TEXTURE;
    }

    /**
     * Listens on the mod bus, where renderer registration is posted, and only on the client.
     */
    @Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // The constructor reference serves as the provider, building one renderer from the
            // context.
            event.registerEntityRenderer(MyMod.NEW_KING.get(), NewKingRenderer::new);
        }
    }
}
