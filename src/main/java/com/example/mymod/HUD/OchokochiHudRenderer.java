/*
 * Draws a client-side gauge just above the health overlay that shows a "dot" amount and a rage
 * amount in one of four visual styles. Callers push target values through setClientHudData, and
 * each health-overlay render eases the displayed values toward those targets, derives fill ratios
 * and a short pulse timer, then hands off to one style painter that builds every shape from filled
 * rectangles. The setter and the render callback share state through static fields. That state is
 * reset whenever the local player is absent or dead. The pulse animation starts when the rage
 * ratio rises to full.
 */
package com.example.mymod.HUD;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OchokochiHudRenderer {
    /**
     * Style ids. The setter bounds any incoming style to 0..3, so the switch's default branch only
     * ever serves STYLE_SENSE.
     */
    private static final int STYLE_SENSE = 0;
    private static final int STYLE_HUNTING_SCAR = 1;
    private static final int STYLE_BLOOD_PACT = 2;
    private static final int STYLE_BEAST_RITE = 3;

    /**
     * DOT_VISUAL_MAX is the dot value at which bars reach full length. The other DOT_* values are
     * the colour-band breakpoints of the individual styles.
     */
    private static final float DOT_VISUAL_MAX = 120.0F;
    private static final float DOT_SENSE_STAGE = 60.0F;
    private static final float DOT_SENSE_HIGH = 120.0F;
    private static final float DOT_HUNTING_STAGE = 30.0F;
    private static final float DOT_HUNTING_HIGH = 60.0F;
    private static final float DOT_HUNTING_CRITICAL = 120.0F;
    private static final float DOT_BEAST_STAGE = 18.0F;
    private static final float DOT_BEAST_HIGH = 60.0F;
    /**
     * Raises the gauge 8 px above the base offset, so y becomes screenHeight - 66.
     */
    private static final int SECOND_SLOT_Y_OFFSET = 8;

    /**
     * The target* fields hold the latest values from the setter, and the display* fields chase
     * them frame by frame. ragePulseUntil is an absolute millisecond timestamp from the same clock
     * that pulseAmount reads.
     */
    private static int targetDot;
    private static int targetRage;
    private static float targetRageReduction;
    private static int hudStyle;
    private static float displayDot;
    private static float displayRage;
    private static long ragePulseUntil;

    private OchokochiHudRenderer() {
    }

    /**
     * Convenience overload that always selects the sense style.
     */
    public static void setClientHudData(int dotValue, int rageStacks, float rageReduction) {
        setClientHudData(dotValue, rageStacks, rageReduction, STYLE_SENSE);
    }

    /**
     * The old rage ratio must be read before targetRageReduction is overwritten, or the edge test
     * below could never see a change. Negative dot or rage inputs become 0. For example, moving
     * the reduction from 0.6 to 0.8 changes the ratio from 0.75 to 1.0 and starts a pulse.
     */
    public static void setClientHudData(int dotValue, int rageStacks, float rageReduction, int style) {
        float oldRageRatio = rageRatio();
        targetDot = Math.max(0, dotValue);
        targetRage = Math.max(0, rageStacks);
        targetRageReduction = Mth.m_14036_(rageReduction, 0.0F, 0.9F);
        hudStyle = Mth.m_14045_(style, STYLE_SENSE, STYLE_BEAST_RITE);

        float newRageRatio = rageRatio();
        // Only a rising edge into the full ratio arms the pulse, so repeated updates that stay at
        // full do not restart it.
        if (oldRageRatio < 0.999F && newRageRatio >= 0.999F) {
            ragePulseUntil = Util.m_137550_() + 420L;
        }
    }

    /**
     * The callback fires after every overlay, so it bails out unless the one just drawn was the
     * player health bar.
     */
    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        // Clearing here stops stale values from reappearing after a respawn, when the setter has
        // not yet been called again.
        if (player == null || !player.m_6084_()) {
            clearClientState();
            return;
        }

        // Each frame closes 22% of the remaining gap. From 0 toward 100, the displayed value goes
        // 22, then 39.2, then 52.5, and so on, which makes the result frame-rate dependent.
        displayDot = Mth.m_14179_(0.22F, displayDot, targetDot);
        displayRage = Mth.m_14179_(0.22F, displayRage, targetRage);
        // Drawing stops only once both eased values have nearly decayed and both targets are zero.
        // The easing above still runs, so a later update animates from the current value.
        if (displayDot < 0.05F && displayRage < 0.05F && targetDot == 0 && targetRage == 0) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        // The gauge is a sixth of the scaled screen width, bounded to 144..190 and centred. A
        // 960-wide screen gives width 160 and x 400.
        int width = Mth.m_14045_(screenWidth / 6, 144, 190);
        int x = (screenWidth - width) / 2;
        int y = screenHeight - 58 - SECOND_SLOT_Y_OFFSET;
        float dotRatio = Mth.m_14036_(displayDot / DOT_VISUAL_MAX, 0.0F, 1.0F);
        float rage = displayedRageRatio();
        float pulse = pulseAmount();

        // Every style draws between this push and the matching pop, so the pose stack is left
        // balanced.
        graphics.m_280168_().m_85836_();
        switch (hudStyle) {
            case STYLE_HUNTING_SCAR -> drawHuntingScar(graphics, x, y, width, dotRatio, displayDot, rage, pulse);
            case STYLE_BLOOD_PACT -> drawBloodPact(graphics, x, y, width, dotRatio, displayDot, rage, pulse);
            case STYLE_BEAST_RITE -> drawBeastRite(graphics, x, y, width, dotRatio, displayDot, rage, pulse);
            // The sense painter receives no ratio and recomputes the fill from the raw dot itself.
            default -> drawSense(graphics, x, y, width, displayDot, rage, pulse);
        }
        graphics.m_280168_().m_85849_();
    }

    private static void drawSense(GuiGraphics graphics, int x, int y, int width, float dot, float rage, float pulse) {
        int color = dotColor(dot);
        int green = blend(0x183A29, 0x8CFF62, rage);
        // The bar interior is width - 18 px. With width 160 and dot 60, the fill is round(142 *
        // 0.5) = 71 px.
        int fill = Math.round((width - 18) * Mth.m_14036_(dot / DOT_VISUAL_MAX, 0.0F, 1.0F));

        graphics.m_280509_(x + 4, y - 2, x + width - 4, y + 6, withAlpha(0x050706, 185));
        graphics.m_280509_(x + 8, y, x + width - 8, y + 4, withAlpha(0x171A17, 230));
        graphics.m_280509_(x + 9, y + 1, x + width - 9, y + 3, withAlpha(0x353731, 185));
        if (fill > 0) {
            graphics.m_280509_(x + 9, y, x + 9 + fill, y + 4, withAlpha(color, 222));
            graphics.m_280509_(x + 9, y, x + 9 + fill, y + 1, withAlpha(blend(color, 0xFFF4C4, 0.34F), 205));
            // The glint sits 2 px behind the fill's leading edge. Math.max keeps it at the bar
            // start when fill is 1.
            int glint = x + 9 + Math.max(0, fill - 2);
            graphics.m_280509_(glint, y - 1, glint + 2, y + 5, withAlpha(0xFFF4D2, 82));
        }
        // Both caps use the same painter, and the sign of direction mirrors the right cap.
        drawSenseCap(graphics, x + 4, y + 2, -1, green, rage);
        drawSenseCap(graphics, x + width - 4, y + 2, 1, green, rage);
        // Two thin lines above and below the bar fade as the pulse decays, with alpha going from
        // 85 down to 0.
        if (pulse > 0.0F) {
            int pulseColor = withAlpha(0x9DFF7D, Math.round(85.0F * pulse));
            graphics.m_280509_(x + 5, y - 3, x + width - 5, y - 2, pulseColor);
            graphics.m_280509_(x + 5, y + 6, x + width - 5, y + 7, pulseColor);
        }
    }

    private static void drawHuntingScar(GuiGraphics graphics, int x, int y, int width, float dotRatio, float dot, float rage, float pulse) {
        int center = x + width / 2;
        // Each slash extends at least 34 px either side of centre. With width 160 it is 160/2 - 19
        // = 61.
        int halfLength = Math.max(34, width / 2 - 19);
        int dim = withAlpha(0x5D625C, 150);
        int active = withAlpha(huntingColor(dot), 220);
        int offsets = 3;

        graphics.m_280509_(x + 10, y - 7, x + width - 10, y + 9, withAlpha(0x080908, 112));
        for (int index = 0; index < offsets; index++) {
            // The three rows sit at -4, 0 and +4 px, each with its own tilt. The pulse loop below
            // repeats these same pairs.
            int yOffset = new int[] {-4, 0, 4}[index];
            int tilt = new int[] {-7, -5, -7}[index];
            // The shadow (thickness 2) and the dim track pass ratio 0, which disables trimming and
            // draws them full length. The active colour then overlays only the central part.
            drawSlash(graphics, center, y + yOffset, halfLength, tilt, withAlpha(0x101311, 235), 0.0F, 2);
            drawSlash(graphics, center, y + yOffset, halfLength, tilt, dim, 0.0F, 1);
            if (dotRatio > 0.0F) {
                // The active portion grows outward from the centre. At dotRatio 0.5 it covers the
                // middle half of each slash.
                drawSlash(graphics, center, y + yOffset, halfLength, tilt, active, dotRatio);
            }
        }
        int green = blend(0x142E22, 0x84F25B, rage);
        drawTooth(graphics, x + 7, y + 1, 1, withAlpha(green, 215));
        drawTooth(graphics, x + width - 7, y + 1, -1, withAlpha(green, 215));
        if (pulse > 0.0F) {
            int pulseColor = withAlpha(0xB6FF8A, Math.round(110.0F * pulse));
            for (int index = 0; index < offsets; index++) {
                // The pulse slashes use a fixed half-length of 25, and their ratio gets +0.22 so
                // they stay visible even when dot is 0.
                drawSlash(graphics, center, y + new int[] {-4, 0, 4}[index], 25, new int[] {-7, -5, -7}[index], pulseColor, Math.min(1.0F, dotRatio + 0.22F));
            }
        }
    }

    private static void drawBloodPact(GuiGraphics graphics, int x, int y, int width, float dotRatio, float dot, float rage, float pulse) {
        int center = x + width / 2;
        int frame = withAlpha(0x8A6D43, 220);
        int liquid = withAlpha(bloodPactColor(dot), 225);

        graphics.m_280509_(x + 12, y - 5, x + width - 12, y + 9, withAlpha(0x090706, 150));
        graphics.m_280509_(x + 16, y - 3, x + width - 16, y - 2, frame);
        graphics.m_280509_(x + 12, y + 6, x + width - 12, y + 8, frame);
        graphics.m_280509_(x + 12, y - 2, x + 14, y + 7, frame);
        graphics.m_280509_(x + width - 14, y - 2, x + width - 12, y + 7, frame);
        graphics.m_280509_(x + 18, y - 1, x + width - 18, y + 5, withAlpha(0x180E0D, 225));

        // The liquid grows symmetrically from the centre, at most width/2 - 21 px per side. With
        // width 160 and ratio 0.5, that is round(59 * 0.5) = 30 px each way.
        int liquidWidth = Math.round((width / 2.0F - 21.0F) * dotRatio);
        if (liquidWidth > 0) {
            graphics.m_280509_(center - liquidWidth, y, center, y + 5, liquid);
            graphics.m_280509_(center, y, center + liquidWidth, y + 5, liquid);
            if (liquidWidth > 4) {
                // The phase repeats every 1400 ms and is scaled to a full turn, so the shimmer
                // swings back and forth across the liquid's span.
                float phase = (Util.m_137550_() % 1400L) / 1400.0F;
                int shimmerX = center + Math.round(Mth.m_14031_(phase * 3.1415927F * 2.0F) * liquidWidth);
                graphics.m_280509_(shimmerX - 1, y, shimmerX + 2, y + 5, withAlpha(0xFFF0B0, 70));
            }
        }

        // The seal switches colour at dot 60, which reuses the hunting style's high threshold.
        drawRitualSeal(graphics, center, y + 2, withAlpha(dot >= DOT_HUNTING_HIGH ? 0xFF5A35 : 0xE5C36C, 235));
        int green = blend(0x193426, 0x82F05D, rage);
        // The three ticks on each side light up at rage thresholds 1/3, 2/3 and 1. Lit ticks use
        // alpha 235 and unlit ticks 90.
        for (int index = 0; index < 3; index++) {
            float threshold = (index + 1) / 3.0F;
            int alpha = rage >= threshold ? 235 : 90;
            drawRitualTick(graphics, x + 5 + index * 4, y + 2, false, withAlpha(green, alpha));
            drawRitualTick(graphics, x + width - 5 - index * 4, y + 2, true, withAlpha(green, alpha));
        }
        if (pulse > 0.0F) {
            graphics.m_280509_(center - 12, y - 4, center + 12, y - 3, withAlpha(0xBFFF87, Math.round(100.0F * pulse)));
        }
    }

    private static void drawBeastRite(GuiGraphics graphics, int x, int y, int width, float dotRatio, float dot, float rage, float pulse) {
        int center = x + width / 2;
        long now = Util.m_137550_();
        // breath runs between 0 and 1 on a 2200 ms cycle and drives the glow flicker. Draw order
        // matters because later rectangles cover earlier ones: backdrop, horns, channels, altar
        // slabs, pool, sweep, seal, pulse.
        float breath = 0.5F + 0.5F * Mth.m_14031_((now % 2200L) / 2200.0F * 3.1415927F * 2.0F);
        int altarY = y + 4;

        graphics.m_280509_(x + 12, y - 11, x + width - 12, y + 13, withAlpha(0x070605, 72));
        graphics.m_280509_(center - 42, altarY + 7, center + 42, altarY + 11, withAlpha(0x050404, 118));

        int hornBody = withAlpha(0x2B2118, 245);
        int hornRidge = withAlpha(0x9B7B50, 220);
        int hornGroove = withAlpha(0x4A3826, 238);
        int rageColor = blend(0x1C3827, 0xA6F16E, rage);
        // At rage 1 and breath 1, the alpha is 105 + 125 + 16 = 246. At rage 0 it stays at 105.
        int rageAlpha = Math.round(105.0F + rage * 125.0F + breath * rage * 16.0F);
        drawBeastRiteHornLayers(graphics, center, altarY + 3, -1, hornBody, hornRidge, hornGroove, rageColor, rageAlpha, rage);
        drawBeastRiteHornLayers(graphics, center, altarY + 3, 1, hornBody, hornRidge, hornGroove, rageColor, rageAlpha, rage);

        int bloodRgb = beastBloodColor(dot);
        // The channel tint reaches the full blood colour once dotRatio passes about 0.74, since
        // 1/1.35 ≈ 0.74.
        int channelColor = withAlpha(blend(0x4A2B22, bloodRgb, Mth.m_14036_(dotRatio * 1.35F, 0.0F, 1.0F)), 210);
        drawBeastRiteChannel(graphics, center - 22, altarY + 4, -1, dotRatio, channelColor);
        drawBeastRiteChannel(graphics, center + 22, altarY + 4, 1, dotRatio, channelColor);

        graphics.m_280509_(center - 31, altarY + 2, center + 31, altarY + 4, withAlpha(0x241911, 245));
        graphics.m_280509_(center - 28, altarY + 1, center + 28, altarY + 3, withAlpha(0xB18A58, 235));
        graphics.m_280509_(center - 25, altarY + 3, center + 25, altarY + 8, withAlpha(0x39271B, 248));
        graphics.m_280509_(center - 21, altarY + 5, center + 21, altarY + 10, withAlpha(0x10090A, 252));
        graphics.m_280509_(center - 17, altarY + 9, center + 17, altarY + 11, withAlpha(0x5D432B, 230));

        // As dotRatio goes from 0 to 1, the pool widens from 6 to 20 px per side and its top rises
        // by 2 px. Its alpha goes from 205 to 240.
        int poolHalfWidth = 6 + Math.round(14.0F * dotRatio);
        int poolTop = altarY + 8 - Math.round(2.0F * dotRatio);
        int poolAlpha = Math.round(205.0F + 35.0F * dotRatio);
        graphics.m_280509_(center - poolHalfWidth, poolTop, center + poolHalfWidth, altarY + 9, withAlpha(bloodRgb, poolAlpha));
        graphics.m_280509_(center - Math.max(2, poolHalfWidth - 3), poolTop, center + Math.max(2, poolHalfWidth - 3), poolTop + 1, withAlpha(blend(bloodRgb, 0xE7A05D, 0.28F), 118));
        // The sweep line crosses the pool once every 1800 ms. It appears only above a 5% dot
        // ratio, where the pool has begun to widen.
        if (dotRatio > 0.05F) {
            float phase = (now % 1800L) / 1800.0F;
            int sweepRange = Math.max(2, poolHalfWidth - 3);
            int sweepX = center - sweepRange + Math.round(sweepRange * 2.0F * phase);
            graphics.m_280509_(sweepX, poolTop, sweepX + 1, altarY + 9, withAlpha(dot >= DOT_BEAST_HIGH ? 0xA62D2D : 0xF3BE77, Math.round(42.0F + breath * 34.0F)));
        }

        drawBeastRiteSeal(graphics, center, altarY + 5, dot, breath);

        if (pulse > 0.0F) {
            // travel grows as the pulse decays, so the highlight window (centred on path = pulse)
            // runs from the horn tip back to its root.
            float travel = 1.0F - pulse;
            int pulseColor = withAlpha(0xC9FF9E, Math.round(70.0F + 125.0F * pulse));
            drawBeastRiteHornPulse(graphics, center, altarY + 3, -1, travel, pulseColor);
            drawBeastRiteHornPulse(graphics, center, altarY + 3, 1, travel, pulseColor);
            // The centre diamond shrinks from radius 2 to radius 1 once pulse drops to 0.55 or
            // below.
            drawDiamond(graphics, center, altarY + 6, pulse > 0.55F ? 2 : 1, withAlpha(0xB8FF83, Math.round(105.0F * pulse)));
        }
    }

    private static void drawSlash(GuiGraphics graphics, int center, int baseY, int halfLength, int tilt, int color, float activeRatio) {
        drawSlash(graphics, center, baseY, halfLength, tilt, color, activeRatio, 1);
    }

    /**
     * One stamp per pixel along the slash, because segments equals its full length. distance is 0
     * at the centre and 1 at either end. Ratio 0 means the full slash. Tilt shifts y from -tilt/2
     * to +tilt/2, so -7 puts the left end 3.5 px lower than the centre and the right end 3.5 px
     * higher.
     */
    private static void drawSlash(GuiGraphics graphics, int center, int baseY, int halfLength, int tilt, int color, float activeRatio, int thickness) {
        int segments = halfLength * 2;
        for (int index = 0; index <= segments; index++) {
            float t = index / (float) segments;
            float distance = Math.abs(t - 0.5F) * 2.0F;
            if (activeRatio > 0.0F && distance > activeRatio) {
                continue;
            }
            int px = Math.round(center - halfLength + t * halfLength * 2.0F);
            int py = Math.round(baseY + (t - 0.5F) * tilt);
            // Each stamp is a square of side 2 * thickness + 1 centred on the point.
            graphics.m_280509_(px - thickness, py - thickness, px + thickness + 1, py + thickness + 1, color);
        }
    }

    /**
     * The horn follows two cubic curves. The first 72% of the path sweeps outward from 21 to 64 px
     * while rising, and the rest curls back to 50 px and drops. The loop stops at activeRatio, so
     * a partial ratio draws only the root end. It starts at index 1 because the root point (21, 0)
     * is preset as the previous point.
     */
    private static void drawBeastRiteHorn(GuiGraphics graphics, int center, int baseY, int direction, int color, int thickness, float activeRatio) {
        int segments = 28;
        int previousX = center + direction * 21;
        int previousY = baseY;
        for (int index = 1; index <= segments; index++) {
            float path = index / (float) segments;
            if (path > activeRatio) {
                break;
            }
            float distance;
            float vertical;
            // The pieces meet continuously: the first ends at (64, -6), and the second starts
            // there.
            if (path <= 0.72F) {
                float local = path / 0.72F;
                distance = cubic(21.0F, 31.0F, 55.0F, 64.0F, local);
                vertical = cubic(0.0F, -13.0F, -16.0F, -6.0F, local);
            } else {
                float local = (path - 0.72F) / 0.28F;
                distance = cubic(64.0F, 68.0F, 58.0F, 50.0F, local);
                vertical = cubic(-6.0F, 2.0F, 8.0F, 4.0F, local);
            }
            int px = center + direction * Math.round(distance);
            int py = baseY + Math.round(vertical);
            drawHudLine(graphics, previousX, previousY, px, py, thickness, color);
            previousX = px;
            previousY = py;
        }
    }

    /**
     * The horn is layered as a 4-px body, a 2-px ridge, and a 1-px groove that stops at 96% of the
     * path. A rage overlay then covers the first `rage` fraction of the length.
     */
    private static void drawBeastRiteHornLayers(GuiGraphics graphics, int center, int baseY, int direction, int hornBody, int hornRidge, int hornGroove, int rageColor, int rageAlpha, float rage) {
        drawBeastRiteHorn(graphics, center, baseY, direction, hornBody, 4, 1.0F);
        drawBeastRiteHorn(graphics, center, baseY, direction, hornRidge, 2, 1.0F);
        drawBeastRiteHorn(graphics, center, baseY, direction, hornGroove, 1, 0.96F);
        if (rage > 0.01F) {
            drawBeastRiteHorn(graphics, center, baseY, direction, withAlpha(rageColor, rageAlpha), 1, rage);
        }
    }

    /**
     * Only the samples inside the ±0.12 window around 1 - travel are joined. hasPrevious prevents
     * a stray line from (0, 0) to the first sample in the window.
     */
    private static void drawBeastRiteHornPulse(GuiGraphics graphics, int center, int baseY, int direction, float travel, int color) {
        float start = Mth.m_14036_(1.0F - travel - 0.12F, 0.0F, 1.0F);
        float end = Mth.m_14036_(1.0F - travel + 0.12F, 0.0F, 1.0F);
        int segments = 28;
        int previousX = 0;
        int previousY = 0;
        boolean hasPrevious = false;
        for (int index = 0; index <= segments; index++) {
            float path = index / (float) segments;
            if (path < start || path > end) {
                continue;
            }
            float distance;
            float vertical;
            if (path <= 0.72F) {
                float local = path / 0.72F;
                distance = cubic(21.0F, 31.0F, 55.0F, 64.0F, local);
                vertical = cubic(0.0F, -13.0F, -16.0F, -6.0F, local);
            } else {
                float local = (path - 0.72F) / 0.28F;
                distance = cubic(64.0F, 68.0F, 58.0F, 50.0F, local);
                vertical = cubic(-6.0F, 2.0F, 8.0F, 4.0F, local);
            }
            int px = center + direction * Math.round(distance);
            int py = baseY + Math.round(vertical);
            if (hasPrevious) {
                drawHudLine(graphics, previousX, previousY, px, py, 1, color);
            }
            previousX = px;
            previousY = py;
            hasPrevious = true;
        }
    }

    private static void drawBeastRiteChannel(GuiGraphics graphics, int rootX, int rootY, int direction, float dotRatio, int color) {
        // The channel reaches its full 13 px at dotRatio 0.625. It runs from the root toward the
        // centre and drops 3 px over its length.
        int length = Math.round(13.0F * Mth.m_14036_(dotRatio * 1.6F, 0.0F, 1.0F));
        if (length <= 0) {
            return;
        }
        int destinationX = rootX - direction * length;
        drawHudLine(graphics, rootX, rootY, destinationX, rootY + 3, 1, color);
    }

    /**
     * The seal lights in two tiers, at DOT_BEAST_STAGE and DOT_BEAST_HIGH. Lit parts pulse
     * slightly with breath.
     */
    private static void drawBeastRiteSeal(GuiGraphics graphics, int center, int centerY, float dot, float breath) {
        int dormant = withAlpha(0x6B5234, 176);
        int firstStage = dot >= DOT_BEAST_STAGE
                ? withAlpha(0xD8A250, Math.round(205.0F + breath * 25.0F))
                : dormant;
        int highStage = dot >= DOT_BEAST_HIGH
                ? withAlpha(0x8D2024, Math.round(215.0F + breath * 25.0F))
                : withAlpha(0x35241A, 185);
        drawDiamond(graphics, center, centerY, 3, withAlpha(0x1A100C, 245));
        drawDiamond(graphics, center, centerY, 1, firstStage);
        graphics.m_280509_(center - 10, centerY - 1, center - 5, centerY, firstStage);
        graphics.m_280509_(center + 6, centerY - 1, center + 11, centerY, firstStage);
        graphics.m_280509_(center - 7, centerY + 2, center - 3, centerY + 3, highStage);
        graphics.m_280509_(center + 4, centerY + 2, center + 8, centerY + 3, highStage);
    }

    private static void drawHudLine(GuiGraphics graphics, int startX, int startY, int endX, int endY, int thickness, int color) {
        // The step count equals the larger axis delta, so consecutive stamps are at most 1 px
        // apart. A zero-length line draws a single stamp instead of dividing 0 by 0.
        int steps = Math.max(Math.abs(endX - startX), Math.abs(endY - startY));
        if (steps == 0) {
            graphics.m_280509_(startX - thickness, startY - thickness, startX + thickness + 1, startY + thickness + 1, color);
            return;
        }
        for (int step = 0; step <= steps; step++) {
            float t = step / (float) steps;
            int px = Math.round(Mth.m_14179_(t, startX, endX));
            int py = Math.round(Mth.m_14179_(t, startY, endY));
            graphics.m_280509_(px - thickness, py - thickness, px + thickness + 1, py + thickness + 1, color);
        }
    }

    /**
     * Cubic Bézier in Bernstein form. It returns start at t = 0 and end at t = 1, and the control
     * values only shape the curve between them.
     */
    private static float cubic(float start, float controlA, float controlB, float end, float t) {
        float inverse = 1.0F - t;
        return inverse * inverse * inverse * start
                + 3.0F * inverse * inverse * t * controlA
                + 3.0F * inverse * t * t * controlB
                + t * t * t * end;
    }

    private static void drawSenseCap(GuiGraphics graphics, int x, int y, int direction, int color, float rage) {
        int outer = withAlpha(0x0A0D0A, 235);
        graphics.m_280509_(x - 3, y - 4, x + 4, y + 5, outer);
        graphics.m_280509_(x - 1, y - 3, x + 2, y + 4, withAlpha(color, 210));
        int tip = x + direction * 3;
        // Taking the min and max keeps each spur's rectangle correctly ordered whichever way
        // direction points.
        graphics.m_280509_(Math.min(x + direction, tip), y - 2, Math.max(x + direction, tip) + 1, y - 1, withAlpha(color, 165));
        graphics.m_280509_(Math.min(x + direction, tip), y + 2, Math.max(x + direction, tip) + 1, y + 3, withAlpha(color, 165));
        // The extra diamond marker appears only once the displayed rage exceeds 0.74.
        if (rage > 0.74F) {
            drawDiamond(graphics, x, y, 1, withAlpha(0xC7FF9B, 190));
        }
    }

    private static void drawRitualSeal(GuiGraphics graphics, int x, int y, int color) {
        drawDiamond(graphics, x, y, 4, withAlpha(0x24140E, 245));
        drawDiamond(graphics, x, y, 2, color);
        graphics.m_280509_(x - 5, y, x - 2, y + 1, color);
        graphics.m_280509_(x + 3, y, x + 6, y + 1, color);
    }

    private static void drawRitualTick(GuiGraphics graphics, int x, int y, boolean mirror, int color) {
        int direction = mirror ? -1 : 1;
        graphics.m_280509_(x, y - 3, x + 1, y + 4, color);
        int upper = x + direction * 3;
        int lower = x + direction * 2;
        // The upper spur is 3 px long and the lower one 2 px. Both point the way direction gives.
        graphics.m_280509_(Math.min(x, upper), y - 2, Math.max(x, upper) + 1, y - 1, color);
        graphics.m_280509_(Math.min(x, lower), y + 2, Math.max(x, lower) + 1, y + 3, color);
    }

    private static void drawTooth(GuiGraphics graphics, int x, int y, int direction, int color) {
        graphics.m_280509_(x - 2, y - 2, x + 3, y + 1, color);
        graphics.m_280509_(x + direction - 1, y + 1, x + direction + 2, y + 4, color);
    }

    /**
     * This is really a plus shape: two 1-px bars of half-length radius crossing at (x, y).
     */
    private static void drawDiamond(GuiGraphics graphics, int x, int y, int radius, int color) {
        graphics.m_280509_(x - radius, y, x + radius + 1, y + 1, color);
        graphics.m_280509_(x, y - radius, x + 1, y + radius + 1, color);
    }

    /**
     * The first two bands each span 60 dot. Above 120 the colour darkens further and reaches its
     * final shade at 180. For example, dot 30 sits halfway through the first band.
     */
    private static int dotColor(float dot) {
        if (dot < DOT_SENSE_STAGE) {
            return blend(0xF2F0E6, 0xFFD05A, dot / DOT_SENSE_STAGE);
        }
        if (dot < DOT_SENSE_HIGH) {
            return blend(0xF08B32, 0xD51F2B, (dot - DOT_SENSE_STAGE) / DOT_SENSE_STAGE);
        }
        return blend(0xB51E2D, 0x281116, Mth.m_14036_((dot - DOT_SENSE_HIGH) / DOT_SENSE_STAGE, 0.0F, 1.0F));
    }

    /**
     * There are three bands, at 0–30, 30–60 and 60–120. From 120 upward a fixed colour is
     * returned.
     */
    private static int huntingColor(float dot) {
        if (dot < DOT_HUNTING_STAGE) {
            return blend(0xE8E3D5, 0xF2A135, dot / DOT_HUNTING_STAGE);
        }
        if (dot < DOT_HUNTING_HIGH) {
            return blend(0xF2A135, 0xBB2928, (dot - DOT_HUNTING_STAGE) / DOT_HUNTING_STAGE);
        }
        if (dot < DOT_HUNTING_CRITICAL) {
            return blend(0x9C252A, 0x2B1217, (dot - DOT_HUNTING_HIGH) / DOT_HUNTING_HIGH);
        }
        return 0x210B10;
    }

    /**
     * Uses the same breakpoints as huntingColor, with its own palette.
     */
    private static int bloodPactColor(float dot) {
        if (dot < DOT_HUNTING_STAGE) {
            return blend(0xD3C3A0, 0xE7B83E, dot / DOT_HUNTING_STAGE);
        }
        if (dot < DOT_HUNTING_HIGH) {
            return blend(0xE7B83E, 0xD0392C, (dot - DOT_HUNTING_STAGE) / DOT_HUNTING_STAGE);
        }
        if (dot < DOT_HUNTING_CRITICAL) {
            return blend(0xB7282D, 0x321015, (dot - DOT_HUNTING_HIGH) / DOT_HUNTING_HIGH);
        }
        return 0x190A0D;
    }

    /**
     * The middle band spans 18–60, which is 42 dot. Above 60 the colour darkens over another 42
     * and reaches its final shade at dot 102.
     */
    private static int beastBloodColor(float dot) {
        if (dot < DOT_BEAST_STAGE) {
            return blend(0xC2B79B, 0xC98648, dot / DOT_BEAST_STAGE);
        }
        if (dot < DOT_BEAST_HIGH) {
            return blend(0xC98648, 0x681820, (dot - DOT_BEAST_STAGE) / (DOT_BEAST_HIGH - DOT_BEAST_STAGE));
        }
        return blend(0x681820, 0x16080D, Mth.m_14036_((dot - DOT_BEAST_HIGH) / (DOT_BEAST_HIGH - DOT_BEAST_STAGE), 0.0F, 1.0F));
    }

    private static float dotIntensity(float dot) {
        return 35.0F + 70.0F * Mth.m_14036_(dot / DOT_VISUAL_MAX, 0.0F, 1.0F);
    }

    /**
     * The cap is 0.9 only when the reduction is at least 0.895, and 0.8 otherwise. A reduction of
     * 0.4 gives 0.5, and 0.85 gives 1.06, which is bounded to 1.
     */
    private static float rageRatio() {
        float cap = targetRageReduction >= 0.895F
                ? 0.9F
                : 0.8F;
        return Mth.m_14036_(targetRageReduction / cap, 0.0F, 1.0F);
    }

    /**
     * Scales the rage ratio by how far displayRage has caught up with targetRage. With target 4
     * and display 2, the result is half the ratio. It returns 0 as soon as the target drops to 0,
     * even while displayRage is still fading.
     */
    private static float displayedRageRatio() {
        if (targetRage <= 0) {
            return 0.0F;
        }
        return Mth.m_14036_((displayRage / Math.max(1.0F, targetRage)) * rageRatio(), 0.0F, 1.0F);
    }

    /**
     * Falls linearly from 1 to 0 over the 420 ms that the setter schedules.
     */
    private static float pulseAmount() {
        long remaining = ragePulseUntil - Util.m_137550_();
        if (remaining <= 0L) {
            return 0.0F;
        }
        return Mth.m_14036_(remaining / 420.0F, 0.0F, 1.0F);
    }

    /**
     * Linear mix per RGB channel with amount bounded to 0..1. Any alpha bits in the inputs are
     * dropped from the result.
     */
    private static int blend(int first, int second, float amount) {
        float t = Mth.m_14036_(amount, 0.0F, 1.0F);
        int r = Math.round(((first >> 16) & 255) * (1.0F - t) + ((second >> 16) & 255) * t);
        int g = Math.round(((first >> 8) & 255) * (1.0F - t) + ((second >> 8) & 255) * t);
        int b = Math.round((first & 255) * (1.0F - t) + (second & 255) * t);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Alpha is bounded to 0..255 and put in the top byte. Any existing alpha in rgb is masked off.
     */
    private static int withAlpha(int rgb, int alpha) {
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Resets the targets, eased values, style and pulse together, so the next render draws nothing
     * until new data arrives.
     */
    private static void clearClientState() {
        targetDot = 0;
        targetRage = 0;
        targetRageReduction = 0.0F;
        displayDot = 0.0F;
        displayRage = 0.0F;
        hudStyle = STYLE_SENSE;
        ragePulseUntil = 0L;
    }
}
