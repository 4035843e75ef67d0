/*
 * Draws the client-side effects for players in the ascension states tracked by
 * ClientYingJieAscensionState, plus short-lived strike effects, during the AFTER_PARTICLES world
 * stage. onRenderLevel makes two passes over the same player snapshots: first untextured beams,
 * rings, diamonds and flowers go into one shared vertex consumer in camera-relative world space,
 * then camera-facing cloud sprites and the textured layers of YingJieAscensionAppearanceVisuals
 * are queued, and each batch is ended once its pass is done. Each snapshot carries an appearance
 * profile, and a style of 0 selects the drawings in this class while any other value passes the
 * same inputs to YingJieAscensionAppearanceVisuals. Two more handlers cancel the player body and
 * the first-person hand while the snapshot's daluoPhase is above zero.
 */
package com.example.mymod.YingJie.ascension.client;

import com.example.mymod.YingJie.appearance.YingJieAppearanceResolver;
import com.example.mymod.YingJie.ascension.FiveQiDomain;
import com.example.mymod.networking.SyncYingJieAscensionPacket;
import com.example.mymod.networking.YingJieAscensionVisualPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Registered on the Forge bus for the client only, so every handler is static and no instance is
 * needed; the private constructor prevents instances.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class YingJieAscensionRenderer {

    /**
     * Four cloud sprite textures, picked by index % CLOUDS.length. Each texture yields its own
     * render type, so onRenderLevel ends all four batches after the sprite pass; a texture added
     * here is ended by that same loop.
     */
    private static final ResourceLocation[] CLOUDS = {
            new ResourceLocation("fantasyweapons", "textures/particle/cloud01.png"),
            new ResourceLocation("fantasyweapons", "textures/particle/cloud02.png"),
            new ResourceLocation("fantasyweapons", "textures/particle/cloud03.png"),
            new ResourceLocation("fantasyweapons", "textures/particle/cloud04.png")
    };

    /**
     * 160 blocks, squared so it can be compared with a squared distance without a square root.
     * Players farther than this from the camera get no effects, but strikes are not tested against
     * it.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 160D * 160D;

    private YingJieAscensionRenderer() {
    }

    /**
     * Runs for every render stage but acts only at AFTER_PARTICLES, and does nothing without a
     * level. Order matters: untextured geometry is queued and its batch ended before any sprite is
     * queued, then the four cloud render types are ended and flushTexturedLayers is called last.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }

        Camera cameraObject = minecraft.f_91063_.m_109153_();
        Vec3 camera = cameraObject.m_90583_();
        float partialTick = event.getPartialTick();
        // Animation clock: the m_46467_ value wrapped to 24000 plus this frame's partialTick, so
        // motion stays smooth between ticks. Example: 48010 with partialTick 0.5 gives 10.5. Every
        // phase below multiplies this value, so patterns jump when the counter wraps.
        float time = level.m_46467_() % 24000L + partialTick;

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // One consumer holds all untextured geometry of the first pass. The helpers in this class
        // append vertices to it in groups of four, one group per quad.
        VertexConsumer lightning = buffers.m_6299_(RenderType.m_110502_());

        // Untextured geometry first, in world space relative to the camera.
        poseStack.m_85836_();
        // Shifting by the negative camera position lets every helper take absolute world
        // coordinates; the matrix read on the next line already includes this shift.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Snapshots whose player is not present in this level are skipped, and the distance test
        // uses the position computed for this frame.
        for (SyncYingJieAscensionPacket snapshot : ClientYingJieAscensionState.players()) {
            Player player = level.m_46003_(snapshot.playerId());
            if (player == null) {
                continue;
            }
            Vec3 position = interpolatedPosition(player, partialTick);
            if (position.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            // The first-person flag lets renderPlayerState leave out the qingyun effect around the
            // viewer's own body.
            renderPlayerState(lightning, matrix, camera, snapshot, position, time, isLocalFirstPerson(minecraft, player));
        }

        // Strikes need no player entity and are drawn at any distance; each strike carries its own
        // start, end, type and progress.
        for (ClientYingJieAscensionState.VisualStrike strike : ClientYingJieAscensionState.strikes()) {
            renderStrike(lightning, matrix, camera, strike, partialTick);
        }

        // The pose is restored before the batch is ended, so the sprite pass starts from the
        // event's original pose.
        poseStack.m_85849_();
        // Ending the untextured batch here draws its geometry before any sprite of the second
        // pass.
        buffers.m_109912_(RenderType.m_110502_());

        // Textured cloud sprites are drawn in a second pass.
        for (SyncYingJieAscensionPacket snapshot : ClientYingJieAscensionState.players()) {
            // The lookup and distance test repeat here so the second pass covers the same set of
            // players as the first.
            Player player = level.m_46003_(snapshot.playerId());
            if (player == null) {
                continue;
            }
            Vec3 position = interpolatedPosition(player, partialTick);
            if (position.m_82557_(camera) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            // renderCloudLayers only queues sprites for daluo style 0 and style 4. The appearance
            // call gets both styles and the first-person flag and makes its own choice.
            renderCloudLayers(poseStack, buffers, cameraObject, camera, snapshot, player, position, time);
            YingJieAscensionAppearanceVisuals.renderTexturedLayers(
                    poseStack,
                    buffers,
                    cameraObject,
                    camera,
                    snapshot,
                    position,
                    time,
                    YingJieAppearanceResolver.qiStyle(snapshot.appearanceProfile()),
                    YingJieAppearanceResolver.daluoStyle(snapshot.appearanceProfile()),
                    isLocalFirstPerson(minecraft, player));
        }
        // Each cloud texture is a separate render type, so each batch is ended on its own before
        // the appearance layers are flushed.
        for (ResourceLocation cloud : CLOUDS) {
            buffers.m_109912_(RenderType.m_234338_(cloud));
        }
        YingJieAscensionAppearanceVisuals.flushTexturedLayers(buffers);
    }

    /**
     * Cancelling the pre-render event stops the player model from being drawn while daluoPhase is
     * above zero, so only the effects from onRenderLevel remain.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (shouldHideBody(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Only the local player matters for the hand. With no local player or no snapshot, the hand is
     * drawn as usual.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && ClientYingJieAscensionState.get(minecraft.f_91074_.m_20148_())
                .map(snapshot -> snapshot.daluoPhase() > 0)
                .orElse(false)) {
            event.setCanceled(true);
        }
    }

    /**
     * True only when a snapshot exists for this player's UUID and its daluoPhase is positive; a
     * missing snapshot counts as false.
     */
    private static boolean shouldHideBody(Player player) {
        return ClientYingJieAscensionState.get(player.m_20148_())
                .map(snapshot -> snapshot.daluoPhase() > 0)
                .orElse(false);
    }

    /**
     * Chooses the untextured effects for one player. Flowers and the domain stack on top of the
     * phase effects. At most one phase effect is drawn, checked in order: daluoPhase 1, then
     * daluoPhase 2 or more, then qingyun. Flowers and the domain follow qiStyle, the phase effects
     * follow daluoStyle, and style 0 means the built-in drawing here.
     */
    private static void renderPlayerState(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            SyncYingJieAscensionPacket snapshot,
            Vec3 playerPosition,
            float time,
            boolean localFirstPerson) {
        int qiStyle = YingJieAppearanceResolver.qiStyle(snapshot.appearanceProfile());
        int daluoStyle = YingJieAppearanceResolver.daluoStyle(snapshot.appearanceProfile());
        // Any set bit in flowerMask is enough to draw flowers. threeFlowers alone also draws them,
        // and renderFlowers then ignores the mask.
        if (snapshot.threeFlowers() || snapshot.flowerMask() != 0) {
            if (qiStyle == 0) {
                renderFlowers(consumer, matrix, snapshot, playerPosition, time);
            } else {
                YingJieAscensionAppearanceVisuals.renderFlowers(consumer, matrix, snapshot, playerPosition, time, qiStyle);
            }
        }
        // The domain needs exactly five spears. With any other count nothing is drawn for it, even
        // when fiveQiDomain is set.
        if (snapshot.fiveQiDomain() && snapshot.spears().size() == 5) {
            if (qiStyle == 0) {
                renderDomain(consumer, matrix, camera, snapshot, playerPosition, time);
            } else {
                YingJieAscensionAppearanceVisuals.renderDomain(consumer, matrix, camera, snapshot, playerPosition, time,
                        qiStyle);
            }
        }
        if (snapshot.daluoPhase() == 1) {
            if (daluoStyle == 0) {
                renderTraverseAura(consumer, matrix, playerPosition, snapshot, time);
            } else {
                YingJieAscensionAppearanceVisuals.renderTraverse(consumer, matrix, camera, playerPosition, snapshot,
                        time, daluoStyle);
            }
        } else if (snapshot.daluoPhase() >= 2) {
            if (daluoStyle == 0) {
                renderDaluoForm(consumer, matrix, camera, playerPosition, time);
            } else {
                YingJieAscensionAppearanceVisuals.renderDaluo(consumer, matrix, camera, playerPosition, time,
                        daluoStyle);
            }
        } else if (snapshot.qingyun()) {
            // For the viewer's own player in first person, qingyun is skipped in either style. It
            // is the last branch, so returning here skips nothing else.
            if (localFirstPerson) {
                return;
            }
            if (daluoStyle == 0) {
                renderQingyunLines(consumer, matrix, playerPosition, time);
            } else {
                YingJieAscensionAppearanceVisuals.renderQingyun(consumer, matrix, camera, playerPosition, time,
                        daluoStyle);
            }
        }
    }

    /**
     * Places up to three flowers circling above the player's head. When crowned, all three are
     * drawn, wider and higher (radius 0.72, height 3.05), and they turn faster. Otherwise only
     * flowers whose bit is set in flowerMask appear, at radius 0.42 and height 2.35.
     */
    private static void renderFlowers(
            VertexConsumer consumer,
            Matrix4f matrix,
            SyncYingJieAscensionPacket snapshot,
            Vec3 position,
            float time) {
        boolean crowned = snapshot.threeFlowers();
        float radius = crowned ? 0.72F : 0.42F;
        double height = crowned ? 3.05D : 2.35D;
        // Bit n of the mask enables flower n, and 0b111 enables all three. Example: flowerMask
        // 0b101 draws flowers 0 and 2 only.
        int mask = crowned ? 0b111 : snapshot.flowerMask();
        for (int flower = 0; flower < 3; flower++) {
            if ((mask & (1 << flower)) == 0) {
                continue;
            }
            // Flowers sit a third of a turn apart, so flower 1 is 120 degrees after flower 0. The
            // same angle also sets each flower's spin.
            double angle = time * (crowned ? 0.032D : 0.021D) + flower * 6.2831855F / 3.0D;
            Vec3 center = position.m_82520_(
                    Math.cos(angle) * radius,
                    height + Math.sin(time * 0.075D + flower) * 0.08D,
                    Math.sin(angle) * radius);
            // Each slot has a fixed colour, so a flower keeps its colour whatever other bits are
            // set.
            int rgb = switch (flower) {
                case 0 -> 0xFFE8A1;
                case 1 -> 0x77F6D0;
                default -> 0xD8A7FF;
            };
            drawFlower(consumer, matrix, center, (float) angle, crowned ? 0.28F : 0.21F, rgb, crowned ? 0.92F : 0.76F);
            // A short vertical stem 0.36 tall runs through each flower. The zero camera makes
            // drawBeam orient it against world up.
            drawBeam(consumer, matrix, center.m_82520_(0.0D, -0.18D, 0.0D), center.m_82520_(0.0D, 0.18D, 0.0D),
                    0.025F, rgb, 0.72F, Vec3.f_82478_);
        }
        // The crown ring is added only with threeFlowers, just below the flowers' height.
        if (crowned) {
            drawRing(consumer, matrix, position.m_82520_(0.0D, 2.88D, 0.0D), 0.95F, 0.025F,
                    time * 0.018F, 0xE9FFF3, 0.58F);
        }
    }

    /**
     * Draws the five-spear domain. The non-yellow spears form a ring linked edge to edge, every
     * spear sends a ribbon to the shared centre, and floor rings scale with the domain's size. The
     * centre is the average of all five spear positions, yellow included, and the radius is the
     * largest horizontal distance of any spear from it.
     */
    private static void renderDomain(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            SyncYingJieAscensionPacket snapshot,
            Vec3 playerPosition,
            float time) {
        // The list is copied because it is sorted below. With exactly one yellow spear among the
        // five, four spears remain.
        List<SyncYingJieAscensionPacket.SpearSnapshot> outer = new ArrayList<>(snapshot.spears().stream()
                .filter(spear -> spear.qiColor() != FiveQiDomain.QiColor.YELLOW.id())
                .toList());
        Vec3 centroid = average(snapshot.spears().stream()
                .map(SyncYingJieAscensionPacket.SpearSnapshot::position)
                .toList());
        // The largest horizontal distance from the centroid. The 4.0 fallback applies only to an
        // empty spear list.
        double domainRadius = snapshot.spears().stream()
                .mapToDouble(spear -> horizontalDistance(spear.position(), centroid))
                .max()
                .orElse(4.0D);
        Vec3 floorCenter = centroid.m_82520_(0.0D, 0.10D, 0.0D);
        // Outer spears are linked in angular order around the centroid.
        outer.sort(Comparator.comparingDouble(spear -> Math.atan2(
                spear.position().f_82481_ - centroid.f_82481_,
                spear.position().f_82479_ - centroid.f_82479_)));

        // index + 1 wraps to 0, so the last outer spear links back to the first and the edges
        // close into a loop.
        for (int index = 0; index < outer.size(); index++) {
            SyncYingJieAscensionPacket.SpearSnapshot current = outer.get(index);
            SyncYingJieAscensionPacket.SpearSnapshot next = outer.get((index + 1) % outer.size());
            int color = qiColor(current.qiColor());
            // Beam half-width swings between 0.035 and 0.055 with a phase offset per edge, so the
            // edges pulse out of step.
            float pulse = 0.045F + Mth.m_14031_(time * 0.09F + index) * 0.010F;
            Vec3 start = current.position().m_82520_(0.0D, 0.25D, 0.0D);
            Vec3 finish = next.position().m_82520_(0.0D, 0.25D, 0.0D);
            // A wide faint beam under a narrow brighter one gives each edge a glow.
            drawBeam(consumer, matrix, start, finish, pulse * 2.8F, color, 0.13F, camera);
            drawBeam(consumer, matrix, start, finish, pulse, color, 0.48F, camera);
            // Fraction along the edge for a travelling diamond, looping from 0 to 1, with each
            // edge 0.23 further along. Example: time 50 and index 1 give (0.9 + 0.23) % 1 = 0.13.
            float travel = (time * 0.018F + index * 0.23F) % 1.0F;
            drawEnergyDiamond(consumer, matrix, start.m_165921_(finish, travel), 0.10F, color, 0.72F);
            // With four or more outer spears, each one also links to the spear two steps around.
            // With four spears that is the opposite corner.
            if (outer.size() >= 4) {
                Vec3 opposite = outer.get((index + 2) % outer.size()).position().m_82520_(0.0D, 0.16D, 0.0D);
                drawBeam(consumer, matrix, start, opposite, 0.018F, color, 0.14F, camera);
            }
        }

        for (SyncYingJieAscensionPacket.SpearSnapshot spear : snapshot.spears()) {
            int color = qiColor(spear.qiColor());
            Vec3 source = spear.position().m_82520_(0.0D, 0.42D, 0.0D);
            Vec3 destination = floorCenter.m_82520_(0.0D, 0.32D, 0.0D);
            // The ribbon phase adds the qi colour id, so each spear's ribbon twists differently.
            drawCurvedRibbon(consumer, matrix, source, destination, color, 0.52F, time * 0.050F + spear.qiColor());
            // A tall faint pillar whose height swings between 2.85 and 3.55, then a thin white
            // core of fixed height 2.25 from the same source point.
            drawBeam(consumer, matrix, source,
                    source.m_82520_(0.0D, 3.20D + Mth.m_14031_(time * 0.040F + spear.qiColor()) * 0.35D, 0.0D),
                    0.075F, color, 0.12F, camera);
            drawBeam(consumer, matrix, source, source.m_82520_(0.0D, 2.25D, 0.0D),
                    0.022F, 0xF3FFF8, 0.46F, camera);
            drawRing(consumer, matrix, spear.position().m_82520_(0.0D, 0.08D, 0.0D),
                    0.58F, 0.024F, time * 0.024F, color, 0.58F);
            // 16 slots with every fourth one skipped leave 12 arcs, turning against the solid
            // ring.
            drawSegmentedRing(consumer, matrix, spear.position().m_82520_(0.0D, 0.105D, 0.0D),
                    0.86F, 0.025F, -time * 0.018F, color, 0.40F, 16, 4);
        }

        // Scale factor between 0.965 and 1.035, applied to both floor rings.
        float breathing = 1.0F + Mth.m_14031_(time * 0.035F) * 0.035F;
        // Floor ring radii follow the domain radius but are clamped. Example: domainRadius 10
        // gives inner 3.0 and outer 6.2. domainRadius 3 gives 0.9 and 1.86, raised to the minimums
        // 1.4 and 2.6.
        float innerRadius = (float) Mth.m_14008_(domainRadius * 0.30D, 1.4D, 6.5D);
        float outerRadius = (float) Mth.m_14008_(domainRadius * 0.62D, 2.6D, 13.0D);
        drawRing(consumer, matrix, floorCenter, innerRadius * breathing, 0.055F, time * 0.012F, 0xFFE46B, 0.42F);
        drawSegmentedRing(consumer, matrix, floorCenter.m_82520_(0.0D, 0.025D, 0.0D),
                outerRadius * breathing, 0.042F, -time * 0.008F, 0xB8FFE2, 0.31F, 40, 5);
        drawFlower(consumer, matrix, floorCenter.m_82520_(0.0D, 0.05D, 0.0D), time * 0.012F, 0.48F, 0xFFE46B, 0.66F);

        // The link from the floor centre to the player's chest is drawn only while the player is
        // within 1.25 times the domain radius of the centroid, measured horizontally.
        if (horizontalDistance(playerPosition, centroid) <= domainRadius * 1.25D) {
            drawBeam(consumer, matrix, floorCenter.m_82520_(0.0D, 0.30D, 0.0D),
                    playerPosition.m_82520_(0.0D, 0.95D, 0.0D), 0.025F, 0xE9FFF3, 0.18F, camera);
        }
    }

    /**
     * Draws the daluoPhase 1 dash aura. The direction comes from the last two points of the
     * player's traverse trail. The trail is drawn as a fading streak with two side wings, and each
     * collected qi orbits the centre with a tail pointing back along the motion.
     */
    private static void renderTraverseAura(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 position,
            SyncYingJieAscensionPacket snapshot,
            float time) {
        List<Vec3> trail = ClientYingJieAscensionState.traverseTrail(snapshot.playerId());
        Vec3 center = position.m_82520_(0.0D, 0.95D, 0.0D);
        // Motion is the last trail step. A trail with fewer than two points gives zero motion.
        Vec3 motion = trail.size() >= 2
                ? trail.get(trail.size() - 1).m_82546_(trail.get(trail.size() - 2))
                : Vec3.f_82478_;
        // Very small or zero motion falls back to +Z, so forward is always a unit vector.
        Vec3 forward = motion.m_82556_() > 1.0E-5D ? motion.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 side = horizontalSide(forward);

        // The main streak runs from 1.45 behind the centre to 0.82 ahead of it. The second,
        // fainter streak lies wholly behind, from 2.35 back to 0.18 back.
        drawBeam(consumer, matrix, center.m_82546_(forward.m_82490_(1.45D)),
                center.m_82549_(forward.m_82490_(0.82D)), 0.18F, 0xF5FFF9, 0.94F, Vec3.f_82478_);
        drawBeam(consumer, matrix, center.m_82546_(forward.m_82490_(2.35D)),
                center.m_82546_(forward.m_82490_(0.18D)), 0.08F, 0x9BFFE0, 0.72F, Vec3.f_82478_);
        drawEnergyDiamond(consumer, matrix, center, 0.34F, 0xFFFFFF, 0.96F);
        // A point behind the centre is passed as the camera, so the ring's plane is at right
        // angles to the motion rather than facing the viewer.
        drawFacingRing(consumer, matrix, center, center.m_82546_(forward),
                0.46F, 0.045F, time * 0.130F, 0xDFFFF1, 0.74F);

        // Segments start at index 1 so each one joins a point to the one before it; a trail with
        // one point or none draws no segments. Example: a 5-point trail gives recency 0.2 to 0.8,
        // so the newest segment is 0.102 half-wide at alpha 0.536.
        for (int index = 1; index < trail.size(); index++) {
            // Recency grows with index, so later trail entries are drawn wider and more opaque.
            float recency = (float) index / trail.size();
            Vec3 from = trail.get(index - 1);
            Vec3 to = trail.get(index);
            drawBeam(consumer, matrix, from, to, 0.018F + recency * 0.105F,
                    0xDFFFF1, 0.04F + recency * 0.62F, Vec3.f_82478_);
            // Wing offsets grow from 0.72 times wing at the older point to the full wing at the
            // newer one, so each wing flares outward along the trail. One side is gold and the
            // other mint.
            float wing = 0.32F + recency * 0.62F;
            drawBeam(consumer, matrix, from.m_82549_(side.m_82490_(wing * 0.72F)), to.m_82549_(side.m_82490_(wing)),
                    0.018F + recency * 0.030F, 0xFFE9A0, 0.03F + recency * 0.36F, Vec3.f_82478_);
            drawBeam(consumer, matrix, from.m_82546_(side.m_82490_(wing * 0.72F)), to.m_82546_(side.m_82490_(wing)),
                    0.018F + recency * 0.030F, 0x9BFFE0, 0.03F + recency * 0.36F, Vec3.f_82478_);
        }

        // Bits 0 to 4 of collectedQiMask each enable one qi, placed a fifth of a turn apart. An
        // unset bit leaves a gap instead of closing up the circle.
        for (int index = 0; index < 5; index++) {
            if ((snapshot.collectedQiMask() & (1 << index)) == 0) {
                continue;
            }
            double angle = time * 0.240D + index * 6.2831855F / 5.0D;
            Vec3 orbit = new Vec3(
                    Math.cos(angle) * 0.38D,
                    Math.sin(time * 0.170D + index) * 0.240D,
                    Math.sin(angle) * 0.38D);
            Vec3 qiHead = center.m_82549_(orbit);
            // Tails trail back along -forward and grow by 0.14 per index, so the five streaks do
            // not overlap exactly.
            Vec3 qiTail = qiHead.m_82546_(forward.m_82490_(1.35D + index * 0.14D));
            int color = FiveQiDomain.QiColor.byId(index).rgb();
            drawBeam(consumer, matrix, qiTail, qiHead, 0.042F, color, 0.76F, Vec3.f_82478_);
            drawEnergyDiamond(consumer, matrix, qiHead, 0.075F, color, 0.82F);
        }
    }

    /**
     * Draws the daluoPhase 2+ form around a point 1.25 above the feet: two camera-facing halos, a
     * broken ground ring, five qi points feeding ribbons into the centre, twenty circling rain
     * spears, eighteen drifting motes and three flowers overhead. Positions depend only on time,
     * the camera and loop indices, never on the snapshot, so every player in this state gets the
     * same pattern.
     */
    private static void renderDaluoForm(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 position,
            float time) {
        Vec3 center = position.m_82520_(0.0D, 1.25D, 0.0D);
        float breathing = 1.0F + Mth.m_14031_(time * 0.045F) * 0.055F;

        // Both halos face the camera. The outer one is wide and faint, and the inner gold one
        // turns the opposite way.
        drawFacingRing(consumer, matrix, center, camera, 2.05F * breathing, 0.085F, time * 0.011F,
                0xDFFFF1, 0.24F);
        drawFacingRing(consumer, matrix, center, camera, 1.28F * breathing, 0.035F, -time * 0.019F,
                0xFFE9A0, 0.34F);
        // 48 slots with every sixth one skipped leave 40 arcs.
        drawSegmentedRing(consumer, matrix, position.m_82520_(0.0D, 0.14D, 0.0D),
                2.75F * breathing, 0.055F, time * 0.014F, 0xE8FFF2, 0.40F, 48, 6);

        for (int qi = 0; qi < 5; qi++) {
            // Each qi turns slightly faster than the one before and sits 0.12 farther out, so
            // radii run from 1.45 to 1.93.
            double angle = time * (0.035D + qi * 0.002D) + qi * 6.2831855F / 5.0D;
            double radius = 1.45D + qi * 0.12D;
            Vec3 qiPoint = center.m_82520_(
                    Math.cos(angle) * radius,
                    Math.sin(time * 0.080D + qi) * 0.42D,
                    Math.sin(angle) * radius);
            // A wide faint ribbon (width 0.09, alpha 0.16) under a bright ribbon of default width
            // forms each qi's feed line.
            drawCurvedRibbon(consumer, matrix, qiPoint, center,
                    FiveQiDomain.QiColor.byId(qi).rgb(), 0.16F, time * 0.080F + qi, 0.09F);
            drawCurvedRibbon(consumer, matrix, qiPoint, center,
                    FiveQiDomain.QiColor.byId(qi).rgb(), 0.82F, time * 0.080F + qi);
            drawEnergyDiamond(consumer, matrix, qiPoint, 0.13F,
                    FiveQiDomain.QiColor.byId(qi).rgb(), 0.68F);
        }

        // Taking the index modulo 3, 5 and 7 spreads the 20 spears over three speeds, five radii
        // (1.10 to 2.46) and seven heights (-0.80 to +1.12 from the centre) without any
        // randomness.
        for (int spear = 0; spear < 20; spear++) {
            double angle = time * (0.025D + (spear % 3) * 0.008D) + spear * 6.2831855F / 20.0D;
            double radius = 1.10D + (spear % 5) * 0.34D;
            Vec3 start = center.m_82520_(Math.cos(angle) * radius, -0.80D + (spear % 7) * 0.32D,
                    Math.sin(angle) * radius);
            // The direction points 0.72 radians ahead of the spear's own angle and tilts upward by
            // 0.18 to 0.34 before normalising. The drawn spear is pushed 0.46 along it.
            Vec3 direction = new Vec3(Math.cos(angle + 0.72D), 0.18D + (spear % 3) * 0.08D,
                    Math.sin(angle + 0.72D)).m_82541_();
            YingJieSpearVisuals.drawRainSpear(consumer, matrix, start.m_82549_(direction.m_82490_(0.46D)),
                    direction, 0.42F + (spear % 3) * 0.05F,
                    spear % 5 == 2 ? 0xFFE46B : 0xC9FFE8, 0.34F);
        }

        // The motes reuse the modulo spread. The gold ones have mote % 5 == 2, which means indices
        // 2, 7, 12 and 17.
        for (int mote = 0; mote < 18; mote++) {
            double angle = time * (0.018D + (mote % 4) * 0.004D) + mote * 6.2831855F / 18.0D;
            double radius = 0.75D + (mote % 6) * 0.34D;
            Vec3 point = center.m_82520_(
                    Math.cos(angle) * radius,
                    -1.05D + (mote % 9) * 0.34D + Math.sin(time * 0.070D + mote) * 0.12D,
                    Math.sin(angle) * radius);
            drawEnergyDiamond(consumer, matrix, point, 0.035F + (mote % 3) * 0.012F,
                    mote % 5 == 2 ? 0xFFE46B : 0xD9FFF0, 0.22F + (mote % 4) * 0.070F);
        }

        // Uses the same three flower colours as renderFlowers, but always draws all three, turning
        // the opposite way at height 3.25.
        for (int flower = 0; flower < 3; flower++) {
            double angle = -time * 0.040D + flower * 6.2831855F / 3.0D;
            Vec3 flowerPos = position.m_82520_(Math.cos(angle) * 0.78D,
                    3.25D + Math.sin(time * 0.060D + flower) * 0.12D,
                    Math.sin(angle) * 0.78D);
            drawFlower(consumer, matrix, flowerPos, (float) angle, 0.32F,
                    flower == 0 ? 0xFFE8A1 : flower == 1 ? 0x77F6D0 : 0xD8A7FF, 0.86F);
        }
    }

    /**
     * Draws the default qingyun effect around the feet: a broken ground ring, eight paired ribbons
     * sweeping outward and ten motes. The ring has 32 slots with every fifth one skipped (4, 9, …,
     * 29), which leaves 26 arcs.
     */
    private static void renderQingyunLines(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 position,
            float time) {
        float breathing = 1.0F + Mth.m_14031_(time * 0.040F) * 0.045F;
        drawSegmentedRing(consumer, matrix, position.m_82520_(0.0D, 0.10D, 0.0D),
                1.58F * breathing, 0.030F, time * 0.009F, 0xB8FFE2, 0.24F, 32, 5);
        for (int index = 0; index < 8; index++) {
            // Even ribbons turn one way and odd ones the other. Each runs from an inner radius of
            // 0.72 to 1.08 out to a radius of 1.65 or 1.95, 0.70 radians further round.
            double angle = time * (index % 2 == 0 ? 0.010D : -0.008D) + index * 6.2831855F / 8.0D;
            Vec3 start = position.m_82520_(Math.cos(angle) * (0.72D + (index % 3) * 0.18D),
                    0.36D + (index % 4) * 0.28D,
                    Math.sin(angle) * (0.72D + (index % 3) * 0.18D));
            Vec3 end = position.m_82520_(Math.cos(angle + 0.70D) * (1.65D + (index % 2) * 0.30D),
                    0.58D + (index % 5) * 0.22D,
                    Math.sin(angle + 0.70D) * (1.65D + (index % 2) * 0.30D));
            // A wide faint ribbon lies under a narrow brighter one. Every third ribbon (0, 3, 6)
            // is gold.
            drawCurvedRibbon(consumer, matrix, start, end,
                    index % 3 == 0 ? 0xFFE7A0 : 0xB8FFE2, 0.10F, time * 0.022F + index, 0.075F);
            drawCurvedRibbon(consumer, matrix, start, end,
                    index % 3 == 0 ? 0xFFE7A0 : 0xDFFFF1, 0.30F, time * 0.022F + index);
        }
        for (int mote = 0; mote < 10; mote++) {
            double angle = -time * 0.012D + mote * 6.2831855F / 10.0D;
            Vec3 point = position.m_82520_(Math.cos(angle) * (1.0D + (mote % 3) * 0.27D),
                    0.35D + (mote % 6) * 0.31D + Math.sin(time * 0.045D + mote) * 0.10D,
                    Math.sin(angle) * (1.0D + (mote % 3) * 0.27D));
            drawEnergyDiamond(consumer, matrix, point, 0.045F,
                    mote % 4 == 0 ? 0xFFE7A0 : 0xCFFFF0, 0.36F);
        }
    }

    /**
     * Draws one transient strike. DOMAIN_FORMED and SPEAR_IMPACT follow the qi style, every other
     * type follows the daluo style, and a non-zero style passes the strike to
     * YingJieAscensionAppearanceVisuals. Otherwise a shared fade and direction are computed and
     * the type picks the drawing; a type with no case draws nothing.
     */
    private static void renderStrike(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            ClientYingJieAscensionState.VisualStrike strike,
            float partialTick) {
        int style = switch (strike.type()) {
            case DOMAIN_FORMED, SPEAR_IMPACT -> YingJieAppearanceResolver.qiStyle(strike.appearanceProfile());
            default -> YingJieAppearanceResolver.daluoStyle(strike.appearanceProfile());
        };
        if (style != 0) {
            YingJieAscensionAppearanceVisuals.renderStrike(consumer, matrix, camera, strike, partialTick, style);
            return;
        }

        float progress = strike.progress(partialTick);
        // Fully opaque until progress 0.45, then a smoothstep fade to zero at 1.0. Example:
        // progress 0.725 gives 0.275 / 0.55 = 0.5, smoothed to 0.5, so alpha is 0.5.
        float alpha = 1.0F - smooth(Mth.m_14036_((progress - 0.45F) / 0.55F, 0.0F, 1.0F));
        Vec3 direction = strike.end().m_82546_(strike.start());

        switch (strike.type()) {
            // One ring grows from 0.65 to 3.25 while a white ring shrinks from 1.45 to 0.73. The
            // beam's half-width narrows from 0.145 to 0.055 as pulse falls.
            case TRIBULATION -> {
                float pulse = 1.0F - smooth(progress);
                drawRing(consumer, matrix, strike.end().m_82520_(0.0D, 0.06D, 0.0D),
                        0.65F + progress * 2.60F, 0.075F, progress * 1.80F,
                        strike.color(), alpha * 0.80F);
                drawRing(consumer, matrix, strike.end().m_82520_(0.0D, 0.09D, 0.0D),
                        1.45F - progress * 0.72F, 0.035F, -progress * 2.40F,
                        0xFFFFFF, alpha * 0.58F);
                drawBeam(consumer, matrix, strike.start(), strike.end(),
                        0.055F + pulse * 0.090F, strike.color(), alpha * 0.32F, camera);
            }
            case SPEAR_IMPACT, DOMAIN_FORMED -> {
                // Domain formation spreads wider: at progress 1 the main ring reaches 4.60,
                // against 3.20 for an impact.
                float scale = strike.type() == YingJieAscensionVisualPacket.Type.DOMAIN_FORMED ? 4.20F : 2.80F;
                drawRing(consumer, matrix, strike.end().m_82520_(0.0D, 0.08D, 0.0D),
                        0.40F + progress * scale, 0.075F, progress * 0.80F,
                        strike.color(), alpha * 0.76F);
                drawRing(consumer, matrix, strike.end().m_82520_(0.0D, 0.11D, 0.0D),
                        0.85F + progress * scale * 0.58F, 0.026F, -progress * 1.30F,
                        0xF4FFF8, alpha * 0.52F);
            }
            case DIRECT -> {
                // The spear reaches the end at progress 0.68 and stays there. The burst fades in
                // from 0.58 to 0.80, overlapping the end of the flight.
                float flight = smooth(Mth.m_14036_(progress / 0.68F, 0.0F, 1.0F));
                Vec3 tip = strike.start().m_165921_(strike.end(), flight);
                // A zero-length strike points straight down, so normalising is never applied to a
                // zero vector.
                Vec3 forward = direction.m_82556_() < 1.0E-8D ? new Vec3(0.0D, -1.0D, 0.0D) : direction.m_82541_();
                // The trail beam stops 2.40 short of the tip, along the flight line.
                drawBeam(consumer, matrix, strike.start(), tip.m_82546_(forward.m_82490_(2.40D)),
                        0.075F, 0x77F6D0, alpha * 0.34F, camera);
                YingJieSpearVisuals.drawLuoSpear(consumer, matrix, tip, forward, 1.05F,
                        strike.color(), alpha, progress * 5.50F);
                if (progress > 0.58F) {
                    drawSlashBurst(consumer, matrix, strike.end(), strike.color(),
                            alpha * smooth(Mth.m_14036_((progress - 0.58F) / 0.22F, 0.0F, 1.0F)), strike.seed());
                }
            }
            case CLOUD_RAIN -> {
                // CLOUD_RAIN arrives at progress 0.72, and its trail stops 0.90 behind the tip.
                float flight = smooth(Mth.m_14036_(progress / 0.72F, 0.0F, 1.0F));
                Vec3 tip = strike.start().m_165921_(strike.end(), flight);
                Vec3 forward = direction.m_82556_() < 1.0E-8D ? new Vec3(0.0D, -1.0D, 0.0D) : direction.m_82541_();
                drawBeam(consumer, matrix, strike.start(), tip.m_82546_(forward.m_82490_(0.90D)),
                        0.035F, strike.color(), alpha * 0.30F, camera);
                YingJieSpearVisuals.drawRainSpear(consumer, matrix, tip, forward, 0.92F,
                        strike.color(), alpha);
            }
            case RETURN_TO_TRUTH -> {
                // RETURN_TO_TRUTH also arrives at 0.72. Its burst appears at once after 0.62 at
                // the shared alpha, with no fade-in.
                float flight = smooth(Mth.m_14036_(progress / 0.72F, 0.0F, 1.0F));
                Vec3 tip = strike.start().m_165921_(strike.end(), flight);
                Vec3 forward = direction.m_82556_() < 1.0E-8D ? new Vec3(0.0D, -1.0D, 0.0D) : direction.m_82541_();
                YingJieSpearVisuals.drawReturnSpear(consumer, matrix, tip, forward, 1.55F,
                        strike.color(), alpha, progress * 4.00F);
                if (progress > 0.62F) {
                    drawSlashBurst(consumer, matrix, strike.end(), strike.color(), alpha, strike.seed());
                }
            }
            case TRAVERSE_DASH -> renderTraverseStrike(consumer, matrix, camera, strike, progress, alpha);
            case SPEAR_UPROOT -> renderSpearUproot(consumer, matrix, camera, strike, progress, alpha);
            default -> {
            }
        }
    }

    /**
     * Draws a dash as a moving stretch between a tail and a head on the straight line from start
     * to end. Two side wings, up to three diagonal cuts near the head and, early on, launch rings
     * at the start are added. A zero-length dash draws nothing.
     */
    private static void renderTraverseStrike(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            ClientYingJieAscensionState.VisualStrike strike,
            float progress,
            float alpha) {
        Vec3 travel = strike.end().m_82546_(strike.start());
        if (travel.m_82556_() < 1.0E-8D) {
            return;
        }
        Vec3 direction = travel.m_82541_();
        Vec3 side = horizontalSide(direction);
        // Lift is at right angles to both the side and the travel direction. Example: direction
        // (1, 0, 0) gives side (0, 0, 1) and lift (0, 1, 0), so horizontal travel lifts straight
        // up.
        Vec3 lift = side.m_82537_(direction);
        lift = lift.m_82556_() < 1.0E-8D ? new Vec3(0.0D, 1.0D, 0.0D) : lift.m_82541_();

        // The head reaches the end at progress 0.82. The tail trails 0.48 behind and stays at the
        // start until the head passes 0.48. Example: progress 0.41 gives 0.5, smoothed to 0.5, so
        // the head is at 0.5 and the tail at 0.02.
        float headProgress = smooth(Mth.m_14036_(progress / 0.82F, 0.0F, 1.0F));
        float tailProgress = Math.max(0.0F, headProgress - 0.48F);
        Vec3 previous = traversePoint(strike.start(), strike.end(), tailProgress);
        int segments = 10;
        // Ten segments split the tail-to-head span evenly. Strength rises to 1 at the head, so the
        // streak widens and brightens toward it.
        for (int index = 1; index <= segments; index++) {
            float t = Mth.m_14179_((float) index / segments, tailProgress, headProgress);
            Vec3 point = traversePoint(strike.start(), strike.end(), t);
            float strength = (float) index / segments;
            drawBeam(consumer, matrix, previous, point, 0.025F + strength * 0.160F,
                    strike.color(), alpha * (0.10F + strength * 0.72F), camera);
            previous = point;
        }

        // Each wing starts at the tail, offset 0.324 to one side, and ends at the head, offset
        // 0.72, so it flares outward. Wing 0 is gold and wing 1 mint.
        for (int wing = 0; wing < 2; wing++) {
            double signedOffset = wing == 0 ? 0.72D : -0.72D;
            Vec3 wingStart = traversePoint(strike.start(), strike.end(), tailProgress)
                    .m_82549_(side.m_82490_(signedOffset * 0.45D));
            Vec3 wingEnd = traversePoint(strike.start(), strike.end(), headProgress)
                    .m_82549_(side.m_82490_(signedOffset));
            drawBeam(consumer, matrix, wingStart, wingEnd, 0.045F,
                    wing == 0 ? 0xFFE8A1 : 0x9BFFE0, alpha * 0.48F, camera);
        }

        // Cuts sit 0.08, 0.185 and 0.29 behind the head. A cut at or behind the tail is skipped,
        // so fewer than three appear early in the dash.
        for (int cut = 0; cut < 3; cut++) {
            float cutProgress = headProgress - 0.08F - cut * 0.105F;
            if (cutProgress <= tailProgress) {
                continue;
            }
            Vec3 cutCenter = traversePoint(strike.start(), strike.end(), cutProgress);
            double halfWidth = 1.85D - cut * 0.24D;
            // Cut directions alternate sides and tilt up by lift. Half-widths are 1.85, 1.61 and
            // 1.37, and the middle cut is white.
            Vec3 diagonal = side.m_82490_(cut % 2 == 0 ? 1.0D : -1.0D)
                    .m_82549_(lift.m_82490_(0.34D))
                    .m_82541_();
            drawBeam(consumer, matrix, cutCenter.m_82546_(diagonal.m_82490_(halfWidth)),
                    cutCenter.m_82549_(diagonal.m_82490_(halfWidth)), 0.052F - cut * 0.007F,
                    cut == 1 ? 0xFFFFFF : strike.color(), alpha * (0.64F - cut * 0.11F), camera);
        }

        Vec3 head = traversePoint(strike.start(), strike.end(), headProgress);
        // The head diamond shrinks from 0.43 at the start to 0.28 at the end.
        drawEnergyDiamond(consumer, matrix, head, 0.28F + (1.0F - progress) * 0.15F, 0xFFFFFF, alpha * 0.96F);
        drawFacingRing(consumer, matrix, head, head.m_82546_(direction), 0.62F, 0.048F,
                progress * 2.60F, strike.color(), alpha * 0.70F);

        // The launch rings fade over the first 0.32 of progress while growing, and are skipped
        // once launch drops to 0.01 or below.
        float launch = 1.0F - smooth(Mth.m_14036_(progress / 0.32F, 0.0F, 1.0F));
        if (launch > 0.01F) {
            Vec3 ringCenter = strike.start().m_82549_(direction.m_82490_(0.25D));
            drawFacingRing(consumer, matrix, ringCenter, ringCenter.m_82546_(direction),
                    0.38F + (1.0F - launch) * 1.25F, 0.052F, progress * 0.80F,
                    strike.color(), launch * 0.78F);
            drawFacingRing(consumer, matrix, ringCenter, ringCenter.m_82546_(direction),
                    0.82F + (1.0F - launch) * 1.65F, 0.026F, -progress * 1.30F,
                    0xF4FFF8, launch * 0.48F);
        }
    }

    /**
     * Draws a spear pulled out of the ground in overlapping stages driven by progress. Gather (0
     * to 0.38) shrinks the ground rings and pulls the rays inward. Release (0.24 to 0.76) moves
     * the spear tip from start to end. Collapse (0.62 to 1.0) fades the spear and its beams, and
     * snap peaks at 0.42.
     */
    private static void renderSpearUproot(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            ClientYingJieAscensionState.VisualStrike strike,
            float progress,
            float alpha) {
        Vec3 root = strike.start();
        Vec3 riseDirection = strike.end().m_82546_(root);
        // A zero-length rise defaults to straight up before normalising.
        if (riseDirection.m_82556_() < 1.0E-8D) {
            riseDirection = new Vec3(0.0D, 1.0D, 0.0D);
        }
        riseDirection = riseDirection.m_82541_();
        float gather = smooth(Mth.m_14036_(progress / 0.38F, 0.0F, 1.0F));
        float release = smooth(Mth.m_14036_((progress - 0.24F) / 0.52F, 0.0F, 1.0F));
        float collapse = 1.0F - smooth(Mth.m_14036_((progress - 0.62F) / 0.38F, 0.0F, 1.0F));
        // A triangle pulse: 1 at progress 0.42, falling linearly to 0 at 0.26 and at 0.58.
        float snap = 1.0F - Mth.m_14036_(Math.abs(progress - 0.42F) / 0.16F, 0.0F, 1.0F);

        // The ground rings shrink from 2.75 to 0.55 and from 3.35 to 0.93 as gather goes from 0 to
        // 1.
        drawRing(consumer, matrix, root.m_82520_(0.0D, 0.08D, 0.0D),
                2.75F - gather * 2.20F, 0.065F, -progress * 1.40F, strike.color(), alpha * 0.82F);
        drawSegmentedRing(consumer, matrix, root.m_82520_(0.0D, 0.11D, 0.0D),
                3.35F - gather * 2.42F, 0.032F, progress * 2.10F, 0xF4FFF8, alpha * 0.58F, 32, 4);

        Vec3 spearTip = root.m_165921_(strike.end(), release);
        YingJieSpearVisuals.drawRainSpear(consumer, matrix, spearTip, riseDirection, 1.28F,
                strike.color(), alpha * collapse);
        drawBeam(consumer, matrix, root.m_82520_(0.0D, 0.20D, 0.0D), spearTip,
                0.100F + release * 0.080F, strike.color(), alpha * collapse * 0.72F, camera);
        drawBeam(consumer, matrix, root.m_82520_(0.0D, 0.20D, 0.0D), spearTip,
                0.035F, 0xFFFFFF, alpha * collapse * 0.92F, camera);

        // The snap ring and burst are drawn only in the narrow window around progress 0.42.
        if (snap > 0.01F) {
            drawFacingRing(consumer, matrix, spearTip, spearTip.m_82546_(riseDirection),
                    0.45F + snap * 0.88F, 0.055F, progress * 2.80F, 0xFFFFFF, alpha * snap * 0.82F);
            drawSlashBurst(consumer, matrix, root.m_82520_(0.0D, 0.70D, 0.0D), strike.color(),
                    alpha * snap * 0.78F, strike.seed());
        }

        for (int ray = 0; ray < 5; ray++) {
            // Five rays a fifth of a turn apart, rotated by seed times 0.0001 radians. Outer ends
            // pull in from 2.90 to 1.60 while inner ends rise from 0.62 to 1.20.
            double angle = ray * 6.2831855F / 5.0D + strike.seed() * 0.0001D;
            Vec3 outer = root.m_82520_(Math.cos(angle) * (2.90D - gather * 1.30D),
                    0.24D + ray * 0.08D,
                    Math.sin(angle) * (2.90D - gather * 1.30D));
            Vec3 inner = root.m_82520_(Math.cos(angle) * 0.42D,
                    0.62D + gather * 0.58D,
                    Math.sin(angle) * 0.42D);
            drawBeam(consumer, matrix, outer, inner, 0.035F,
                    ray == 2 ? 0xFFFFFF : strike.color(), alpha * (0.28F + gather * 0.48F), camera);
            drawCurvedRibbon(consumer, matrix, outer, spearTip, strike.color(),
                    alpha * collapse * 0.20F, progress * 3.0F + ray, 0.022F);
        }
    }

    /**
     * Point at fraction progress from start to end. All traverse geometry uses this, so the dash
     * path is a straight line.
     */
    private static Vec3 traversePoint(Vec3 start, Vec3 end, float progress) {
        return start.m_165921_(end, progress);
    }

    /**
     * Horizontal vector at right angles to the direction's x/z part, (-z, 0, x) normalised.
     * Example: direction (1, 0, 0) gives (0, 0, 1). A vertical or zero direction falls back to +X.
     */
    private static Vec3 horizontalSide(Vec3 direction) {
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        return side.m_82556_() < 1.0E-8D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
    }

    /**
     * Queues camera-facing cloud sprites for one player. Daluo style 4 has its own canopy and
     * qingyun clouds. Any other non-zero style draws no sprites here while a phase or qingyun is
     * active. Style 0 chooses by state in the same order as renderPlayerState: daluoPhase 2 or
     * more, then phase 1, then qingyun.
     */
    private static void renderCloudLayers(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Camera cameraObject,
            Vec3 camera,
            SyncYingJieAscensionPacket snapshot,
            Player player,
            Vec3 position,
            float time) {
        int daluoStyle = YingJieAppearanceResolver.daluoStyle(snapshot.appearanceProfile());
        boolean localFirstPerson = isLocalFirstPerson(Minecraft.m_91087_(), player);
        // The viewer's own first-person qingyun gets no clouds, matching renderPlayerState. With a
        // daluo phase active, the clouds are still drawn.
        if (localFirstPerson && snapshot.qingyun() && snapshot.daluoPhase() == 0) {
            return;
        }
        // Style 4 always returns after this block, so it never falls through to the default
        // clouds.
        if (daluoStyle == 4) {
            if (snapshot.daluoPhase() >= 2) {
                renderJadeCapitalCloudCanopy(poseStack, buffers, cameraObject, camera, position, time);
            } else if (snapshot.qingyun() && !localFirstPerson) {
                renderJadeCapitalQingyun(poseStack, buffers, cameraObject, camera, player, position, time);
            }
            return;
        }
        // Other non-default styles draw their own textured layers.
        if ((snapshot.daluoPhase() > 0 || snapshot.qingyun()) && daluoStyle != 0) {
            return;
        }

        if (snapshot.daluoPhase() >= 2) {
            // Sixteen clouds spread over five radii and six heights, alternating spin direction,
            // each with a bloom halo. The pale gold ones are indices 2, 7 and 12.
            for (int index = 0; index < 16; index++) {
                double angle = time * (index % 2 == 0 ? 0.018D : -0.015D) + index * 6.2831855F / 16.0D;
                double radius = 0.68D + (index % 5) * 0.38D;
                Vec3 cloud = position.m_82520_(
                        Math.cos(angle) * radius,
                        0.10D + (index % 6) * 0.40D + Math.sin(time * 0.050D + index) * 0.12D,
                        Math.sin(angle) * radius);
                renderCloud(poseStack, buffers, cameraObject, camera, CLOUDS[index % CLOUDS.length],
                        cloud, (1.85F + (index % 4) * 0.40F) * (1.0F + Mth.m_14031_(time * 0.04F + index) * 0.04F),
                        0.42F + (index % 4) * 0.055F, (float) Math.toDegrees(angle) + index * 19.0F,
                        index % 5 == 2 ? 0xFFF0B0 : 0xC9FFE8, true);
            }
        } else if (snapshot.daluoPhase() == 1) {
            // One cloud per collected qi bit, tinted with that qi's colour, at a fixed radius of
            // 0.92.
            for (int qi = 0; qi < 5; qi++) {
                if ((snapshot.collectedQiMask() & (1 << qi)) == 0) {
                    continue;
                }
                double angle = time * (qi % 2 == 0 ? 0.024D : -0.021D) + qi * 6.2831855F / 5.0D;
                Vec3 cloud = position.m_82520_(Math.cos(angle) * 0.92D,
                        0.62D + (qi % 2) * 0.34D + Math.sin(time * 0.070D + qi) * 0.08D,
                        Math.sin(angle) * 0.92D);
                renderCloud(poseStack, buffers, cameraObject, camera, CLOUDS[qi % CLOUDS.length],
                        cloud, 1.45F, 0.48F, (float) Math.toDegrees(angle) + qi * 23.0F,
                        FiveQiDomain.QiColor.byId(qi).rgb());
            }
        } else if (snapshot.qingyun()) {
            // Clouds sit behind the player relative to the way they face. Forward is built from
            // pitch 0 and the player's m_146908_ value, and side is its horizontal perpendicular.
            Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_());
            Vec3 back = forward.m_82490_(-1.0D);
            Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
            for (int index = 0; index < 8; index++) {
                // Rows of three: indices 0 to 2 form row 0, 3 to 5 row 1, and 6 to 7 row 2. index
                // % 3 - 1 places a cloud left, centre or right. Each later row sits farther back,
                // higher and wider, with larger clouds.
                int row = index / 3;
                double lateral = (index % 3 - 1) * (0.62D + row * 0.14D);
                double depth = 0.18D + row * 0.20D;
                Vec3 cloud = position.m_82549_(back.m_82490_(depth)).m_82549_(side.m_82490_(lateral))
                        .m_82520_(0.0D, 0.36D + row * 0.48D + Math.sin(time * 0.038D + index) * 0.07D, 0.0D);
                float breathing = 1.0F + Mth.m_14031_(time * 0.035F + index * 0.72F) * 0.045F;
                renderCloud(poseStack, buffers, cameraObject, camera, CLOUDS[index % CLOUDS.length],
                        cloud, (1.35F + row * 0.34F + (index % 2) * 0.14F) * breathing,
                        0.31F + row * 0.035F, (index % 2 == 0 ? 1.0F : -1.0F) * (8.0F + index * 7.0F),
                        index % 3 == 1 ? 0xFFE8A8 : 0xC9FFE8);
            }
        }
    }

    /**
     * Thirteen large pale clouds about 4.05 to 4.59 above the feet, turning very slowly. The first
     * four sit on inner radii 0.48 to 1.38 and are larger, and the rest spread over radii 1.45 to
     * 2.59.
     */
    private static void renderJadeCapitalCloudCanopy(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Camera cameraObject,
            Vec3 camera,
            Vec3 position,
            float time) {
        for (int index = 0; index < 13; index++) {
            // Turning rates of 0.0018 and -0.0013 per time unit are about ten times slower than
            // the default clouds' 0.018 and -0.015.
            double angle = index * 6.2831855F / 13.0D + time * (index % 2 == 0 ? 0.0018D : -0.0013D);
            double radius = index < 4 ? 0.48D + index * 0.30D : 1.45D + (index % 4) * 0.38D;
            Vec3 cloud = position.m_82520_(
                    Math.cos(angle) * radius,
                    4.05D + (index % 4) * 0.18D + Math.sin(time * 0.018D + index * 0.73D) * 0.08D,
                    Math.sin(angle) * radius);
            float breathing = 1.0F + Mth.m_14031_(time * 0.021F + index) * 0.035F;
            renderCloud(poseStack, buffers, cameraObject, camera, CLOUDS[index % CLOUDS.length],
                    cloud, (index < 4 ? 2.75F : 2.25F + (index % 3) * 0.34F) * breathing,
                    index < 4 ? 0.38F : 0.30F,
                    (float) Math.toDegrees(angle) * 0.22F + index * 13.0F,
                    index % 4 == 0 ? 0xFFF1B5 : 0xFFF8DE,
                    true);
        }
    }

    /**
     * Six clouds in two rows of three behind the player, laid out like the default qingyun clouds
     * but starting higher (0.62). Indices 1 and 4, the centre of each row, are gold.
     */
    private static void renderJadeCapitalQingyun(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Camera cameraObject,
            Vec3 camera,
            Player player,
            Vec3 position,
            float time) {
        Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_());
        Vec3 back = forward.m_82490_(-1.0D);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        for (int index = 0; index < 6; index++) {
            int row = index / 3;
            double lateral = (index % 3 - 1) * (0.58D + row * 0.16D);
            Vec3 cloud = position.m_82549_(back.m_82490_(0.22D + row * 0.26D)).m_82549_(side.m_82490_(lateral))
                    .m_82520_(0.0D, 0.62D + row * 0.46D + Math.sin(time * 0.025D + index) * 0.055D, 0.0D);
            renderCloud(poseStack, buffers, cameraObject, camera, CLOUDS[index % CLOUDS.length],
                    cloud, 1.42F + row * 0.30F, 0.27F,
                    (index % 2 == 0 ? 1.0F : -1.0F) * (7.0F + index * 8.0F),
                    index == 1 || index == 4 ? 0xFFE8A8 : 0xFFF8DE);
        }
    }

    /**
     * True only for the local player's own entity, matched by UUID, and only when the
     * m_92176_().m_90612_() check passes. With no local player it is false.
     */
    private static boolean isLocalFirstPerson(Minecraft minecraft, Player player) {
        return minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20148_().equals(player.m_20148_())
                && minecraft.f_91066_.m_92176_().m_90612_();
    }

    /**
     * Cloud with no bloom halo.
     */
    private static void renderCloud(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Camera cameraObject,
            Vec3 camera,
            ResourceLocation texture,
            Vec3 position,
            float size,
            float alpha,
            float rotation,
            int rgb) {
        renderCloud(poseStack, buffers, cameraObject, camera, texture, position, size, alpha, rotation, rgb, false);
    }

    /**
     * Builds one billboard. It translates to the sprite position relative to the camera, applies
     * the camera object's rotation, rolls by rotation degrees, then scales, so the unit quad with
     * corners at ±0.5 ends up size wide. Push and pop keep each sprite's transform from carrying
     * over into the next.
     */
    private static void renderCloud(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Camera cameraObject,
            Vec3 camera,
            ResourceLocation texture,
            Vec3 position,
            float size,
            float alpha,
            float rotation,
            int rgb,
            boolean bloomHalo) {
        poseStack.m_85836_();
        poseStack.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_,
                position.f_82481_ - camera.f_82481_);
        poseStack.m_252781_(cameraObject.m_253121_());
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));
        poseStack.m_85841_(size, size, size);

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // The consumer is fetched for each sprite because each texture has its own render type.
        // Those batches are ended in onRenderLevel.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(texture));
        // Packed 0xRRGGBB is split into 0..1 channels. Every helper here that takes rgb splits it
        // the same way.
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        // Corners run from bottom-left round to top-left, with v = 1 on the bottom edge and v = 0
        // on the top edge (y = +0.5).
        cloudVertex(consumer, matrix, normal, -0.5F, -0.5F, 0.0F, 1.0F, red, green, blue, alpha);
        cloudVertex(consumer, matrix, normal, 0.5F, -0.5F, 1.0F, 1.0F, red, green, blue, alpha);
        cloudVertex(consumer, matrix, normal, 0.5F, 0.5F, 1.0F, 0.0F, red, green, blue, alpha);
        cloudVertex(consumer, matrix, normal, -0.5F, 0.5F, 0.0F, 0.0F, red, green, blue, alpha);
        if (bloomHalo) {
            // Slightly larger, faint quad behind the sprite for a glow edge.
            cloudVertex(consumer, matrix, normal, -0.64F, -0.64F, 0.003F, 0.0F, 1.0F,
                    red, green, blue, alpha * 0.18F);
            cloudVertex(consumer, matrix, normal, 0.64F, -0.64F, 0.003F, 1.0F, 1.0F,
                    red, green, blue, alpha * 0.18F);
            cloudVertex(consumer, matrix, normal, 0.64F, 0.64F, 0.003F, 1.0F, 0.0F,
                    red, green, blue, alpha * 0.18F);
            cloudVertex(consumer, matrix, normal, -0.64F, 0.64F, 0.003F, 0.0F, 0.0F,
                    red, green, blue, alpha * 0.18F);
        }
        poseStack.m_85849_();
    }

    /**
     * Overload that places the vertex on the quad's own plane, z = 0.
     */
    private static void cloudVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Matrix3f normal,
            float x,
            float y,
            float u,
            float v,
            float red,
            float green,
            float blue,
            float alpha) {
        cloudVertex(consumer, matrix, normal, x, y, 0.0F, u, v, red, green, blue, alpha);
    }

    /**
     * Writes one textured vertex with its position through the pose matrix, then colour, UV, the
     * OverlayTexture constant, the fixed value 15728880, and a +Z normal through the normal
     * matrix.
     */
    private static void cloudVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v,
            float red,
            float green,
            float blue,
            float alpha) {
        consumer.m_252986_(matrix, x, y, z)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    /**
     * Six flat petals in the horizontal plane. Each petal is a quad from a narrow base 0.18 × size
     * from the centre to a tip at size, with the tip split vertically (+0.16 × size and -0.08 ×
     * size) so it reads as a blade. Base vertices use 0.45 alpha, so petals fade toward the
     * centre.
     */
    private static void drawFlower(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            float rotation,
            float size,
            int rgb,
            float alpha) {
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        for (int petal = 0; petal < 6; petal++) {
            double angle = rotation + petal * 6.2831855F / 6.0D;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            Vec3 side = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_);
            Vec3 inner = center.m_82549_(radial.m_82490_(size * 0.18D));
            Vec3 outer = center.m_82549_(radial.m_82490_(size));
            colorVertex(consumer, matrix, inner.m_82549_(side.m_82490_(size * 0.20D)), red, green, blue, alpha * 0.45F);
            colorVertex(consumer, matrix, outer.m_82520_(0.0D, size * 0.16D, 0.0D), red, green, blue, alpha);
            colorVertex(consumer, matrix, outer.m_82520_(0.0D, -size * 0.08D, 0.0D), red, green, blue, alpha * 0.68F);
            colorVertex(consumer, matrix, inner.m_82549_(side.m_82490_(-size * 0.20D)), red, green, blue, alpha * 0.45F);
        }
    }

    /**
     * Ribbon with the default width 0.028.
     */
    private static void drawCurvedRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            int rgb,
            float alpha,
            float phase) {
        drawCurvedRibbon(consumer, matrix, start, end, rgb, alpha, phase, 0.028F);
    }

    /**
     * Approximates a curved path with 12 beam segments. Each point sits on the straight line plus
     * an arch of up to 0.42 at the midpoint and a horizontal swirl of radius 0.12 set by phase.
     * Alpha ramps from about 0.59 to 1.0. The swirl does not vanish at t = 1, so the last point
     * can sit up to 0.12 from end horizontally.
     */
    private static void drawCurvedRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            int rgb,
            float alpha,
            float phase,
            float width) {
        Vec3 previous = start;
        int segments = 12;
        for (int segment = 1; segment <= segments; segment++) {
            double t = segment / (double) segments;
            Vec3 point = start.m_165921_(end, t).m_82520_(
                    Math.sin(t * Math.PI * 2.0D + phase) * 0.12D,
                    Math.sin(t * Math.PI) * 0.42D,
                    Math.cos(t * Math.PI * 2.0D + phase) * 0.12D);
            drawBeam(consumer, matrix, previous, point, width, rgb, alpha * (0.55F + 0.45F * (float) t), Vec3.f_82478_);
            previous = point;
        }
    }

    /**
     * Draws a straight beam as two crossed quads. The main quad spreads at right angles to the
     * view. The second is at right angles to both the beam and the first, at 0.72 width and 0.56
     * alpha, so the beam still shows when seen end-on. A beam shorter than 1e-4 is skipped.
     */
    private static void drawBeam(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            float width,
            int rgb,
            float alpha,
            Vec3 camera) {
        Vec3 direction = end.m_82546_(start);
        if (direction.m_82556_() < 1.0E-8D) {
            return;
        }
        // A zero camera means "no view direction": orient against world up instead.
        Vec3 view = camera.equals(Vec3.f_82478_) ? new Vec3(0.0D, 1.0D, 0.0D) : camera.m_82546_(start);
        // The cross product of direction and view gives a width axis facing the viewer. When the
        // two are parallel it is near zero, so world up and then +X are tried in turn.
        Vec3 side = direction.m_82537_(view);
        if (side.m_82556_() < 1.0E-7D) {
            side = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() < 1.0E-7D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // width is a half-width: each quad reaches width to both sides of the centre line.
        side = side.m_82541_().m_82490_(width);
        Vec3 cross = direction.m_82541_().m_82537_(side.m_82541_()).m_82490_(width * 0.72D);

        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        beamQuad(consumer, matrix, start, end, side, red, green, blue, alpha);
        beamQuad(consumer, matrix, start, end, cross, red, green, blue, alpha * 0.56F);
    }

    /**
     * One quad along the beam, offset by plus and minus side. The start edge is 0.45 as opaque as
     * the end edge, so every beam brightens toward end.
     */
    private static void beamQuad(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            Vec3 side,
            float red,
            float green,
            float blue,
            float alpha) {
        colorVertex(consumer, matrix, start.m_82549_(side), red, green, blue, alpha * 0.45F);
        colorVertex(consumer, matrix, end.m_82549_(side), red, green, blue, alpha);
        colorVertex(consumer, matrix, end.m_82546_(side), red, green, blue, alpha);
        colorVertex(consumer, matrix, start.m_82546_(side), red, green, blue, alpha * 0.45F);
    }

    /**
     * Flat horizontal annulus of 48 quads between radius - width and radius + width. The inner
     * edge is 0.35 as opaque as the outer edge, and phase only rotates the starting angle.
     */
    private static void drawRing(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            float radius,
            float width,
            float phase,
            int rgb,
            float alpha) {
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        int segments = 48;
        for (int index = 0; index < segments; index++) {
            double a = phase + index * 6.2831855F / segments;
            double b = phase + (index + 1) * 6.2831855F / segments;
            colorVertex(consumer, matrix, center.m_82520_(Math.cos(a) * (radius + width), 0.0D, Math.sin(a) * (radius + width)), red, green, blue, alpha);
            colorVertex(consumer, matrix, center.m_82520_(Math.cos(b) * (radius + width), 0.0D, Math.sin(b) * (radius + width)), red, green, blue, alpha);
            colorVertex(consumer, matrix, center.m_82520_(Math.cos(b) * (radius - width), 0.0D, Math.sin(b) * (radius - width)), red, green, blue, alpha * 0.35F);
            colorVertex(consumer, matrix, center.m_82520_(Math.cos(a) * (radius - width), 0.0D, Math.sin(a) * (radius - width)), red, green, blue, alpha * 0.35F);
        }
    }

    /**
     * Like drawRing, but each slot's arc covers only 0.72 of its angle, leaving small gaps, and
     * skipped slots leave larger ones. Example: 16 segments with gapPeriod 4 skip slots 3, 7, 11
     * and 15 and draw 12. The inner edge uses 0.26 alpha.
     */
    private static void drawSegmentedRing(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            float radius,
            float width,
            float phase,
            int rgb,
            float alpha,
            int segments,
            int gapPeriod) {
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        for (int index = 0; index < segments; index++) {
            // Every gapPeriod-th segment is left out.
            if (index % gapPeriod == gapPeriod - 1) {
                continue;
            }
            double a = phase + index * 6.2831855F / segments;
            double b = phase + (index + 0.72D) * 6.2831855F / segments;
            colorVertex(consumer, matrix, center.m_82520_(Math.cos(a) * (radius + width), 0.0D, Math.sin(a) * (radius + width)), red, green, blue, alpha);
            colorVertex(consumer, matrix, center.m_82520_(Math.cos(b) * (radius + width), 0.0D, Math.sin(b) * (radius + width)), red, green, blue, alpha);
            colorVertex(consumer, matrix, center.m_82520_(Math.cos(b) * (radius - width), 0.0D, Math.sin(b) * (radius - width)), red, green, blue, alpha * 0.26F);
            colorVertex(consumer, matrix, center.m_82520_(Math.cos(a) * (radius - width), 0.0D, Math.sin(a) * (radius - width)), red, green, blue, alpha * 0.26F);
        }
    }

    /**
     * Annulus in the plane facing the point passed as camera. The normal points from the centre to
     * that point, right is world up crossed with the normal, and up completes the frame. A camera
     * on the centre uses +Z as the normal, and a camera straight above or below uses +X as right.
     */
    private static void drawFacingRing(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            Vec3 camera,
            float radius,
            float width,
            float phase,
            int rgb,
            float alpha) {
        Vec3 normal = camera.m_82546_(center);
        if (normal.m_82556_() < 1.0E-7D) {
            normal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        normal = normal.m_82541_();
        Vec3 right = new Vec3(0.0D, 1.0D, 0.0D).m_82537_(normal);
        if (right.m_82556_() < 1.0E-7D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.m_82541_();
        Vec3 up = normal.m_82537_(right).m_82541_();
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        int segments = 48;
        for (int index = 0; index < segments; index++) {
            double a = phase + index * 6.2831855F / segments;
            double b = phase + (index + 1) * 6.2831855F / segments;
            Vec3 aOuter = center.m_82549_(right.m_82490_(Math.cos(a) * (radius + width)))
                    .m_82549_(up.m_82490_(Math.sin(a) * (radius + width)));
            Vec3 bOuter = center.m_82549_(right.m_82490_(Math.cos(b) * (radius + width)))
                    .m_82549_(up.m_82490_(Math.sin(b) * (radius + width)));
            Vec3 bInner = center.m_82549_(right.m_82490_(Math.cos(b) * (radius - width)))
                    .m_82549_(up.m_82490_(Math.sin(b) * (radius - width)));
            Vec3 aInner = center.m_82549_(right.m_82490_(Math.cos(a) * (radius - width)))
                    .m_82549_(up.m_82490_(Math.sin(a) * (radius - width)));
            colorVertex(consumer, matrix, aOuter, red, green, blue, alpha);
            colorVertex(consumer, matrix, bOuter, red, green, blue, alpha);
            colorVertex(consumer, matrix, bInner, red, green, blue, alpha * 0.30F);
            colorVertex(consumer, matrix, aInner, red, green, blue, alpha * 0.30F);
        }
    }

    /**
     * Double pyramid with apexes size above and below the centre and four rim points at ±size on x
     * and z. Each of the four quads runs top, one rim point, bottom, next rim point. The bottom is
     * darkest, at 0.38 alpha.
     */
    private static void drawEnergyDiamond(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            float size,
            int rgb,
            float alpha) {
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        Vec3 top = center.m_82520_(0.0D, size, 0.0D);
        Vec3 bottom = center.m_82520_(0.0D, -size, 0.0D);
        Vec3[] rim = {
                center.m_82520_(size, 0.0D, 0.0D),
                center.m_82520_(0.0D, 0.0D, size),
                center.m_82520_(-size, 0.0D, 0.0D),
                center.m_82520_(0.0D, 0.0D, -size)
        };
        for (int side = 0; side < rim.length; side++) {
            Vec3 current = rim[side];
            Vec3 next = rim[(side + 1) % rim.length];
            colorVertex(consumer, matrix, top, red, green, blue, alpha);
            colorVertex(consumer, matrix, current, red, green, blue, alpha * 0.72F);
            colorVertex(consumer, matrix, bottom, red, green, blue, alpha * 0.38F);
            colorVertex(consumer, matrix, next, red, green, blue, alpha * 0.72F);
        }
    }

    /**
     * Three 1.8-long beams crossing at center. Example: seed 0x80 gives slash 0 the angle 128/255
     * × 2π, about π, while the zero higher bytes put slashes 1 and 2 at angle 0. Slash 1 tilts up
     * (y 0.42 before normalising), the others tilt down, and alpha drops by 0.16 per slash.
     */
    private static void drawSlashBurst(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            int rgb,
            float alpha,
            long seed) {
        for (int slash = 0; slash < 3; slash++) {
            // Each slash takes its angle from one byte of the seed.
            double angle = ((seed >>> (slash * 8)) & 0xFF) / 255.0D * Math.PI * 2.0D;
            Vec3 direction = new Vec3(Math.cos(angle), slash == 1 ? 0.42D : -0.18D, Math.sin(angle)).m_82541_();
            drawBeam(consumer, matrix, center.m_82546_(direction.m_82490_(0.90D)),
                    center.m_82549_(direction.m_82490_(0.90D)), 0.065F, rgb, alpha * (0.80F - slash * 0.16F), Vec3.f_82478_);
        }
    }

    /**
     * Writes a vertex with only its position through the matrix and a colour.
     */
    private static void colorVertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, float red, float green, float blue, float alpha) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();
    }

    /**
     * Built the same way in both passes of onRenderLevel, so culling and drawing share one
     * position per player per frame.
     */
    private static Vec3 interpolatedPosition(Player player, float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, player.f_19790_, player.m_20185_()),
                Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_()),
                Mth.m_14139_(partialTick, player.f_19792_, player.m_20189_()));
    }

    /**
     * Mean of the positions. An empty list gives the origin rather than dividing by zero. Example:
     * (0,0,0) and (2,0,4) give (1,0,2).
     */
    private static Vec3 average(List<Vec3> positions) {
        if (positions.isEmpty()) {
            return Vec3.f_82478_;
        }
        return positions.stream().reduce(Vec3.f_82478_, Vec3::m_82549_).m_82490_(1.0D / positions.size());
    }

    /**
     * Negative ids get a fixed mint colour, and any other id goes to FiveQiDomain.QiColor.byId.
     */
    private static int qiColor(int colorId) {
        return colorId < 0 ? 0xB8FFE2 : FiveQiDomain.QiColor.byId(colorId).rgb();
    }

    /**
     * Distance in the x/z plane only, so height differences are ignored.
     */
    private static double horizontalDistance(Vec3 first, Vec3 second) {
        double x = first.f_82479_ - second.f_82479_;
        double z = first.f_82481_ - second.f_82481_;
        return Math.sqrt(x * x + z * z);
    }

    /**
     * Smoothstep 3v² - 2v³ maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends. Every
     * caller except the TRIBULATION pulse clamps the input to 0..1 first.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }
}
