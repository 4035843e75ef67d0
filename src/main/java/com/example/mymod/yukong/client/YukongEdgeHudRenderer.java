/*
 * Draws a fading overlay in all four screen corners from the local sample that ClientYukongState
 * reports, plus a line of text when localExtras is positive. At the end of each client tick,
 * visibility eases toward one while a sample exists and decays otherwise. The last sample is kept
 * so the overlay can fade out after the state ends. After the hotbar overlay, the render handler
 * interpolates visibility, fills one quad batch with a corner wash and the current phase's
 * geometry, and submits it. Logout, a level change and client level unload clear the shared static
 * state.
 */
package com.example.mymod.yukong.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Screen-edge HUD for the local owner.  Every phase is composed of four corner groups, each containing several
 * short ribbons/segments.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class YukongEdgeHudRenderer {
    /**
     * Holds the constants that set timing, opacity, geometry and colour. The colours are
     * full-alpha ARGB values whose top byte color() replaces.
     */
    private static final class Tuning {
        // Presence rises quickly, then fades gradually.
        private static final float VISIBILITY_ATTACK = 0.58f;
        /**
         * The release rate multiplies visibility by 0.73 each tick. Starting from 1.0, visibility
         * first drops below the 0.012 snap threshold after 15 ticks, since 0.73^14 ≈ 0.0122 and
         * 0.73^15 ≈ 0.0089.
         */
        private static final float VISIBILITY_RELEASE = 0.27f;
        /**
         * Caps every colour produced by color(), because the clamped input alpha is multiplied by
         * this before scaling to 0..255.
         */
        private static final float MAX_ALPHA = 0.54f;
        private static final float CHARGE_ALPHA = 0.86f;
        private static final float RECOVERY_END_ALPHA = 0.30f;

        /** Inset from the physical screen edge. */
        private static final float EDGE_INSET = 4.0f;
        private static final float FLOW_SPAN = 118.0f;
        private static final float FLOW_DEPTH = 40.0f;
        private static final float LINE_THICKNESS = 1.14f;
        private static final float GLOW_THICKNESS = 3.20f;
        private static final float CORNER_WASH_SPAN = 112.0f;
        private static final float CORNER_WASH_DEPTH = 52.0f;

        private static final int WARM_GOLD = 0xFFF0D8A0;
        private static final int PALE_AIR = 0xFFD7F2EE;
        private static final int COOL_AIR = 0xFF84C6D0;
        private static final int DEEP_AIR = 0xFF315F6B;
    }

    /**
     * Holds the level seen on the last tick, so a change of level can be detected and the fade
     * state reset.
     */
    private static ClientLevel observedLevel;
    /**
     * Holds the last non-null sample, so rendering can keep drawing a frozen phase while
     * visibility decays after the live sample disappears.
     */
    private static ClientYukongState.HudSample retainedSample;
    /**
     * Paired with visibility so the render handler can blend between the last two tick values with
     * the partial tick.
     */
    private static float previousVisibility;
    private static float visibility;

    private YukongEdgeHudRenderer() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only, so the attack and release rates apply at a
        // fixed per-tick rate.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft client = Minecraft.m_91087_();
        // On a level switch, this resets before recording the new level, so a fade left over from
        // the old level never carries into the new one.
        if (client.f_91073_ != observedLevel) {
            reset();
            observedLevel = client.f_91073_;
        }

        // Must be saved before visibility changes, or the interpolation in onRenderHud would see
        // two equal values and lose its smoothing.
        previousVisibility = visibility;
        ClientYukongState.HudSample active = ClientYukongState.localHudSample(0.0f);
        if (active != null) {
            retainedSample = active;
            // Moves 58% of the remaining distance toward one each tick. From zero this gives 0.58,
            // then 0.8236, then about 0.926.
            visibility += (1.0f - visibility) * Tuning.VISIBILITY_ATTACK;
        } else {
            visibility *= 1.0f - Tuning.VISIBILITY_RELEASE;
            // Snaps to zero and drops the retained sample once visibility is negligible, so the
            // decay ends instead of shrinking forever.
            if (visibility < 0.012f) {
                visibility = 0.0f;
                retainedSample = null;
            }
        }
    }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // Hooks only the post event of the hotbar overlay, so the corners are drawn once per frame
        // rather than once per overlay.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;

        Minecraft client = Minecraft.m_91087_();
        // Returns early when either client field is null, when the flag on f_91066_ is set, or
        // when f_91080_ is non-null.
        if (client.f_91074_ == null || client.f_91073_ == null) return;
        if (client.f_91066_.f_92062_ || client.f_91080_ != null) return;

        // The extras text is drawn before the visibility check, so it shows even when no Yukong
        // sample or fade is active.
        int unusedFeathers = ClientYukongState.localExtras();
        if (unusedFeathers > 0) {
            event.getGuiGraphics().m_280614_(
                    client.f_91062_,
                    Component.m_237110_("hud.fantasyweapons.yukong.extra", unusedFeathers),
                    12,
                    client.m_91268_().m_85446_() - 54,
                    0xFFE8D6A3,
                    true);
        }

        ClientYukongState.HudSample active = ClientYukongState.localHudSample(event.getPartialTick());
        // A live sample wins, and the retained one is used only while a fade-out is still running.
        ClientYukongState.HudSample sample = active != null ? active : retainedSample;
        float opacity = Mth.m_14179_(event.getPartialTick(), previousVisibility, visibility);
        // Skips the GL state changes and the batch entirely once opacity is too low to be seen.
        if (sample == null || opacity <= 0.002f) return;

        GuiGraphics graphics = event.getGuiGraphics();
        int width = client.m_91268_().m_85445_();
        int height = client.m_91268_().m_85446_();
        Batch batch = new Batch(graphics.m_280168_().m_85850_().m_252922_());

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth testing is off so the flat overlay is never hidden. Culling is off because the
        // mirrored corners reverse vertex winding, and some quads would otherwise be dropped.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        batch.begin();
        // Takes world time modulo 24000 plus the partial tick, which drives the pulse and flow
        // animations.
        float animationTime = client.f_91073_.m_46467_() % 24000L + event.getPartialTick();
        // The wash goes into the batch first, so the phase geometry added after it draws on top
        // within the same upload.
        renderPeripheralPresence(batch, width, height, sample, opacity, animationTime);
        switch (sample.phase()) {
            case CHARGE -> renderCharge(batch, width, height, sample.progress(), opacity);
            case STRIDE -> renderStride(batch, width, height, sample, opacity, animationTime);
            case RECOVERY -> renderRecovery(batch, width, height, sample.progress(), opacity);
        }
        // Submits everything added since begin() in one upload. The state changes below then undo
        // the ones made above.
        batch.end();

        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /** A broad, faint corner wash drawn under every phase. */
    private static void renderPeripheralPresence(
            Batch batch,
            int width,
            int height,
            ClientYukongState.HudSample sample,
            float opacity,
            float animationTime
    ) {
        // CHARGE grows from 0.78 to 0.90 with eased progress and STRIDE is constant. RECOVERY
        // takes m_14179_ of the eased progress with 0.88 and 0.34.
        float phaseStrength = switch (sample.phase()) {
            case CHARGE -> 0.78f + smoother(sample.progress()) * 0.12f;
            case STRIDE -> 1.0f;
            case RECOVERY -> Mth.m_14179_(smoother(sample.progress()), 0.88f, 0.34f);
        };
        float pulse = 0.91f + 0.09f * Mth.m_14031_(animationTime * 0.43f);
        float strength = opacity * phaseStrength * pulse;
        int deep = color(Tuning.DEEP_AIR, strength * 0.34f);
        int warm = color(Tuning.WARM_GOLD, strength * 0.17f);
        // This keeps the DEEP_AIR RGB at zero alpha, so the quad's far vertices blend toward
        // transparent without a colour shift.
        int clear = transparent(Tuning.DEEP_AIR);
        for (int index = 0; index < 4; index++) {
            Corner corner = Corner.of(index, width, height);
            // Vertex order is corner point, far point on the edge, inner diagonal point, then the
            // point down the side. The deep colour sits at the corner and the warm colour down the
            // side.
            batch.quad(
                    corner.point(0.0f, 0.0f),
                    corner.point(Tuning.CORNER_WASH_SPAN, 0.0f),
                    corner.point(Tuning.CORNER_WASH_SPAN * 0.68f, 34.0f * 0.52f),
                    corner.point(0.0f, Tuning.CORNER_WASH_DEPTH),
                    deep,
                    clear,
                    clear,
                    warm);
        }
    }

    /**
     * Draws a two-segment bent trace per corner that moves inward and lengthens as the charge
     * progresses.
     */
    private static void renderCharge(Batch batch, int width, int height, float progress, float opacity) {
        float easedProgress = smoother(progress);
        float breath = 0.84f + 0.16f * Mth.m_14031_(progress * 3.1415927f);
        float alpha = opacity * Tuning.CHARGE_ALPHA * breath;
        // With eased progress 0 the trace starts 4 units in and is 34 long. At 1 it starts 13 in
        // and is 51 long.
        float firstInset = Tuning.EDGE_INSET + easedProgress * 9.0f;
        float firstLength = 34.0f + easedProgress * 17.0f;

        for (int index = 0; index < 4; index++) {
            Corner corner = Corner.of(index, width, height);
            int pale = color(Tuning.PALE_AIR, alpha * 0.70f);
            int trace = color(Tuning.WARM_GOLD, alpha * 0.48f);
            Point a = corner.point(firstInset, firstInset + 3.0f);
            Point b = corner.point(firstInset + firstLength * 0.58f, firstInset);
            Point c = corner.point(firstInset + firstLength, firstInset + 5.0f);
            // Each segment is drawn twice: first a wide, faint DEEP_AIR glow, then a thin bright
            // core. The later core therefore lies on top.
            batch.line(a, b, color(Tuning.DEEP_AIR, alpha * 0.28f), Tuning.GLOW_THICKNESS);
            batch.line(b, c, color(Tuning.DEEP_AIR, alpha * 0.20f), Tuning.GLOW_THICKNESS * 0.82f);
            batch.line(a, b, pale, Tuning.LINE_THICKNESS);
            batch.line(b, c, trace, Tuning.LINE_THICKNESS * 0.82f);

            Point cloudA = corner.point(firstInset + 18.0f, firstInset + 13.0f + easedProgress * 3.0f);
            batch.line(b, cloudA, color(Tuning.COOL_AIR, alpha * 0.34f), 0.72f);
        }
    }

    private static void renderStride(
            Batch batch,
            int width,
            int height,
            ClientYukongState.HudSample sample,
            float opacity,
            float animationTime
    ) {
        // Ground falls from 1 to 0 over the first 24% of the stride. For example, progress 0.12
        // gives smoother(0.5) = 0.5, so ground is 0.5, and from progress 0.24 on it is 0.
        float ground = 1.0f - smoother(sample.progress() / 0.24f);
        // Gives a repeating 0..1 value that advances with time. Each step index shifts it by 0.27,
        // so successive steps start their ribbons at different positions.
        float flow = (animationTime * 0.19f + sample.stepIndex() * 0.27f) % 1.0f;
        float heroicTail = sample.stepIndex() == 2 ? 1.08f : 1.0f;
        float alpha = opacity * heroicTail;
        // Step 1 uses the pale colour and other steps use gold. Alpha is boosted by up to 0.28
        // while the ground impact is still strong.
        int primary = color(sample.stepIndex() == 1 ? Tuning.PALE_AIR : Tuning.WARM_GOLD, alpha * (0.55f + ground * 0.28f));
        int cloud = color(Tuning.COOL_AIR, alpha * 0.48f);
        int deep = color(Tuning.DEEP_AIR, alpha * 0.30f);

        for (int corner = 0; corner < 4; corner++) {
            Corner c = Corner.of(corner, width, height);
            for (int membrane = 0; membrane < 3; membrane++) {
                // Each ribbon and corner adds its own phase offset, so the twelve ribbons do not
                // move in lockstep.
                float localFlow = (flow + membrane * 0.31f + corner * 0.07f) % 1.0f;
                float startX = 7.0f + localFlow * 42.0f + membrane * 5.0f;
                float length = 25.0f + membrane * 9.0f;
                float rootY = 5.0f + membrane * 6.0f;
                float lift = Mth.m_14031_(sample.progress() * 3.1415927f);
                Point previous = c.point(startX, rootY);
                for (int segment = 1; segment <= 8; segment++) {
                    float u = segment / 8.0f;
                    float x = startX + length * u;
                    // The curve rises 2.5 units across its length, plus a bulge that m_14031_
                    // scales by 3 + 6·lift.
                    float y = rootY + u * 2.5f + Mth.m_14031_(u * 3.1415927f) * (3.0f + lift * 6.0f);
                    Point next = c.point(Math.min(Tuning.FLOW_SPAN, x), y);
                    float bodyWidth = Tuning.LINE_THICKNESS - membrane * 0.10f;
                    // Widths are multiplied by 0.25 + 0.75·m_14031_(u·π), which narrows the
                    // segments toward both ends of the ribbon.
                    float taper = 0.25f + Mth.m_14031_(u * 3.1415927f) * 0.75f;
                    batch.line(previous, next, color(Tuning.DEEP_AIR, alpha * (0.28f - membrane * 0.04f)), (Tuning.GLOW_THICKNESS - membrane * 0.34f) * taper);
                    batch.line(previous, next, membrane == 0 ? primary : cloud, bodyWidth * taper);
                    // Each segment starts at the previous end point, so the eight segments join
                    // into one polyline.
                    previous = next;
                }
            }

            // Vertical stroke along the side edge of each corner.
            Point root = c.point(5.0f, 10.0f + flow * 16.0f);
            Point tip = c.point(10.0f, 40.0f + flow * 21.0f);
            batch.line(root, tip, deep, 1.02f);

            // The impact strokes are skipped once ground falls to 0.02 or below, since they would
            // be nearly invisible.
            if (ground > 0.02f) {
                // For example, with ground 1 the stroke along the edge reaches 32 units and the
                // one down the side reaches 32·0.68 = 21.76. Both lengths shrink as ground falls.
                float impactLength = 20.0f + ground * 12.0f;
                Point a = c.point(4.0f, 4.0f);
                Point b = c.point(impactLength, 5.0f + ground * 3.0f);
                Point d = c.point(7.0f + ground * 4.0f, impactLength * 0.68f);
                batch.line(a, b, color(Tuning.DEEP_AIR, alpha * ground * 0.40f), 3.6f);
                batch.line(a, d, color(Tuning.DEEP_AIR, alpha * ground * 0.30f), 3.0f);
                batch.line(a, b, color(Tuning.PALE_AIR, alpha * ground * 0.70f), 1.05f);
                batch.line(a, d, color(Tuning.WARM_GOLD, alpha * ground * 0.48f), 0.86f);
            }
        }
    }

    /** Rails retreat from the corner and fade as recovery progresses. */
    private static void renderRecovery(Batch batch, int width, int height, float progress, float opacity) {
        float easedProgress = smoother(progress);
        float fade = Mth.m_14179_(easedProgress, 0.86f, 0.30f);
        float alpha = opacity * fade;
        // Eased progress 1 pushes each rail 20 units further in and shortens it by 17. Rail 0 then
        // starts at x 28 with length 28.
        float bodyInset = easedProgress * 20.0f;
        for (int corner = 0; corner < 4; corner++) {
            Corner c = Corner.of(corner, width, height);
            for (int surviving = 0; surviving < 3; surviving++) {
                float y = 5.0f + surviving * 7.0f;
                float startX = 8.0f + bodyInset + surviving * 4.0f;
                float length = 45.0f - easedProgress * 17.0f - surviving * 4.0f;
                Point a = c.point(startX, y);
                Point b = c.point(startX + length, y + 3.0f);
                // Each later rail is fainter and thinner. Rail 0 gets the gold core and the others
                // the cool one.
                batch.line(a, b, color(Tuning.DEEP_AIR, alpha * (0.24f - surviving * 0.04f)), Tuning.GLOW_THICKNESS - surviving * 0.30f);
                batch.line(a, b, color(surviving == 0 ? Tuning.WARM_GOLD : Tuning.COOL_AIR, alpha * (0.48f - surviving * 0.09f)), Tuning.LINE_THICKNESS - surviving * 0.12f);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
        observedLevel = null;
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Resets only when m_5776_ is true for the unloaded level.
        if (event.getLevel().m_5776_()) {
            reset();
            observedLevel = null;
        }
    }

    private static int color(int rgbWithoutAlpha, float alpha) {
        // Scales the clamped alpha by MAX_ALPHA and 255, then rounds. The result replaces the top
        // byte of the colour, and the input's own alpha byte is discarded.
        int value = Math.round(Mth.m_14036_(alpha, 0.0f, 1.0f) * Tuning.MAX_ALPHA * 255.0f);
        return (Mth.m_14045_(value, 0, 255) << 24) | (rgbWithoutAlpha & 0x00FFFFFF);
    }

    private static int transparent(int rgbWithoutAlpha) {
        return rgbWithoutAlpha & 0x00FFFFFF;
    }

    private static float smoother(float value) {
        float clamped = Mth.m_14036_(value, 0.0f, 1.0f);
        // Computes 6t^5 − 15t^4 + 10t^3 on the clamped input. This maps 0 to 0, 0.5 to 0.5 and 1
        // to 1, with zero slope at both ends.
        return clamped * clamped * clamped * (clamped * (clamped * 6.0f - 15.0f) + 10.0f);
    }

    private static void reset() {
        retainedSample = null;
        previousVisibility = 0.0f;
        visibility = 0.0f;
    }

    private record Point(float x, float y) {}

    /**
     * Corner-local coordinate system.  Local x/y always point inward from the chosen screen corner, so the same
     * geometry reads identically in top-left, top-right, bottom-left and bottom-right orientations.
     */
    private record Corner(float originX, float originY, float signX, float signY) {
        /**
         * Index 0 is the top-left corner, 1 top-right, 2 bottom-left, and any other value
         * bottom-right. Each sign flips an axis so that positive local values point inward.
         */
        private static Corner of(int index, int width, int height) {
            return switch (index) {
                case 0 -> new Corner(0.0f, 0.0f, 1.0f, 1.0f);
                case 1 -> new Corner(width, 0.0f, -1.0f, 1.0f);
                case 2 -> new Corner(0.0f, height, 1.0f, -1.0f);
                default -> new Corner(width, height, -1.0f, -1.0f);
            };
        }

        private Point point(float localX, float localY) {
            // For example, with width 320, corner 1 maps local (10, 5) to screen (310, 5).
            return new Point(originX + localX * signX, originY + localY * signY);
        }
    }

    /** Lines are expanded into four-vertex quads of the requested thickness. */
    private static final class Batch {
        /**
         * A private copy of the pose matrix taken at construction, so later changes to the
         * caller's matrix do not move vertices already queued.
         */
        private final Matrix4f matrix;
        private BufferBuilder buffer;

        private Batch(Matrix4f matrix) {
            this.matrix = new Matrix4f(matrix);
        }

        /**
         * Must run before line, quad or vertex, because buffer is null until then. end() must
         * follow once all geometry has been added.
         */
        private void begin() {
            RenderSystem.setShader(GameRenderer::m_172811_);
            buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        }

        private void end() {
            BufferUploader.m_231202_(buffer.m_231175_());
        }

        private void line(Point first, Point second, int argb, float thickness) {
            // Fully transparent lines add no vertices. Lines shorter than 0.01 are also skipped,
            // which avoids dividing by a near-zero length.
            if ((argb >>> 24) == 0) return;
            float deltaX = second.x - first.x;
            float deltaY = second.y - first.y;
            float length = Mth.m_14116_(deltaX * deltaX + deltaY * deltaY);
            if (length < 0.01f) return;

            // Offsets both end points by half the thickness along the perpendicular, with a floor
            // of 0.34. For a horizontal line from (0,0) to (10,0) at thickness 3.2, the offset is
            // (0, 1.6), giving corners (0,1.6), (10,1.6), (10,−1.6) and (0,−1.6).
            float radius = Math.max(0.34f, thickness * 0.5f);
            float normalX = -deltaY / length * radius;
            float normalY = deltaX / length * radius;
            vertex(first.x + normalX, first.y + normalY, argb);
            vertex(second.x + normalX, second.y + normalY, argb);
            vertex(second.x - normalX, second.y - normalY, argb);
            vertex(first.x - normalX, first.y - normalY, argb);
        }

        private void quad(Point a, Point b, Point c, Point d, int aColor, int bColor, int cColor, int dColor) {
            vertex(a.x, a.y, aColor);
            vertex(b.x, b.y, bColor);
            vertex(c.x, c.y, cColor);
            vertex(d.x, d.y, dColor);
        }

        private void vertex(float x, float y, int argb) {
            // Transforms the position by the copied matrix and unpacks the ARGB int into separate
            // 0..255 red, green, blue and alpha components.
            buffer.m_252986_(matrix, x, y, 0.0f)
                    .m_6122_((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF)
                    .m_5752_();
        }
    }
}
