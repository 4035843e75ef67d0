/*
 * Draws a charge meter for the VICTORY item on the HUD after the vanilla hotbar overlay renders,
 * in one of seven visual styles chosen from the string returned by
 * VictoryAppearanceResolver.triumphalInstrument. onRenderGui computes the layout origin, the fill
 * ratio, the charged flag, a pulse value and the tick count, then hands them to a style method.
 * Each style method builds its look from shared helpers such as drawBackplate, drawDiamond,
 * drawGlint and drawMeterSweep, and tints its colors with blendColor. Blending is switched on
 * before any style method runs and switched off only after the value label is drawn, so every
 * layer in between renders with it on.
 */
package com.example.mymod.victory.client;

import com.example.mymod.MyMod;
import com.example.mymod.victory.VictoryResourceHelper;
import com.example.mymod.victory.appearance.VictoryAppearanceResolver;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the client dist only, so the static handler below receives
 * GUI overlay events without any instance being created.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VictoryHudRenderer {
    /**
     * Horizontal extent of the meter: it centers the layout in onRenderGui and sets the right ends
     * of several rails and the drawFrame outline.
     */
    private static final int METER_WIDTH = 142;
    /**
     * Used only by drawFrame, for the outline's bottom edge.
     */
    private static final int METER_HEIGHT = 14;
    /**
     * Number of marks in the war tally style and number of cells in drawSegments; the fill ratio
     * is scaled by it in both.
     */
    private static final int SEGMENT_COUNT = 10;
    /**
     * Besides sizing segment cells, it pulls in the right end of the emblem and stele rails, and
     * it scales segment fill height in drawSegments.
     */
    private static final int SEGMENT_WIDTH = 9;
    private static final int SEGMENT_GAP = 2;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private VictoryHudRenderer() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        // Post events arrive once for each overlay. Filtering on the hotbar overlay draws the
        // meter once per frame, after the hotbar.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        // There is no player before a world is loaded, so nothing is drawn then.
        if (player == null) {
            return;
        }

        ItemStack stack = player.m_21205_();
        // The meter appears only while the stack from player.m_21205_ passes the m_150930_ check
        // against the registered VICTORY item.
        if (!stack.m_150930_(MyMod.VICTORY.get())) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        // Centers the 142-pixel meter horizontally and places it 24 pixels below the vertical
        // middle. For example, a 427 by 240 scaled screen gives x = 142 and y = 144.
        int x = (screenWidth - METER_WIDTH) / 2;
        int y = screenHeight / 2 + 24;
        int halfPoints = VictoryResourceHelper.getHalfPoints(stack);
        // Maps half points onto a ratio where 200 half points give 1.0. For example, 150 gives
        // 0.75. The style methods scale this ratio into pixels or mark counts.
        float fillProgress = halfPoints / 200.0F;
        boolean charged = VictoryResourceHelper.isFull(stack);
        // Oscillates between 0 and 1 as player.f_19797_ advances. The argument grows by 0.18 per
        // unit, so one full cycle spans about 35 units. Callers multiply it by 0.25 to 0.55 before
        // blending, so a charged color only partly reaches its bright target.
        float pulse = 0.5F + 0.5F * (float) Math.sin((player.f_19797_ + 0.5F) * 0.18F);
        String instrument = VictoryAppearanceResolver.triumphalInstrument(stack);
        int gameTime = player.f_19797_;

        RenderSystem.enableBlend();
        // Any string other than the six named cases falls through to drawMilitaryEmblem.
        switch (instrument) {
            case "laurel" -> {
                drawLaurel(graphics, x, y, fillProgress, charged, pulse, gameTime);
            }
            case "royal_banner" -> {
                drawRoyalBanner(graphics, x, y, fillProgress, charged, pulse, gameTime);
            }
            case "holy_fire" -> {
                drawHolyFire(graphics, x, y, fillProgress, charged, pulse, gameTime);
            }
            case "war_tally" -> {
                drawWarTally(graphics, x, y, fillProgress, charged, pulse, gameTime);
            }
            case "victory_stele" -> {
                drawVictoryStele(graphics, x, y, fillProgress, charged, pulse, gameTime);
            }
            case "campaign_line" -> {
                drawCampaignLine(graphics, x, y, fillProgress, charged, pulse, gameTime);
            }
            default -> {
                drawMilitaryEmblem(graphics, x, y, fillProgress, charged, pulse, gameTime);
            }
        }
        // When charged, the label color drifts up to 35 percent toward the orange tone on each
        // pulse. Otherwise it stays a fixed pale gold.
        int textColor = charged ? blendColor(0xFFFFF3BF, 0xFFFFB52E, pulse * 0.35F) : 0xFFFFD98B;
        // The label sits 12 pixels above the meter's top at the screen's horizontal middle and
        // shows the helper's display value alongside the constant 100.
        graphics.m_280653_(
                minecraft.f_91062_,
                Component.m_237110_(
                        "hud.fantasyweapons.victory",
                        VictoryResourceHelper.getDisplayValue(stack),
                        100),
                screenWidth / 2,
                y - 12,
                textColor);
        // Pairs with the enableBlend above, so later HUD rendering does not inherit the blend
        // state.
        RenderSystem.disableBlend();
    }

    private static void drawMilitaryEmblem(
            GuiGraphics graphics,
            int x,
            int y,
            float fillProgress,
            boolean charged,
            float pulse,
            int gameTime) {
        // Draws a brass rail with a marker whose position tracks fill, five milestone diamonds,
        // and a crest on the left.
        drawBackplate(graphics, x + 4, y + 1, 134, 12, charged, pulse);

        int brass = charged ? blendColor(0xFFE0A73A, 0xFFFFE09A, pulse * 0.4F) : 0xFFC89235;
        int railLeft = x + 37;
        // The rail runs from x + 37 to x + 133, a span of 96 pixels, so a fill of 0.5 puts the
        // marker at railLeft + 48.
        int railRight = x + METER_WIDTH - SEGMENT_WIDTH;
        int marker = railLeft + Math.round((railRight - railLeft) * fillProgress);
        graphics.m_280509_(railLeft, y + 6, railRight, y + 9, 0xC0110E0B);
        graphics.m_280509_(railLeft, y + 6, marker, y + 9, charged ? 0xFFEAC067 : 0xFFB9782B);

        for (int i = 0; i < 5; i++) {
            // Spreads five diamonds over the rail, inset by 4 pixels at each end. With the
            // 96-pixel rail the offsets are 4, 26, 48, 70 and 92. At a fill of 0.5 the first three
            // count as reached and are drawn larger and in brass.
            int markerX = railLeft + (i * (railRight - railLeft - 8) / 4) + 4;
            boolean reached = markerX <= marker;
            drawDiamond(graphics, markerX, y + 7, reached ? 2 : 1, reached ? brass : 0xFF555435);
        }

        drawCommandCrest(graphics, x + 18, y + 7, brass, charged, pulse);
        drawGlint(graphics, marker, y + 7, charged ? 3 : 1, brass);
        // The highlight sweep repeats every 34 ticks. It covers only the filled part of the rail,
        // and drawMeterSweep skips it while that part is under 5 pixels.
        drawMeterSweep(graphics, railLeft, marker, y + 7, gameTime, brass, 34);
    }

    private static void drawWarTally(
            GuiGraphics graphics,
            int x,
            int y,
            float fillProgress,
            boolean charged,
            float pulse,
            int gameTime) {
        drawBackplate(graphics, x + 5, y + 1, 132, 12, charged, pulse);
        // Math.round rounds halves up, so a fill of 0.45 lights 5 marks. The min keeps the count
        // at or below SEGMENT_COUNT even if the ratio exceeds 1.
        int filled = Math.min(SEGMENT_COUNT, Math.round(fillProgress * SEGMENT_COUNT));
        int startX = x + 13;
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            // Marks sit 12 pixels apart starting at x + 13, so the tenth mark centers at x + 121.
            int centerX = startX + i * 12;
            int color = i < filled ? (charged ? blendColor(0xFFD69A30, 0xFFFFE4A0, pulse * 0.42F) : 0xFFC48B31) : 0xFF332A22;
            drawTallyMark(graphics, centerX, y + 7, color, i < filled, (i & 1) == 0);
            // Adds a divider just right of the fifth mark, splitting the tally into two groups of
            // five.
            if (i == 4) {
                graphics.m_280509_(centerX + 5, y + 3, centerX + 6, y + 12, 0xFF675039);
            }
            // Moves a glint one lit mark further every 3 ticks and wraps within the lit marks. The
            // Math.max guard avoids taking a modulus by zero when no mark is lit; the i < filled
            // check already suppresses the glint in that case.
            if (i < filled && Math.floorMod(gameTime / 3, Math.max(1, filled)) == i) {
                drawGlint(graphics, centerX, y + 4, 2, color);
            }
        }
    }

    private static void drawCampaignLine(
            GuiGraphics graphics,
            int x,
            int y,
            float fillProgress,
            boolean charged,
            float pulse,
            int gameTime) {
        drawBackplate(graphics, x + 5, y + 1, 132, 12, charged, pulse);
        int left = x + 12;
        int right = x + METER_WIDTH - 12;
        // The route runs from x + 12 to x + 130 (118 pixels). The marker advances along it in
        // proportion to fill.
        int marker = left + Math.round((right - left) * fillProgress);
        int brass = charged ? blendColor(0xFFE0A43B, 0xFFFFEAB0, pulse * 0.4F) : 0xFFC28B34;
        graphics.m_280509_(left, y + 7, right, y + 8, 0xFF30271F);
        graphics.m_280509_(left, y + 7, marker, y + 8, charged ? 0xFFFFE7A2 : 0xFFD6A04A);
        for (int i = 0; i < 7; i++) {
            // Places seven nodes at 0, 19, 39, 59, 78, 98 and 118 pixels from the left end, using
            // integer division of i * 118 by 6. A node counts as reached once the marker is at or
            // past it.
            int px = left + (i * (right - left) / 6);
            drawRouteNode(graphics, px, y + 7, px <= marker ? brass : 0xFF51463A, px <= marker);
        }
        drawRouteArrow(graphics, marker, y + 7, brass, charged, pulse);
        drawGlint(graphics, marker, y + 7, charged ? 3 : 1, brass);
        // Uses a 28-tick sweep, faster than the 34-tick sweep of the emblem style.
        drawMeterSweep(graphics, left, marker, y + 7, gameTime, brass, 28);
    }

    private static void drawLaurel(
            GuiGraphics graphics,
            int x,
            int y,
            float fillProgress,
            boolean charged,
            float pulse,
            int gameTime) {
        drawBackplate(graphics, x + 8, y + 1, 126, 12, charged, pulse);
        int leaf = charged ? blendColor(0xFFD9B85A, 0xFFFFEDAD, pulse * 0.45F) : 0xFFB99A48;
        // Centers on the meter. The progress bar below runs 30 pixels either side of center and
        // fills from its left end by 60 times the fill ratio.
        int center = x + METER_WIDTH / 2;
        graphics.m_280509_(center - 30, y + 7, center + 30, y + 8, 0xD0181511);
        graphics.m_280509_(center - 30, y + 7, center - 30 + Math.round(60 * fillProgress), y + 8, leaf);
        // Counts lit leaves out of twelve. Left leaf i lights when 2i < lit and right leaf i when
        // 2i + 1 < lit, so leaves light alternately left then right, moving outward. For example,
        // lit = 3 lights left 0, right 0 and left 1.
        int lit = Math.round(fillProgress * 12.0F);
        for (int i = 0; i < 6; i++) {
            int curve = 8 + i * 5;
            // Addition binds tighter than &, so this tests the parity of gameTime / 5 + i. The
            // droop flips every 5 ticks, and neighbouring leaf pairs sit out of phase, giving a
            // rippling motion.
            int droop = (gameTime / 5 + i & 1) == 0 ? 0 : 1;
            // Leaves step 5 pixels further from center and rise one pixel every two pairs. The
            // droop raises left leaves and lowers right ones.
            drawHudLeaf(graphics, center - curve, y + 7 - i / 2 - droop, i * 2 < lit ? leaf : 0xFF4B4232, false);
            drawHudLeaf(graphics, center + curve, y + 7 - i / 2 + droop, i * 2 + 1 < lit ? leaf : 0xFF4B4232, true);
        }
        drawDiamond(graphics, center, y + 7, 4, leaf);
        drawDiamond(graphics, center, y + 7, 2, 0xFF322219);
        if (charged) {
            drawGlint(graphics, center, y + 7, 3, leaf);
        }
    }

    private static void drawRoyalBanner(
            GuiGraphics graphics,
            int x,
            int y,
            float fillProgress,
            boolean charged,
            float pulse,
            int gameTime) {
        drawBackplate(graphics, x + 5, y + 1, 132, 12, charged, pulse);
        int poleX = x + 22;
        // The banner cloth grows to at most 103 pixels at full fill and starts 3 pixels right of
        // the pole.
        int clothWidth = Math.round(103 * fillProgress);
        int wine = charged ? blendColor(0xFFD79632, 0xFFFFE09A, pulse * 0.45F) : 0xFFBE7E2B;
        graphics.m_280509_(poleX, y - 1, poleX + 1, y + 15, 0xFFD0A39A);
        drawBannerCloth(graphics, poleX + 3, y + 2, clothWidth, wine, charged, pulse, gameTime);
        // The glint stays at least 3 pixels right of the pole, so it does not sit on the pole when
        // the cloth is empty.
        drawGlint(graphics, poleX + Math.max(3, clothWidth), y + 4, charged ? 2 : 1, wine);
    }

    private static void drawHolyFire(
            GuiGraphics graphics,
            int x,
            int y,
            float fillProgress,
            boolean charged,
            float pulse,
            int gameTime) {
        // Unlike the other styles, this one uses the full-width drawFrame instead of
        // drawBackplate.
        drawFrame(graphics, x, y, charged, pulse);
        drawEmblem(graphics, x + 17, y + 10, fillProgress, charged, pulse, gameTime);
        // Segments start at x + 34. Ten 9-pixel cells with 2-pixel gaps end exactly at x + 142,
        // the frame's right edge.
        drawSegments(graphics, x + 34, y + 6, fillProgress, charged, pulse, gameTime);
    }

    private static void drawVictoryStele(
            GuiGraphics graphics,
            int x,
            int y,
            float fillProgress,
            boolean charged,
            float pulse,
            int gameTime) {
        int gold = charged ? blendColor(0xFFD8A547, 0xFFFFEDAE, pulse * 0.5F) : 0xFFB98A3B;
        drawBackplate(graphics, x + 5, y + 1, 132, 12, charged, pulse);

        int steleX = x + 17;
        drawSteleIcon(graphics, steleX, y + 7, gold, charged, pulse);

        int runeLeft = x + 37;
        // Gives a rune track from x + 37 to x + 132, a span of 95 pixels.
        int runeRight = x + METER_WIDTH - SEGMENT_WIDTH - 1;
        int marker = runeLeft + Math.round((runeRight - runeLeft) * fillProgress);
        graphics.m_280509_(runeLeft, y + 7, runeRight, y + 8, 0xFF3A3028);
        graphics.m_280509_(runeLeft, y + 7, marker, y + 8, gold);

        for (int i = 0; i < 7; i++) {
            // Runes sit at offsets 4 + i * 87 / 6 from runeLeft: 4, 18, 33, 47, 62, 76 and 91.
            int runeX = runeLeft + 4 + (i * (runeRight - runeLeft - 8) / 6);
            // While charged, a spark moves to the next rune every 4 ticks and cycles through all
            // seven. The spark color overrides both the reached and the unreached color.
            boolean spark = charged && Math.floorMod(gameTime / 4, 7) == i;
            int color = spark ? 0xFFFFF1B5 : runeX <= marker ? gold : 0xFF4A4037;
            // Passing i & 1 alternates the direction of each active rune's branches.
            drawSteleRune(graphics, runeX, y + 7, color, runeX <= marker, i & 1);
        }

        if (charged) {
            drawGlint(graphics, marker, y + 7, 3, gold);
        }
    }

    private static void drawCommandCrest(GuiGraphics graphics, int centerX, int centerY, int color, boolean charged, float pulse) {
        graphics.m_280509_(centerX - 7, centerY - 6, centerX + 8, centerY + 7, 0xA8100D0A);
        graphics.m_280509_(centerX - 1, centerY - 6, centerX + 2, centerY + 7, color);
        graphics.m_280509_(centerX - 6, centerY - 1, centerX + 7, centerY + 2, color);
        // The lower bar pulses toward a pale gold only while charged. Otherwise it is a fixed
        // darker brown.
        graphics.m_280509_(centerX - 4, centerY + 3, centerX + 5, centerY + 5, charged ? blendColor(color, 0xFFFFF0B3, pulse * 0.45F) : 0xFF8A5D27);
        // The dark radius-4 diamond goes down before the radius-2 diamond in the crest color, so a
        // dark ring outlines the inner gem.
        drawDiamond(graphics, centerX, centerY, 4, 0xFF24170F);
        drawDiamond(graphics, centerX, centerY, 2, color);
        if (charged) {
            drawGlint(graphics, centerX, centerY - 5, 1, color);
        }
    }

    private static void drawTallyMark(GuiGraphics graphics, int centerX, int centerY, int color, boolean filled, boolean slashChevron) {
        graphics.m_280509_(centerX - 4, centerY - 4, centerX + 5, centerY + 5, 0xB00D0B09);
        graphics.m_280509_(centerX - 3, centerY - 3, centerX + 4, centerY - 2, 0xFF59483A);
        // Unlit marks show only a short vertical stub in the dim color and skip the slash and
        // base.
        if (!filled) {
            graphics.m_280509_(centerX - 1, centerY - 1, centerX + 1, centerY + 3, color);
            return;
        }
        for (int i = 0; i < 4; i++) {
            int px = centerX - 3 + i;
            // Four 2-pixel steps form a diagonal. With slashChevron the y value decreases as x
            // increases, so the stroke rises to the right; otherwise it falls to the right.
            int py = slashChevron ? centerY + 2 - i : centerY - 1 + i;
            graphics.m_280509_(px, py, px + 2, py + 1, color);
        }
        graphics.m_280509_(centerX - 2, centerY + 2, centerX + 3, centerY + 3, 0xFF5D3B1D);
    }

    private static void drawRouteNode(GuiGraphics graphics, int centerX, int centerY, int color, boolean reached) {
        // Reached nodes grow from radius 2 to 3 and get a dark 3 by 3 core, so they read as hollow
        // rings.
        int size = reached ? 3 : 2;
        drawDiamond(graphics, centerX, centerY, size, color);
        if (reached) {
            graphics.m_280509_(centerX - 1, centerY - 1, centerX + 2, centerY + 2, 0xFF2A1A11);
        }
    }

    private static void drawRouteArrow(GuiGraphics graphics, int centerX, int centerY, int color, boolean charged, float pulse) {
        // Math.round(pulse) is 0 or 1, so when charged the arrow's wings flick between 2 and 3
        // pixels from center.
        int wing = charged ? 2 + Math.round(pulse) : 2;
        drawDiamond(graphics, centerX, centerY, 4, color);
        graphics.m_280509_(centerX + 2, centerY - wing, centerX + 4, centerY - wing + 1, color);
        graphics.m_280509_(centerX + 2, centerY + wing - 1, centerX + 4, centerY + wing, color);
        graphics.m_280509_(centerX + 4, centerY - 1, centerX + 7, centerY + 1, color);
    }

    private static void drawHudLeaf(GuiGraphics graphics, int centerX, int centerY, int color, boolean mirrored) {
        graphics.m_280509_(centerX - 1, centerY - 3, centerX + 2, centerY + 3, color);
        // mirrored swaps which side of the stem each lobe extends to, so the left and right leaves
        // of the laurel face outward.
        graphics.m_280509_(mirrored ? centerX + 1 : centerX - 3, centerY - 1, mirrored ? centerX + 4 : centerX, centerY + 1, color);
        graphics.m_280509_(mirrored ? centerX + 2 : centerX - 3, centerY - 2, mirrored ? centerX + 4 : centerX - 1, centerY - 1, color);
        graphics.m_280509_(mirrored ? centerX + 1 : centerX - 2, centerY + 2, mirrored ? centerX + 3 : centerX - 1, centerY + 3, color);
    }

    private static void drawBannerCloth(GuiGraphics graphics, int x, int y, int clothWidth, int color, boolean charged, float pulse, int gameTime) {
        // The cloth is never narrower than 2 pixels, so an empty meter still shows a sliver.
        int width = Math.max(2, clothWidth);
        int right = x + width;
        graphics.m_280509_(x, y, right, y + 10, 0xD02D1B13);
        // Stripes step every 7 pixels. Each stripe's vertical offset flips with its index and
        // every 5 ticks, and stripeEnd clips the last stripe to the cloth edge. For example, a
        // width of 20 gives stripes starting at 0, 7 and 14, the last ending at 20.
        for (int i = 0; i < width; i += 7) {
            int flutter = Math.floorMod(i / 7 + gameTime / 5, 2);
            int stripeEnd = Math.min(right, x + i + 7);
            graphics.m_280509_(x + i, y + 2 + flutter, stripeEnd, y + 4 + flutter, color);
            graphics.m_280509_(x + i, y + 7 - flutter, stripeEnd, y + 9 - flutter, 0xFF7F4C25);
        }
        // Tests the raw clothWidth, not the clamped width. The end notch and emblem appear only
        // once the cloth is wider than 10 pixels.
        if (clothWidth > 10) {
            graphics.m_280509_(right - 5, y + 3, right + 1, y + 6, color);
            graphics.m_280509_(right - 5, y + 6, right - 1, y + 9, color);
            graphics.m_280509_(x + 8, y + 4, x + 14, y + 7, charged ? 0xFFFFE2A0 : 0xFFD09B49);
        }
        if (charged) {
            graphics.m_280509_(x + 2, y - 1, right - 2, y, blendColor(color, 0xFFFFF0AF, pulse * 0.35F));
        }
    }

    private static void drawMeterSweep(GuiGraphics graphics, int left, int right, int y, int gameTime, int color, int ticks) {
        int available = right - left;
        // Below 5 pixels there is no room for the 4-pixel highlight, so nothing is drawn.
        if (available < 5) {
            return;
        }
        // Highlight travels from left to right once every `ticks` ticks.
        float progress = (float) Math.floorMod(gameTime, ticks) / ticks;
        int sweep = left + Math.round(available * progress);
        // The highlight's x span is clamped to the filled span. The color's alpha is replaced with
        // 0x62, so the highlight is translucent whatever alpha the caller passed.
        graphics.m_280509_(Math.max(left, sweep - 2), y - 2, Math.min(right + 1, sweep + 2), y + 3, color & 0x00FFFFFF | 0x62000000);
    }

    private static void drawSteleIcon(GuiGraphics graphics, int centerX, int centerY, int color, boolean charged, float pulse) {
        graphics.m_280509_(centerX - 4, centerY - 6, centerX + 5, centerY - 5, 0xFF2A2018);
        graphics.m_280509_(centerX - 6, centerY - 5, centerX + 7, centerY - 3, color);
        graphics.m_280509_(centerX - 4, centerY - 3, centerX + 5, centerY + 5, 0xFF2A2018);
        graphics.m_280509_(centerX - 5, centerY + 5, centerX + 6, centerY + 7, color);
        graphics.m_280509_(centerX - 2, centerY - 2, centerX + 3, centerY + 4, charged ? blendColor(color, 0xFFFFF0B4, pulse * 0.42F) : 0xFF8A642A);
        graphics.m_280509_(centerX, centerY - 1, centerX + 1, centerY + 3, 0xFF322015);
        if (charged) {
            drawGlint(graphics, centerX, centerY - 6, 1, color);
        }
    }

    private static void drawSteleRune(GuiGraphics graphics, int centerX, int centerY, int color, boolean active, int offset) {
        graphics.m_280509_(centerX, centerY - 4, centerX + 1, centerY + 5, color);
        if (active) {
            // Only the low bit of offset matters. Even and odd runes mirror their two branches,
            // and inactive runes keep just the stem.
            if ((offset & 1) == 0) {
                graphics.m_280509_(centerX - 2, centerY - 2, centerX + 1, centerY - 1, color);
                graphics.m_280509_(centerX, centerY + 1, centerX + 3, centerY + 2, color);
            } else {
                graphics.m_280509_(centerX, centerY - 2, centerX + 3, centerY - 1, color);
                graphics.m_280509_(centerX - 2, centerY + 1, centerX + 1, centerY + 2, color);
            }
        }
    }

    private static void drawFrame(GuiGraphics graphics, int x, int y, boolean charged, float pulse) {
        int right = x + METER_WIDTH;
        int bottom = y + METER_HEIGHT;
        int outer = charged ? blendColor(0xFF8F4C17, 0xFFFFD96A, pulse * 0.45F) : 0xFF70401E;
        graphics.m_280509_(x - 2, y - 1, right + 2, bottom + 1, 0x66120B0B);
        // The outer fill keeps the RGB of the possibly pulsing border color but forces its alpha
        // to 0xA0.
        graphics.m_280509_(x, y, right, bottom, outer & 0x00FFFFFF | 0xA0000000);
        graphics.m_280509_(x + 1, y + 1, right - 1, bottom - 1, 0x78271411);
        int brightTrim = charged ? blendColor(0xFFE7A832, 0xFFFFF0A4, pulse * 0.38F) : 0xFFB8782E;
        graphics.m_280509_(x + 4, y - 1, right - 4, y, brightTrim);
        graphics.m_280509_(x + 4, bottom, right - 4, bottom + 1, 0x9A6F3C1B);
        graphics.m_280509_(x - 1, y + 3, x, bottom - 3, brightTrim);
        graphics.m_280509_(right, y + 3, right + 1, bottom - 3, brightTrim);
        graphics.m_280509_(x + 1, y + 1, x + 3, y + 2, 0x995C321B);
        graphics.m_280509_(right - 3, y + 1, right - 1, y + 2, 0x995C321B);
        graphics.m_280509_(x + 1, bottom - 2, x + 3, bottom - 1, 0x995C321B);
        graphics.m_280509_(right - 3, bottom - 2, right - 1, bottom - 1, 0x995C321B);
        if (charged) {
            // Only while charged, an extra call with m_280637_ covers the frame bounds plus the
            // 2-pixel margin, in a color blended toward pale gold by pulse.
            graphics.m_280637_(x - 2, y - 1, METER_WIDTH + 4, METER_HEIGHT + 2, blendColor(0xB0B76B1B, 0xFFFFF1A8, pulse * 0.55F));
        }
    }

    private static void drawSegments(GuiGraphics graphics, int x, int y, float fillProgress, boolean charged, float pulse, int gameTime) {
        // Scales fill to segment units. For example, a fill of 0.37 gives 3.7: segments 0 to 2 are
        // full, segment 3 is 70 percent filled, and the rest are empty.
        float progress = fillProgress * SEGMENT_COUNT;
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            int left = x + i * (SEGMENT_WIDTH + SEGMENT_GAP);
            int right = left + SEGMENT_WIDTH;
            float segmentFill = Math.max(0.0F, Math.min(1.0F, progress - i));

            graphics.m_280509_(left, y + 2, right, y + 9, 0x723B1D18);
            graphics.m_280509_(left, y + 9, right, y + 10, 0x6222110F);
            // Empty segments keep only their dark well and base line.
            if (segmentFill <= 0.0F) {
                continue;
            }

            // Fill height is scaled by SEGMENT_WIDTH (9) and never drops below 2. A 0.7 fill gives
            // Math.round(6.3) = 6 pixels, measured up from y + 10.
            int visibleHeight = Math.max(2, Math.round((SEGMENT_WIDTH) * segmentFill));
            int bottom = y + 10;
            int top = bottom - visibleHeight;
            int color = charged ? blendColor(0xFFFFB52A, 0xFFFFF0A0, pulse * 0.25F) : 0xFFE08A21;
            int highlight = charged ? 0xFFFFF4B2 : 0xFFFFC95B;
            graphics.m_280024_(left + 1, top, right - 1, bottom, highlight, color);
            // The cap turns to the highlight color once a segment is at least 82 percent full.
            // Otherwise it is a darker ember tone.
            graphics.m_280509_(left + 2, top - 1, right - 2, top + 1, segmentFill >= 0.82F ? highlight : 0xFF9A4B19);

            // Offsetting the phase by 3 ticks per segment keeps neighbouring flames from
            // flickering in step.
            float flicker = 0.5F + 0.5F * (float) Math.sin((gameTime + i * 3) * 0.26F);
            // Nearly empty segments get no flame. Above 18 percent, the flame rises 1 to 3 pixels
            // with flicker.
            if (segmentFill > 0.18F) {
                int flameHeight = 1 + Math.round(flicker * 2.0F);
                graphics.m_280509_(left + 3, top - flameHeight, right - 3, top + 1, charged ? blendColor(0xFFEFA02B, 0xFFFFF4C4, flicker * 0.45F) : 0xFFB9581A);
            }
        }
    }

    private static void drawEmblem(GuiGraphics graphics, int centerX, int centerY, float fillProgress, boolean charged, float pulse, int gameTime) {
        int highlight = charged ? blendColor(0xFFE7A832, 0xFFFFF0A4, pulse * 0.5F) : 0xFFB8782E;
        int shadow = charged ? 0xFF9D5416 : 0xFF6A3518;
        graphics.m_280509_(centerX - 8, centerY - 7, centerX + 8, centerY + 7, 0x8A1C100E);
        graphics.m_280637_(centerX - 8, centerY - 7, 16, 14, highlight);
        graphics.m_280509_(centerX - 5, centerY - 6, centerX + 5, centerY + 6, shadow);

        int baseY = centerY + 5;
        // The flame grows from 2 pixels when empty to 9 when full. The extra tongues below appear
        // once height exceeds 4, which takes a fill of about 0.36 or more.
        int height = 2 + Math.round(fillProgress * 7.0F);
        float flicker = 0.5F + 0.5F * (float) Math.sin((gameTime + 1.0F) * 0.24F);
        int top = baseY - height;
        graphics.m_280509_(centerX - 3, top + 2, centerX + 4, baseY, charged ? 0xFFFFB52A : 0xFFD9771D);
        graphics.m_280509_(centerX - 1, top, centerX + 2, baseY - 2, charged ? blendColor(0xFFFFC43D, 0xFFFFF1A5, flicker * 0.4F) : 0xFFE89428);
        if (height > 4) {
            graphics.m_280509_(centerX + 2, top + 2, centerX + 4, top + 5, 0xFFFFD15C);
            graphics.m_280509_(centerX - 4, top + 4, centerX - 2, top + 7, 0xFFC65D18);
        }
        graphics.m_280509_(centerX, baseY - 5, centerX + 1, baseY - 2, 0xFFFFF4C4);

        if (charged) {
            // Rays extend by 1 or 2 pixels as Math.round(pulse) switches between 0 and 1.
            int ray = 1 + Math.round(pulse);
            graphics.m_280509_(centerX, centerY - 9 - ray, centerX + 1, centerY - 7, highlight);
            graphics.m_280509_(centerX - 10 - ray, centerY, centerX - 8, centerY + 1, highlight);
            graphics.m_280509_(centerX + 8, centerY, centerX + 10 + ray, centerY + 1, highlight);
        }
    }

    private static void drawBackplate(GuiGraphics graphics, int x, int y, int width, int height, boolean charged, float pulse) {
        // The translucent black shadow extends 2 pixels past each side and sits 1 pixel lower than
        // the plate.
        graphics.m_280509_(x - 2, y + 1, x + width + 2, y + height + 2, 0x50000000);
        graphics.m_280509_(x, y, x + width, y + height, 0xB8171410);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xA0221C16);
        int trim = charged ? blendColor(0xFF8F642E, 0xFFFFD77B, pulse * 0.42F) : 0xFF5B4935;
        // Top trim and side trims share the pulsing trim color. The bottom trim stays a fixed dark
        // brown.
        graphics.m_280509_(x + 4, y, x + width - 4, y + 1, trim);
        graphics.m_280509_(x + 4, y + height - 1, x + width - 4, y + height, 0xFF463727);
        graphics.m_280509_(x, y + 3, x + 1, y + height - 3, trim);
        graphics.m_280509_(x + width - 1, y + 3, x + width, y + height - 3, trim);
    }

    private static void drawDiamond(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            // Row dy gets half-width radius - |dy| and spans 2 * width + 1 columns. Radius 2 gives
            // rows of 1, 3, 5, 3 and 1 pixels.
            int width = radius - Math.abs(dy);
            graphics.m_280509_(centerX - width, centerY + dy, centerX + width + 1, centerY + dy + 1, color);
        }
    }

    private static void drawGlint(GuiGraphics graphics, int centerX, int centerY, int size, int color) {
        // Keeps the caller's RGB but forces alpha 0xAA, so glints are translucent even over an
        // opaque brass color.
        int glint = color & 0x00FFFFFF | 0xAA000000;
        // The horizontal arm reaches size + 2 pixels to each side. Size 1 gives a span from
        // centerX - 3 to centerX + 4.
        graphics.m_280509_(centerX - size - 2, centerY, centerX + size + 3, centerY + 1, glint);
        graphics.m_280509_(centerX, centerY - size - 2, centerX + 1, centerY + size + 3, glint);
        // Sizes 2 and up add a bright 3 by 3 core.
        if (size >= 2) {
            graphics.m_280509_(centerX - 1, centerY - 1, centerX + 2, centerY + 2, 0xFFFFF2C0);
        }
    }

    private static int blendColor(int fromColor, int toColor, float amount) {
        // Clamping keeps extreme amounts from pushing a channel outside 0 to 255.
        float clamped = Math.max(0.0F, Math.min(1.0F, amount));
        // The result keeps fromColor's alpha. toColor's alpha is ignored.
        int alpha = (fromColor >>> 24) & 0xFF;
        int red = lerpChannel((fromColor >>> 16) & 0xFF, (toColor >>> 16) & 0xFF, clamped);
        int green = lerpChannel((fromColor >>> 8) & 0xFF, (toColor >>> 8) & 0xFF, clamped);
        int blue = lerpChannel(fromColor & 0xFF, toColor & 0xFF, clamped);
        // For example, blending 0xFF000000 toward 0xFFFFFFFF by 0.5 rounds each channel 127.5 up
        // to 128, giving 0xFF808080.
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private static int lerpChannel(int fromChannel, int toChannel, float amount) {
        return Math.round(fromChannel + (toChannel - fromChannel) * amount);
    }
}
