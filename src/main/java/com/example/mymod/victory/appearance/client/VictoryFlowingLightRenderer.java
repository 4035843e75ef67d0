/*
 * Draws animated light effects, as coloured quads with alpha, around every player in the client
 * level who holds the VICTORY item in the main hand, once per frame at the after-particles stage.
 * onRenderLevel filters players by style, camera mode and distance, then renderStyle builds a body
 * frame, palette and animation time, draws a tier- and style-specific aura, and adds slash arcs
 * while the player swings. The shape helpers (ribbons, ellipses, motes, leaves, crowns) all reduce
 * to drawBeam, drawMote or drawLeaf, which emit quads through vertex. Every shape shares one
 * VertexConsumer and one matrix per frame. Points are built in world space, and the pose is
 * shifted by the camera position, so that shift must be applied before any vertex is written and
 * undone after the buffer is submitted.
 */
package com.example.mymod.victory.appearance.client;

import com.example.mymod.MyMod;
import com.example.mymod.appearance.AppearanceRarity;
import com.example.mymod.victory.appearance.VictoryAppearanceResolver;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryFlowingLightRenderer {
    /**
     * Compared against a squared distance, so players farther than 56 blocks from the camera are
     * skipped without taking a square root.
     */
    private static final double MAX_DISTANCE_SQR = 56.0D * 56.0D;
    /**
     * Shared world vertical axis, used as the body frame's up and as the fallback axis when a
     * camera-facing direction degenerates.
     */
    private static final Vec3 UP = new Vec3(0.0F, 1.0F, 0.0F);
    /**
     * 2π as a float; every angle loop below spans one full turn with it.
     */
    private static final float FULL_TURN = 6.2831855F;

    private VictoryFlowingLightRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the after-particles stage draws; every other stage of this event returns at once,
        // so effects are written once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer viewer = minecraft.f_91074_;
        // No level or local player means no world is loaded, so there is nothing to draw and no
        // camera to offset from.
        if (level == null || viewer == null) {
            return;
        }

        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        // Adds the partial tick to the level's tick count so animation advances smoothly between
        // ticks instead of stepping 20 times a second.
        double gameTime = level.m_46467_() + (double) event.getPartialTick();

        // The m_85836_ call here and the m_85849_ call at the end must stay paired around the
        // camera shift, or the pose stack is left unbalanced for later rendering.
        poseStack.m_85836_();
        // Shifting by the negative camera position lets every shape below pass world-space
        // coordinates straight to vertex while still drawing in camera space.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        for (AbstractClientPlayer player : level.m_6907_()) {
            // Players without the item get the substitute stack from mainHandVictory, and the
            // resolver's style for it decides whether they are drawn at all.
            ItemStack stack = mainHandVictory(player);
            String style = VictoryAppearanceResolver.flowingLight(stack);
            // A blank style means this stack has no flowing light, so no effect and no palette
            // work is done for it.
            if (style.isBlank()) {
                continue;
            }
            if (player == viewer && minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
                // 第一人称时不绘制自身的流光。
                continue;
            }
            Vec3 playerPosition = player.m_20318_(event.getPartialTick());
            // Distance is measured from the interpolated player position, so the cut-off does not
            // flicker between ticks.
            if (playerPosition.m_82557_(camera) > MAX_DISTANCE_SQR) {
                continue;
            }
            renderStyle(consumer, matrix, camera, player, playerPosition, stack, style, gameTime, event.getPartialTick());
        }

        // Submits the shared buffer for the same render type once, after all players have been
        // written, so the effects of every player go out in a single batch.
        bufferSource.m_109912_(RenderType.m_110502_());
        poseStack.m_85849_();
    }

    /**
     * Gathers the per-player inputs (tier, frame, palette, time, speed, swing) and draws the idle
     * aura first, then the swing effect on top when an attack is under way.
     */
    private static void renderStyle(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        AbstractClientPlayer player,
        Vec3 playerPosition,
        ItemStack stack,
        String style,
        double gameTime,
        float partialTick
    ) {
        FlowTier tier = FlowTier.from(VictoryAppearanceResolver.flowingLightRarity(stack));
        BodyFrame frame = bodyFrame(player, playerPosition, partialTick);
        Palette palette = palette(stack, style, tier);
        // Scaling game time by 0.10 sets the base animation speed; player.m_19879_() times 1.73
        // shifts each player's phase so two players with the same style do not animate in
        // lockstep.
        double time = gameTime * 0.10D + player.m_19879_() * 1.73D;
        // Movement value times 5 is bounded to 0..1, so any value of 0.2 or more gives full speed;
        // only Yao and Ji auras use it, to widen pulse rings and brighten crowns.
        float speed = Mth.m_14036_((float) player.m_20184_().m_165924_() * 5.0F, 0.0F, 1.0F);
        // Swing progress bounded to 0..1 drives both whether the afterglow is drawn and how far
        // its arcs have grown.
        float swing = Mth.m_14036_(player.m_21324_(partialTick), 0.0F, 1.0F);

        renderBodyAura(consumer, matrix, camera, frame, palette, tier, style, time, speed);
        // Either the f_20911_ flag or a swing above 0.01 starts the afterglow, so a swing that has
        // just begun still shows the effect.
        if (player.f_20911_ || swing > 0.01F) {
            renderCombatAfterglow(consumer, matrix, camera, frame, palette, tier, style, time, swing);
        }
    }

    private static void renderBodyAura(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        FlowTier tier,
        String style,
        double time,
        float speed
    ) {
        // Breath oscillates around 0.88 with a 0.12-weighted term of time, and callers multiply
        // ring radii and alphas by it so auras gently swell and fade.
        float breath = 0.88F + 0.12F * Mth.m_14031_((float) (time * 0.52D));
        // The switch covers all three tiers, and each tier method has its own style switch, so a
        // style not listed for the player's tier falls to that tier's dust-mote default.
        switch (tier) {
            case MING -> renderMingAura(consumer, matrix, camera, frame, palette, style, time, breath);
            case YAO -> renderYaoAura(consumer, matrix, camera, frame, palette, style, time, breath, speed);
            case JI -> renderJiAura(consumer, matrix, camera, frame, palette, style, time, breath, speed);
        }
    }

    /**
     * Lowest tier: at most one thin ribbon, one ellipse and a few motes, with alphas between
     * roughly 0.1 and 0.5.
     */
    private static void renderMingAura(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        String style,
        double time,
        float breath
    ) {
        switch (style) {
            case "afterglow" -> {
                // positiveMod keeps travel in 0..1, so the ember circles the body once each time
                // travel wraps, which takes 1/0.105 ≈ 9.5 time units.
                double travel = positiveMod(time * 0.105D, 1.0D);
                drawAuraRibbon(consumer, matrix, camera, frame, time * 0.46D, 0.31D * breath, 0.25D * breath,
                    -0.25D, 0.045D, 1.0D, palette, 0.22F, 0.007D, 24);
                Vec3 ember = bodyPoint(frame, travel * FULL_TURN, 0.32D, 0.26D, -0.20D, 0.055D);
                drawMote(consumer, matrix, camera, ember, highlightPalette(palette), 0.78F, 0.035D);
            }
            case "quiet_breath" -> {
                // Radius grows with breath, so the ring pulses between about 0.24 + 0.10·breath at
                // its smallest breath and 0.34 at breath 1.
                double radius = 0.24D + breath * 0.10D;
                drawEllipse(consumer, matrix, camera, frame, 0.0D, radius, radius * 0.72D,
                    palette, 0.12F + breath * 0.08F, 20);
                drawAuraRibbon(consumer, matrix, camera, frame, time * 0.22D, 0.27D * breath, 0.22D * breath,
                    0.12D, 0.09D, 1.0D, palette, 0.15F, 0.005D, 20);
                renderDustMotes(consumer, matrix, camera, frame, palette, time * 0.72D, 3, 0.28F);
            }
            case "gold_dust" -> {
                renderDustMotes(consumer, matrix, camera, frame, palette, time, 6, 0.48F);
                drawEllipse(consumer, matrix, camera, frame, -0.40D, 0.28D, 0.20D,
                    palette, 0.11F, 18);
            }
            // Fallback for any other style in this tier: three faint dust motes.
            default -> renderDustMotes(consumer, matrix, camera, frame, palette, time, 3, 0.30F);
        }
    }

    /**
     * Middle tier: thicker ribbons plus sparks, laurel leaves or paired pulse rings depending on
     * style.
     */
    private static void renderYaoAura(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        String style,
        double time,
        float breath,
        float speed
    ) {
        switch (style) {
            case "holy_fire" -> {
                drawAuraRibbon(consumer, matrix, camera, frame, time * 0.82D, 0.34D * breath, 0.27D * breath,
                    -0.32D, 0.22D, 1.0D, palette, 0.31F, 0.010D, 26);
                renderRisingSparks(consumer, matrix, camera, frame, palette, time, 7, 0.58F);
            }
            case "laurel_rain" -> {
                renderLaurelMotes(consumer, matrix, camera, frame, palette, time, 7, 0.54F);
                drawLaurelWreath(consumer, matrix, camera, frame, palette, time, breath, 0.38F);
            }
            case "triumphal_song" -> {
                renderPulseRing(consumer, matrix, camera, frame, highlightPalette(palette), time, 0.50D + speed * 0.08D);
                // Adding 7 to time shifts this ring's phase by 7 × 0.065 = 0.455, so the two rings
                // expand about half a cycle apart instead of together.
                renderPulseRing(consumer, matrix, camera, frame, palette, time + 7.0D, 0.42D + speed * 0.06D);
                renderDustMotes(consumer, matrix, camera, frame, palette, time * 1.16D, 5, 0.45F);
            }
            default -> renderDustMotes(consumer, matrix, camera, frame, palette, time, 5, 0.40F);
        }
    }

    /**
     * Highest tier: three stacked ribbons, sparks and a pulse ring for myriad_victory, or crowns
     * and standards for royal_procession.
     */
    private static void renderJiAura(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        String style,
        double time,
        float breath,
        float speed
    ) {
        switch (style) {
            case "myriad_victory" -> {
                drawAuraRibbon(consumer, matrix, camera, frame, time * 1.02D, 0.47D * breath, 0.36D * breath,
                    -0.28D, 0.22D, 1.0D, palette, 0.43F, 0.012D, 32);
                // The negated time makes this middle ribbon turn the opposite way from the other
                // two; the 1.7 and 3.1 constants keep the three from lining up.
                drawAuraRibbon(consumer, matrix, camera, frame, -time * 0.82D + 1.7D, 0.41D * breath, 0.33D * breath,
                    0.04D, 0.25D, 1.0D, highlightPalette(palette), 0.35F, 0.010D, 32);
                drawAuraRibbon(consumer, matrix, camera, frame, time * 0.64D + 3.1D, 0.35D * breath, 0.29D * breath,
                    0.34D, 0.20D, 1.0D, palette, 0.30F, 0.009D, 32);
                renderRisingSparks(consumer, matrix, camera, frame, highlightPalette(palette), time, 8, 0.64F);
                renderPulseRing(consumer, matrix, camera, frame, highlightPalette(palette), time * 1.15D, 0.62D);
            }
            case "royal_procession" -> {
                renderCrownMotes(consumer, matrix, camera, frame, palette, time, speed);
                drawRoyalStandards(consumer, matrix, camera, frame, palette, time, breath);
                drawEllipse(consumer, matrix, camera, frame, 0.38D, 0.46D * breath, 0.34D * breath,
                    highlightPalette(palette), 0.22F, 28);
            }
            default -> renderDustMotes(consumer, matrix, camera, frame, palette, time, 7, 0.56F);
        }
    }

    /**
     * Two mirrored rows of five leaves in front of the chest; side takes the values -1 and 1,
     * flipping the right-axis offsets for the second row.
     */
    private static void drawLaurelWreath(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double time,
        float breath,
        float alpha
    ) {
        for (int side = -1; side <= 1; side += 2) {
            for (int leaf = 0; leaf < 5; leaf++) {
                // localT runs 0, 0.25, 0.5, 0.75, 1, so leaves climb from height -0.24 to 0.28
                // while spreading outward from 0.18 to 0.40 to the side.
                double localT = leaf / 4.0D;
                Vec3 start = frame.center()
                    .m_82549_(frame.right().m_82490_(side * (0.18D + localT * 0.22D)))
                    .m_82549_(frame.forward().m_82490_(0.22D))
                    .m_82549_(frame.up().m_82490_(-0.24D + localT * 0.52D));
                Vec3 tip = start
                    .m_82549_(frame.right().m_82490_(side * 0.10D))
                    .m_82549_(frame.up().m_82490_(0.055D + breath * 0.015D));
                // Even leaves use the highlight palette, and each leaf's alpha flickers on its own
                // phase because the leaf index is added to time.
                drawLeaf(consumer, matrix, camera, start, tip, frame.forward(),
                    leaf % 2 == 0 ? highlightPalette(palette) : palette,
                    alpha * (0.72F + 0.28F * Mth.m_14031_((float) (time * 0.25D + leaf))));
            }
        }
    }

    /**
     * Four vertical poles spaced a quarter turn apart, slowly orbiting the body, each topped by a
     * crown mote.
     */
    private static void drawRoyalStandards(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double time,
        float breath
    ) {
        for (int standard = 0; standard < 4; standard++) {
            double angle = standard * FULL_TURN / 4.0D + time * 0.035D;
            Vec3 base = bodyPoint(frame, angle, 0.46D, 0.34D, -0.38D, 0.0D);
            // Pole height is 0.72 + 0.08·breath, so the poles rise and fall slightly with the
            // aura's breathing.
            Vec3 peak = base.m_82549_(frame.up().m_82490_(0.72D + breath * 0.08D));
            drawBeam(consumer, matrix, camera, base, peak, 0.006D, palette, 0.34F);
            drawCrownMote(consumer, matrix, camera, peak, frame.right(),
                standard % 2 == 0 ? highlightPalette(palette) : palette, 0.46F);
        }
    }

    /**
     * Draws swing effects in front of the body; higher tiers add a second, delayed arc, an impact
     * ring and more motes.
     */
    private static void renderCombatAfterglow(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        FlowTier tier,
        String style,
        double time,
        float swing
    ) {
        // pulse is a function of swing times π that shapes the effect's strength over the swing;
        // below 0.015 nothing is drawn for this frame.
        float pulse = Mth.m_14031_(swing * (float) Math.PI);
        if (pulse <= 0.015F) {
            return;
        }
        // Swing scaled by 1.28 with 0 and 1 as bounds, so the arcs reach full length at swing ≈
        // 0.78, before the swing ends.
        double eased = Mth.m_14008_(swing * 1.28D, 0.0D, 1.0D);
        switch (tier) {
            case MING -> {
                drawSlashArc(consumer, matrix, camera, frame, 0.40D, 0.64D, 0.78D, eased, 0.011D,
                    palette, pulse * 0.62F, 18);
                if (style.equals("gold_dust")) {
                    drawAttackMotes(consumer, matrix, camera, frame, palette, time, 2, pulse * 0.62F);
                }
            }
            case YAO -> {
                drawSlashArc(consumer, matrix, camera, frame, 0.43D, 0.82D, 0.98D, eased, 0.015D,
                    palette, pulse * 0.84F, 22);
                // The inner arc starts 0.16 of progress later, and Math.max keeps it at zero until
                // then, which drawSlashArc treats as not yet visible.
                drawSlashArc(consumer, matrix, camera, frame, 0.34D, 0.68D, 0.82D, Math.max(0.0D, eased - 0.16D),
                    0.007D, highlightPalette(palette), pulse * 0.40F, 18);
                if (style.equals("holy_fire")) {
                    drawAttackMotes(consumer, matrix, camera, frame, highlightPalette(palette), time, 4, pulse * 0.76F);
                } else if (style.equals("laurel_rain")) {
                    drawAttackLeaves(consumer, matrix, camera, frame, palette, eased, pulse);
                }
            }
            case JI -> {
                drawSlashArc(consumer, matrix, camera, frame, 0.48D, 1.04D, 1.18D, eased, 0.021D,
                    palette, pulse * 1.00F, 28);
                drawSlashArc(consumer, matrix, camera, frame, 0.35D, 0.88D, 1.02D, Math.max(0.0D, eased - 0.11D),
                    0.010D, highlightPalette(palette), pulse * 0.72F, 24);
                // The impact ring uses the same progress as the main arc, so it widens as the
                // slash completes.
                drawImpactRing(consumer, matrix, camera, frame, eased, highlightPalette(palette), pulse * 0.50F);
                if (style.equals("royal_procession")) {
                    // The crown sits 0.55 in front of the body centre and 0.18 above it, roughly
                    // where the blade passes.
                    Vec3 crown = frame.center()
                        .m_82549_(frame.forward().m_82490_(0.55D))
                        .m_82549_(frame.up().m_82490_(0.18D));
                    drawCrownMote(consumer, matrix, camera, crown, frame.right(), palette, pulse * 0.82F);
                } else {
                    drawAttackMotes(consumer, matrix, camera, frame, highlightPalette(palette), time, 5, pulse * 0.86F);
                }
            }
        }
    }

    /**
     * Draws a closed loop around the body as connected beams; the loop's horizontal position
     * follows the ellipse, and its height waves about centerHeight.
     */
    private static void drawAuraRibbon(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        double offset,
        double radiusX,
        double radiusZ,
        double centerHeight,
        double heightVariation,
        double frequency,
        Palette palette,
        float alpha,
        double halfWidth,
        int segments
    ) {
        Vec3 previous = null;
        // Loops segments+1 times so the last point at a full turn meets the first and closes the
        // loop; that only holds when frequency is a whole number, and every caller passes 1.0.
        for (int i = 0; i <= segments; i++) {
            double angle = i / (double) segments * FULL_TURN;
            // Height uses the full offset while the horizontal angle uses offset × 0.22, so the
            // wave travels along the loop faster than the loop itself rotates.
            double height = centerHeight + Math.sin(angle * frequency + offset) * heightVariation;
            Vec3 current = frame.center()
                .m_82549_(frame.right().m_82490_(Math.cos(angle + offset * 0.22D) * radiusX))
                .m_82549_(frame.forward().m_82490_(Math.sin(angle + offset * 0.22D) * radiusZ))
                .m_82549_(frame.up().m_82490_(height));
            if (previous != null) {
                // Alpha varies between 72% and 100% of the given alpha along the loop, giving a
                // travelling bright band.
                float localAlpha = alpha * (0.72F + 0.28F * Mth.m_14031_((float) (angle + offset)));
                drawBeam(consumer, matrix, camera, previous, current, halfWidth, palette, localAlpha);
            }
            previous = current;
        }
    }

    /**
     * Closed flat ellipse at a fixed height, drawn as segments beams of half-width 0.007 with a
     * constant alpha.
     */
    private static void drawEllipse(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        double height,
        double radiusX,
        double radiusZ,
        Palette palette,
        float alpha,
        int segments
    ) {
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            double angle = i / (double) segments * FULL_TURN;
            Vec3 current = frame.center()
                .m_82549_(frame.right().m_82490_(Math.cos(angle) * radiusX))
                .m_82549_(frame.forward().m_82490_(Math.sin(angle) * radiusZ))
                .m_82549_(frame.up().m_82490_(height));
            if (previous != null) {
                drawBeam(consumer, matrix, camera, previous, current, 0.007D, palette, alpha);
            }
            previous = current;
        }
    }

    /**
     * One ring that grows outward and fades, restarting every 1/0.065 ≈ 15.4 time units (about 154
     * ticks at the 0.10 scale in renderStyle).
     */
    private static void renderPulseRing(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double time,
        double maximumRadius
    ) {
        double phase = positiveMod(time * 0.065D, 1.0D);
        double radius = 0.20D + phase * maximumRadius;
        // Alpha follows sin(phase·π): zero at the start and end of each cycle, peaking at 0.62
        // mid-way, so the jump back to the small radius is invisible. Example: maximumRadius 0.50,
        // phase 0.5 gives radius 0.45 and alpha 0.62.
        float alpha = (float) Math.sin(phase * Math.PI) * 0.62F;
        drawEllipse(consumer, matrix, camera, frame, 0.0D, radius, radius * 0.72D, palette, alpha, 24);
    }

    /**
     * Small camera-facing motes that drift upward and outward around the body and fade out before
     * they wrap back down.
     */
    private static void renderDustMotes(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double time,
        int count,
        float alpha
    ) {
        for (int i = 0; i < count; i++) {
            // Each mote gets a slightly different rate (0.002 per index) and a 0.17 phase offset,
            // so motes drift apart over time instead of moving as a group.
            double phase = positiveMod(time * (0.052D + i * 0.002D) + i * 0.17D, 1.0D);
            double angle = time * 0.16D + i * 2.17D;
            // Over one cycle a mote rises from -0.30 to 0.42 above the body centre while its ring
            // widens by 0.17 sideways and 0.12 front to back.
            double height = -0.30D + phase * 0.72D;
            Vec3 center = bodyPoint(frame, angle, 0.29D + phase * 0.17D, 0.24D + phase * 0.12D, height, 0.05D);
            // sin(phase·π) makes alpha zero at both ends of the cycle, hiding the wrap from top to
            // bottom.
            float localAlpha = (float) Math.sin(phase * Math.PI) * alpha;
            drawMote(consumer, matrix, camera, center, i % 3 == 0 ? highlightPalette(palette) : palette,
                localAlpha, 0.018D + (i % 2) * 0.006D);
        }
    }

    /**
     * Sparks climb from -0.32 to 0.72 around the body, each with a short trail hanging below its
     * head.
     */
    private static void renderRisingSparks(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double time,
        int count,
        float alpha
    ) {
        for (int i = 0; i < count; i++) {
            double phase = positiveMod(time * 0.078D + i * 0.13D, 1.0D);
            double angle = time * 0.12D + i * 1.91D;
            Vec3 center = bodyPoint(frame, angle, 0.30D + phase * 0.19D, 0.25D + phase * 0.13D,
                -0.32D + phase * 1.04D, 0.08D);
            // The trail length grows from 0.08 to 0.20 as the spark rises, so sparks look faster
            // near the top.
            Vec3 tail = center.m_82546_(frame.up().m_82490_(0.08D + phase * 0.12D));
            float localAlpha = (float) Math.sin(phase * Math.PI) * alpha;
            drawBeam(consumer, matrix, camera, tail, center, 0.009D, palette, localAlpha);
            drawMote(consumer, matrix, camera, center, highlightPalette(palette), localAlpha, 0.019D);
        }
    }

    /**
     * Leaves that fall from 0.36 to -0.54 around the body, fading in and out over each cycle.
     */
    private static void renderLaurelMotes(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double time,
        int count,
        float alpha
    ) {
        for (int i = 0; i < count; i++) {
            double phase = positiveMod(time * 0.060D + i * 0.20D, 1.0D);
            double angle = time * 0.13D + i * 2.05D;
            Vec3 center = bodyPoint(frame, angle, 0.33D, 0.27D, 0.36D - phase * 0.90D, 0.12D);
            // Odd and even leaves tip in opposite directions sideways, so falling leaves do not
            // all point the same way.
            Vec3 tip = center
                .m_82549_(frame.right().m_82490_(i % 2 == 0 ? 0.09D : -0.09D))
                .m_82549_(frame.up().m_82490_(-0.045D));
            drawLeaf(consumer, matrix, camera, center, tip, frame.forward(), palette,
                (float) Math.sin(phase * Math.PI) * alpha);
        }
    }

    /**
     * Five crowns evenly spaced around the head height (0.50), orbiting slowly and bobbing twice
     * per turn.
     */
    private static void renderCrownMotes(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double time,
        float speed
    ) {
        for (int i = 0; i < 5; i++) {
            double angle = time * 0.08D + i * FULL_TURN / 5.0D;
            Vec3 center = frame.center()
                .m_82549_(frame.right().m_82490_(Math.cos(angle) * 0.43D))
                .m_82549_(frame.forward().m_82490_(Math.sin(angle) * 0.32D))
                .m_82549_(frame.up().m_82490_(0.50D + Math.sin(angle * 2.0D) * 0.05D));
            // Alpha rises from 0.44 at rest to 0.64 at full speed.
            drawCrownMote(consumer, matrix, camera, center, frame.right(), palette, 0.44F + speed * 0.20F);
        }
    }

    /**
     * Motes spread evenly over an arc in front of the body, from angle -0.95 to 0.95, each
     * wobbling forward and back.
     */
    private static void drawAttackMotes(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double time,
        int count,
        float alpha
    ) {
        for (int i = 0; i < count; i++) {
            // Math.max guards count 1 from dividing by zero: with count 1 the single mote sits at
            // -0.95; with count 2 the motes sit at -0.95 and 0.95.
            double angle = -0.95D + i / (double) Math.max(1, count - 1) * 1.90D;
            Vec3 center = frame.center()
                .m_82549_(frame.forward().m_82490_(0.55D))
                .m_82549_(frame.right().m_82490_(Math.sin(angle) * 0.72D))
                .m_82549_(frame.up().m_82490_(0.16D + Math.cos(angle) * 0.30D));
            // A small forward wobble of up to 0.04, phase-shifted per mote, keeps the motes from
            // looking frozen in place.
            center = center.m_82549_(frame.forward().m_82490_(Math.sin(time * 0.70D + i) * 0.04D));
            drawMote(consumer, matrix, camera, center, i % 2 == 0 ? highlightPalette(palette) : palette,
                alpha * (0.60F + 0.40F * Mth.m_14031_((float) (time + i))), 0.022D + (i % 2) * 0.006D);
        }
    }

    /**
     * Three leaves in front of the body at angles -0.70, 0 and 0.70; their alpha scales with both
     * pulse and progress, so they appear as the slash completes.
     */
    private static void drawAttackLeaves(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        Palette palette,
        double eased,
        float pulse
    ) {
        for (int i = 0; i < 3; i++) {
            double angle = -0.70D + i * 0.70D;
            Vec3 start = frame.center()
                .m_82549_(frame.forward().m_82490_(0.52D))
                .m_82549_(frame.right().m_82490_(Math.sin(angle) * 0.70D))
                .m_82549_(frame.up().m_82490_(0.20D + Math.cos(angle) * 0.25D));
            // The middle leaf (i == 1) points right by 0.10, while the outer two point left by
            // 0.08.
            Vec3 tip = start.m_82549_(frame.right().m_82490_(i == 1 ? 0.10D : -0.08D)).m_82549_(frame.up().m_82490_(0.06D));
            drawLeaf(consumer, matrix, camera, start, tip, frame.forward(), palette, pulse * (float) eased * 0.72F);
        }
    }

    /**
     * Draws a growing arc in the plane of the body's right and up axes, in front of the body by
     * forwardOffset, sweeping from -sweepRadians over the top towards +sweepRadians as progress
     * rises.
     */
    private static void drawSlashArc(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        double forwardOffset,
        double radius,
        double sweepRadians,
        double progress,
        double width,
        Palette palette,
        float alpha,
        int maxSegments
    ) {
        // Early exit keeps a delayed arc with zero progress, or a fully faded one, from drawing
        // even its minimum single segment.
        if (progress <= 0.001D || alpha <= 0.002F) {
            return;
        }
        // smooth eases progress in and out; for example progress 0.5 stays 0.5 and 0.25 becomes
        // 0.15625, so the arc starts slowly.
        double eased = smooth((float) Mth.m_14008_(progress, 0.0D, 1.0D));
        // At least one segment is drawn once past the early exit. Example: maxSegments 18 and
        // progress 0.5 give 18 × 0.5 = 9 segments.
        int visibleSegments = Math.max(1, Mth.m_14167_((float) (maxSegments * eased)));
        Vec3 origin = frame.center().m_82549_(frame.forward().m_82490_(forwardOffset));
        Vec3 previous = slashPoint(origin, frame.right(), frame.up(), -sweepRadians, radius);
        for (int i = 1; i <= visibleSegments; i++) {
            // Dividing by maxSegments rather than visibleSegments keeps segment length fixed, so a
            // partial arc is a prefix of the full one: 9 of 18 segments reach the top of the
            // sweep.
            double localT = i / (double) maxSegments;
            double angle = Mth.m_14139_(localT, -sweepRadians, sweepRadians);
            Vec3 current = slashPoint(origin, frame.right(), frame.up(), angle, radius);
            // Alpha is brightest mid-way along the visible part and drops to 58% at its ends.
            float localAlpha = alpha * (0.58F + 0.42F * (float) Math.sin(i / (double) visibleSegments * Math.PI));
            drawBeam(consumer, matrix, camera, previous, current, width, palette, localAlpha);
            previous = current;
        }
    }

    /**
     * Flattened ellipse just above the body centre whose radius grows from 0.20 to 0.74 with
     * progress, with depth 40% of its width, fading to 65% alpha at full progress.
     */
    private static void drawImpactRing(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        BodyFrame frame,
        double progress,
        Palette palette,
        float alpha
    ) {
        double radius = 0.20D + progress * 0.54D;
        drawEllipse(consumer, matrix, camera, frame, 0.10D, radius, radius * 0.40D, palette,
            alpha * (float) (1.0D - progress * 0.35D), 20);
    }

    /**
     * Angle 0 gives the point directly above origin (cos on the up axis); negative and positive
     * angles lean towards opposite sides along the right axis.
     */
    private static Vec3 slashPoint(Vec3 origin, Vec3 right, Vec3 up, double angle, double radius) {
        return origin.m_82549_(right.m_82490_(Math.sin(angle) * radius)).m_82549_(up.m_82490_(Math.cos(angle) * radius));
    }

    /**
     * Point on an ellipse around the body centre at the given angle, with height bobbing twice per
     * turn by heightVariation.
     */
    private static Vec3 bodyPoint(
        BodyFrame frame,
        double angle,
        double radiusX,
        double radiusZ,
        double height,
        double heightVariation
    ) {
        return frame.center()
            .m_82549_(frame.right().m_82490_(Math.cos(angle) * radiusX))
            .m_82549_(frame.forward().m_82490_(Math.sin(angle) * radiusZ))
            .m_82549_(frame.up().m_82490_(height + Math.sin(angle * 2.0D) * heightVariation));
    }

    private static BodyFrame bodyFrame(AbstractClientPlayer player, Vec3 playerPosition, float partialTick) {
        // 由插值后的身体朝向得到轨迹平面的前向轴与横向轴。
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        double yawRadians = Math.toRadians(bodyYaw);
        // Forward has no vertical part, so body pitch never tilts the effects.
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians)).m_82541_();
        // Built from forward's horizontal components with zero vertical, making right
        // perpendicular to forward in the horizontal plane.
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_).m_82541_();
        // 0.84 above the player position is used as the torso centre for every effect.
        Vec3 center = playerPosition.m_82520_(0.0D, 0.84D, 0.0D);
        return new BodyFrame(center, forward, right, UP);
    }

    /**
     * A small crown outline: two beams form a peak 0.085 above centre and a thinner highlighted
     * base joins the ends, all 0.075 either side along right.
     */
    private static void drawCrownMote(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Vec3 right,
        Palette palette,
        float alpha
    ) {
        Vec3 left = center.m_82546_(right.m_82490_(0.075D));
        Vec3 top = center.m_82520_(0.0D, 0.085D, 0.0D);
        Vec3 rightTip = center.m_82549_(right.m_82490_(0.075D));
        drawBeam(consumer, matrix, camera, left, top, 0.008D, palette, alpha);
        drawBeam(consumer, matrix, camera, top, rightTip, 0.008D, palette, alpha);
        drawBeam(consumer, matrix, camera, left, rightTip, 0.005D, highlightPalette(palette), alpha * 0.70F);
    }

    /**
     * Flat leaf shape: a diamond from start to tip with a half-width of 0.038 at the midpoint,
     * plus a thin midrib beam.
     */
    private static void drawLeaf(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 start,
        Vec3 tip,
        Vec3 forward,
        Palette palette,
        float alpha
    ) {
        Vec3 axis = tip.m_82546_(start);
        // A near-zero axis would give no direction for the width, so the leaf is skipped rather
        // than emitting a degenerate quad.
        if (axis.m_82556_() < 1.0E-6D || alpha <= 0.002F) {
            return;
        }
        // The leaf's width lies across both its axis and forward, so leaves face the direction the
        // body faces.
        Vec3 width = axis.m_82537_(forward);
        if (width.m_82556_() < 1.0E-6D) {
            // When the axis is parallel to forward, the direction to the camera is used instead;
            // if that also degenerates the leaf is skipped.
            width = axis.m_82537_(camera.m_82546_(start));
        }
        if (width.m_82556_() < 1.0E-6D) {
            return;
        }
        width = width.m_82541_().m_82490_(0.038D);
        Vec3 mid = start.m_82549_(tip).m_82490_(0.5D);
        Vec3 b = mid.m_82549_(width);
        Vec3 d = mid.m_82546_(width);
        // The blade is slightly dimmer than the midrib (0.78 against 0.92 of alpha), so the centre
        // line reads through it.
        quad(consumer, matrix, start, b, tip, d, palette, alpha * 0.78F);
        drawBeam(consumer, matrix, camera, start, tip, 0.004D, palette, alpha * 0.92F);
    }

    /**
     * Camera-facing diamond of the given radius; its width and height axes come from the direction
     * to the camera.
     */
    private static void drawMote(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 center,
        Palette palette,
        float alpha,
        double radius
    ) {
        if (alpha <= 0.002F) {
            return;
        }
        Vec3 toCamera = camera.m_82546_(center);
        if (toCamera.m_82556_() < 1.0E-6D) {
            return;
        }
        toCamera = toCamera.m_82541_();
        // Width is perpendicular to the view direction and world up; when the camera looks
        // straight along up, that vanishes and a fixed axis is used.
        Vec3 right = toCamera.m_82537_(UP);
        if (right.m_82556_() < 1.0E-5D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.m_82541_().m_82490_(radius);
        // The second axis is perpendicular to both width and the view direction, so the diamond
        // lies flat facing the camera.
        Vec3 up = right.m_82537_(toCamera).m_82541_().m_82490_(radius);
        Vec3 a = center.m_82546_(right);
        Vec3 b = center.m_82549_(up);
        Vec3 c = center.m_82549_(right);
        Vec3 d = center.m_82546_(up);
        quad(consumer, matrix, a, b, c, d, palette, alpha);
    }

    /**
     * Draws a segment as a flat strip turned to face the camera, with half-width halfWidth on each
     * side of the line.
     */
    private static void drawBeam(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 camera,
        Vec3 from,
        Vec3 to,
        double halfWidth,
        Palette palette,
        float alpha
    ) {
        if (alpha <= 0.002F) {
            return;
        }
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1.0E-6D) {
            return;
        }
        Vec3 midpoint = from.m_82549_(to).m_82490_(0.5D);
        // Width is perpendicular to the segment and to the direction from its midpoint to the
        // camera, which turns the strip's face to the viewer.
        Vec3 width = axis.m_82537_(camera.m_82546_(midpoint));
        if (width.m_82556_() < 1.0E-6D) {
            // When the segment points straight at the camera, width falls back to being
            // perpendicular to world up.
            width = axis.m_82537_(UP);
        }
        // A segment that is both vertical and aimed at the camera has no usable width and is
        // skipped.
        if (width.m_82556_() < 1.0E-6D) {
            return;
        }
        width = width.m_82541_().m_82490_(halfWidth);
        Vec3 a = from.m_82546_(width);
        Vec3 b = to.m_82546_(width);
        Vec3 c = to.m_82549_(width);
        Vec3 d = from.m_82549_(width);
        quad(consumer, matrix, a, b, c, d, palette, alpha);
    }

    /**
     * Emits four corners as a quad; corners a and d get 58% alpha, so in beams the from end is
     * dimmer, giving a fade along each segment.
     */
    private static void quad(
        VertexConsumer consumer,
        Matrix4f matrix,
        Vec3 a,
        Vec3 b,
        Vec3 c,
        Vec3 d,
        Palette palette,
        float alpha
    ) {
        // 每个四边形按正反两种顶点顺序各写一次，两面都可见。
        vertex(consumer, matrix, a, palette, alpha * 0.58F);
        vertex(consumer, matrix, b, palette, alpha);
        vertex(consumer, matrix, c, palette, alpha);
        vertex(consumer, matrix, d, palette, alpha * 0.58F);

        vertex(consumer, matrix, d, palette, alpha * 0.58F);
        vertex(consumer, matrix, c, palette, alpha);
        vertex(consumer, matrix, b, palette, alpha);
        vertex(consumer, matrix, a, palette, alpha * 0.58F);
    }

    /**
     * Writes one vertex with the palette colour; alpha is the product of the shape's alpha and the
     * palette's alpha, bounded to 0..1.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 position, Palette palette, float alpha) {
        consumer.m_252986_(matrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
            .m_85950_(palette.red(), palette.green(), palette.blue(), Mth.m_14036_(alpha * palette.alpha(), 0.0F, 1.0F))
            .m_5752_();
    }

    /**
     * Returns the main-hand stack only when it matches the VICTORY item, otherwise
     * ItemStack.f_41583_, so later calls always receive a stack.
     */
    private static ItemStack mainHandVictory(AbstractClientPlayer player) {
        return player.m_21205_().m_150930_(MyMod.VICTORY.get()) ? player.m_21205_() : ItemStack.f_41583_;
    }

    /**
     * Picks a base colour by style and a light colour by tier, mixes them, passes the result
     * through the resolver's core blend, and pairs it with a per-tier alpha.
     */
    private static Palette palette(ItemStack stack, String style, FlowTier tier) {
        int base = switch (style) {
            case "laurel_rain" -> 0xC4D875;
            case "holy_fire" -> 0xFF762A;
            case "royal_procession" -> 0xE7A53B;
            case "myriad_victory" -> 0xFFE0A0;
            case "quiet_breath" -> 0xD9C58B;
            default -> 0xE8B557;
        };
        int light = switch (tier) {
            case MING -> 0xD9C38A;
            case YAO -> 0xEBC86A;
            case JI -> 0xFFE6A6;
        };
        // The light colour pulls 10% for Ming and 18% otherwise. Example: default base red 232
        // mixed with Ming light red 217 at 0.10 gives 230.5, rounded to 231.
        int blended = mixColor(base, light, tier == FlowTier.MING ? 0.10F : 0.18F);
        // Ji passes 0.24 to blendWithCore, the other tiers 0.34.
        blended = VictoryAppearanceResolver.blendWithCore(stack, blended, tier == FlowTier.JI ? 0.24F : 0.34F);
        float alpha = switch (tier) {
            case MING -> 0.46F;
            case YAO -> 0.56F;
            case JI -> 0.68F;
        };
        // Unpacks the 0xRRGGBB channels into 0..1 floats.
        return new Palette(((blended >>> 16) & 255) / 255.0F, ((blended >>> 8) & 255) / 255.0F,
            (blended & 255) / 255.0F, alpha);
    }

    /**
     * Lifts each channel 46% of the way towards 1 and raises alpha by 10%, capping at 1; for
     * example red 0.5 becomes 0.73 and alpha 0.68 becomes 0.748.
     */
    private static Palette highlightPalette(Palette palette) {
        return new Palette(
            Math.min(1.0F, palette.red() * 0.54F + 0.46F),
            Math.min(1.0F, palette.green() * 0.54F + 0.46F),
            Math.min(1.0F, palette.blue() * 0.54F + 0.46F),
            Math.min(1.0F, palette.alpha() * 1.10F)
        );
    }

    /**
     * Linear mix per 8-bit channel, with amount 0 returning first and 1 returning second; the
     * result carries no alpha byte.
     */
    private static int mixColor(int first, int second, float amount) {
        int red = Math.round(((first >>> 16) & 255)
            + (((second >>> 16) & 255) - ((first >>> 16) & 255)) * amount);
        int green = Math.round(((first >>> 8) & 255)
            + (((second >>> 8) & 255) - ((first >>> 8) & 255)) * amount);
        int blue = Math.round((first & 255) + ((second & 255) - (first & 255)) * amount);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is moved up: -0.3 mod 1
     * gives -0.3, then 0.7.
     */
    private static double positiveMod(double value, double divisor) {
        double result = value % divisor;
        return result < 0.0D ? result + divisor : result;
    }

    /**
     * Smoothstep 3v² − 2v³: maps 0 to 0 and 1 to 1 with zero slope at both ends.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Local copy of the appearance rarity tiers so the switches in this renderer stay exhaustive
     * without a default branch.
     */
    private enum FlowTier {
        MING,
        YAO,
        JI;

        private static FlowTier from(AppearanceRarity rarity) {
            return switch (rarity) {
                case MING -> MING;
                case YAO -> YAO;
                case JI -> JI;
            };
        }
    }

    /**
     * Orthonormal frame around the torso: forward and right are horizontal unit vectors and up is
     * the world vertical.
     */
    private record BodyFrame(Vec3 center, Vec3 forward, Vec3 right, Vec3 up) {
    }

    /**
     * Colour channels in 0..1 and a base alpha that vertex multiplies by each shape's alpha.
     */
    private record Palette(float red, float green, float blue, float alpha) {
    }
}
