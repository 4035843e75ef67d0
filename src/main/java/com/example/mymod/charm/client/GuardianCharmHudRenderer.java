/*
 * Draws a guardian charm HUD plate just above the bottom-left of the screen, after the hotbar
 * overlay. When the player is bound, it shows the star, the suppression gems, an optional shield
 * bar, timed rings and a small cooldown plate if the bound charm is cooling. Otherwise it shows
 * the cooling charm with the fraction of a day left. The static fields remember last frame's
 * count, shield and starveil state, so changes between frames start short flashes timed in player
 * ticks. Logout clears this state through resetClientState, and resetObservation clears part of it
 * whenever nothing is drawn.
 */
package com.example.mymod.charm.client;

import com.example.mymod.charm.GuardianCharm;
import com.example.mymod.charm.GuardianCharmHandler;
import com.example.mymod.charm.GuardianCharmIdentity;
import com.example.mymod.charm.GuardianCharmRules;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuardianCharmHudRenderer {
    /**
     * Colours are ARGB ints with full alpha, passed straight to GuiGraphics fills.
     */
    private static final int STAR = 0xFFA7E7EC;
    private static final int GOLD = 0xFFE1C77A;
    private static final int GOLD_BRIGHT = 0xFFFFEEB0;
    private static final int EMPTY = 0xFF3D4D59;

    /**
     * Both the UUID and the entity instance are tracked, so a respawn with the same UUID but a new
     * Player object still counts as a new observation.
     */
    private static UUID observedPlayerId;
    private static Player observedEntity;
    private static int previousCount;
    /**
     * Each *Until field is a player.tickCount deadline; 0 means no flash, since tickCount < 0
     * never holds.
     */
    private static int fifthFlashUntil;
    private static int resurgenceFlashUntil;
    private static float previousShield;
    private static int shieldGainFlashUntil;
    private static int shieldHitFlashUntil;
    private static boolean previousStarveil;
    private static int starveilBreakFlashUntil;

    private GuardianCharmHudRenderer() {
    }

    /**
     * Setting observedPlayerId here stops resetObservation from clearing the flash on the next
     * unbound frame; 26 ticks matches the /26F divisor in renderCooldown.
     */
    public static void triggerResurgence() {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        observedPlayerId = player.getUUID();
        resurgenceFlashUntil = player.tickCount + 26;
    }

    static void resetClientState() {
        observedPlayerId = null;
        observedEntity = null;
        previousCount = 0;
        fifthFlashUntil = 0;
        resurgenceFlashUntil = 0;
        previousShield = 0F;
        shieldGainFlashUntil = 0;
        shieldHitFlashUntil = 0;
        previousStarveil = false;
        starveilBreakFlashUntil = 0;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) { resetClientState(); }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // Runs once per frame, right after the hotbar overlay, so the plate draws over it.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null || minecraft.options.hideGui) return;

        boolean bound = GuardianCharmHandler.isActive(player);
        ItemStack charm = bound ? GuardianCharmHandler.getActiveBoundCharm(player)
                : findCoolingCharm(player);
        // A charm whose cooldown has already run out is not shown as cooling.
        if (cooldownUntil(charm) <= player.level().getGameTime()) charm = ItemStack.EMPTY;
        // A bound player always gets the active plate, even with no cooling charm.
        if (!bound && charm.isEmpty()) {
            resetObservation(player);
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int left = 12;
        int top = minecraft.getWindow().getGuiScaledHeight() - 52;
        RenderSystem.enableBlend();
        if (bound) {
            // The cooldown plate sits 5 px to the right of whatever width the active plate used.
            int width = renderActive(graphics, player, left, top);
            if (!charm.isEmpty()) renderActiveCooldown(graphics, player, charm, left + width + 5, top);
        } else {
            renderCooldown(graphics, player, charm, left, top);
        }
        RenderSystem.disableBlend();
    }

    /**
     * Returns the backplate width so the caller can place the cooldown plate beside it.
     */
    private static int renderActive(GuiGraphics g, Player player, int left, int top) {
        int count = GuardianCharmHandler.getSuppressionCount(player);
        int threshold = GuardianCharmHandler.getSuppressionThreshold(player);
        boolean infiniteSuppression = GuardianCharmHandler.isSuppressionEnabled(player);
        float shield = GuardianCharmHandler.getStarwardShield(player);
        // && binds tighter than ||, so the shield row shows when shield is positive, or when
        // attunement 1 and the guardian effect are both on.
        boolean shieldActive = shield > 0F
                || GuardianCharm.hasAttunement(player, 1)
                && GuardianCharmHandler.isGuardianEffectEnabled(player);
        boolean constellationActive = GuardianCharmHandler.isSixthAttunementActive(player);
        boolean starveilActive = GuardianCharmHandler.isStarveilActive(player);
        // updateFifthFlash must run first: on a new entity it records the current shield and
        // starveil state, so the next two updates see no change and start no flash.
        updateFifthFlash(player, count, threshold);
        updateShieldFlash(player, shield);
        updateStarveilFlash(player, starveilActive);
        boolean flash = player.tickCount < fifthFlashUntil;
        // Pulse swings 0..1 at 0.45 rad per tick, about a 14-tick period, so the 14-tick fifth
        // flash spans roughly one pulse.
        float pulse = 0.5F + 0.5F * (float) Math.sin((player.tickCount + 0.5F) * 0.45F);
        // Width is 100 with a shield, 76 with only suppression gems, and 25 for the bare star.
        int backgroundWidth = shieldActive ? 100 : infiniteSuppression ? 76 : 25;
        int backgroundHeight = shieldActive ? 29 : 22;
        drawBackplate(g, left, top, backgroundWidth, backgroundHeight, flash);
        // The ring counts down over 400 ticks; drawTimedRing clamps the fraction, so a negative
        // remaining shows an empty ring.
        if (constellationActive) drawTimedRing(g, left + 12, top + 11,
                GuardianCharmHandler.getSixthAttunementUntil(player) - player.level().getGameTime(),
                400, STAR);
        // After starveil ends, fragments fly out from the star for 9 ticks.
        if (starveilActive) drawDiamondOutline(g, left + 12, top + 11, 9, GOLD_BRIGHT);
        else if (player.tickCount < starveilBreakFlashUntil) drawStarveilFragments(g, left + 12,
                top + 11, starveilBreakFlashUntil - player.tickCount);
        int starColor = flash ? blend(STAR, GOLD_BRIGHT, pulse) : STAR;
        drawStar(g, left + 12, top + 11, starColor, flash ? 1 : 0);

        if (infiniteSuppression) {
            g.fill(left + 24, top + 10, left + 25 + threshold * 9, top + 11, 0x553F5662);
        }
        // Gems are 9 px apart from left+29; with threshold 5 the last sits at left+65, inside the
        // track drawn to left+70.
        for (int i = 0; infiniteSuppression && i < threshold; i++) {
            int x = left + 29 + i * 9;
            boolean filled = i < count;
            int gemColor = filled ? GOLD : EMPTY;
            if (flash) gemColor = blend(GOLD, GOLD_BRIGHT, pulse);
            else if (count == threshold - 1 && i == threshold - 1) gemColor = blend(EMPTY, GOLD_BRIGHT, pulse * 0.75F);
            drawDiamond(g, x, top + 10, filled || flash ? 3 : 2, gemColor);
            // The dark 1-px core makes an unfilled gem look hollow.
            if (!filled && !flash) drawDiamond(g, x, top + 10, 1, 0xFF101821);
        }
        if (flash) {
            int halo = 0x99FFEEB0;
            g.fill(left + 5, top + 2, left + 71, top + 3, halo);
        }
        if (shieldActive) renderShield(g, player, left, top, shield);
        return backgroundWidth;
    }

    private static void renderActiveCooldown(GuiGraphics g, Player player, ItemStack charm,
                                             int left, int top) {
        long until = GuardianCharmIdentity.getCooldownUntil(charm);
        long remaining = GuardianCharmRules.remainingCooldown(player.level().getGameTime(), until);
        // Ratio is the elapsed share of a 24000-tick day; 12000 remaining gives 0.5, and anything
        // over 24000 clamps to 0.
        float ratio = 1F - Math.min(1F, remaining / 24000F);
        drawBackplate(g, left, top, 23, 22, false);
        drawCooldownRing(g, left + 11, top + 11, ratio);
        drawStar(g, left + 11, top + 11, 0xFF657782, 0);
    }

    private static void renderCooldown(GuiGraphics g, Player player, ItemStack charm,
                                       int left, int top) {
        long now = player.level().getGameTime();
        long until = GuardianCharmIdentity.getCooldownUntil(charm);
        long remaining = GuardianCharmRules.remainingCooldown(now, until);
        float ratio = 1F - Math.min(1F, remaining / 24000F);
        boolean resurgence = player.tickCount < resurgenceFlashUntil;
        // Progress runs 0 to 1 over the 26-tick flash; 13 ticks left gives 0.5.
        float breakProgress = resurgence ? 1F - (resurgenceFlashUntil - player.tickCount) / 26F : 1F;
        drawBackplate(g, left, top, 74, 22, resurgence);
        drawCooldownRing(g, left + 12, top + 11, ratio);
        // The star fades from GOLD_BRIGHT to grey along a smoothstep curve, and keeps its longer
        // rays until progress 0.38.
        int starColor = resurgence ? blend(GOLD_BRIGHT, 0xFF657782, smooth(breakProgress)) : 0xFF657782;
        drawStar(g, left + 12, top + 11, starColor, resurgence && breakProgress < 0.38F ? 2 : 0);
        if (resurgence) drawCrackedStar(g, left + 12, top + 11, breakProgress);
        // Remaining days with two decimals, for example 18000 ticks gives "0.75".
        String numeric = String.format(Locale.ROOT, "%.2f", remaining / 24000D);
        g.drawString(Minecraft.getInstance().font, numeric, left + 26, top + 7,
                0xFFA8B3BD, false);
        g.drawString(Minecraft.getInstance().font,
                Component.translatable("hud.fantasyweapons.guardian_charm.day_suffix"),
                left + 52, top + 7, 0xFF657782, false);
    }

    private static void updateFifthFlash(Player player, int count, int threshold) {
        // The first frame for a new or different player entity only records the current values,
        // so joining, respawning or switching players never starts a flash.
        if (!player.getUUID().equals(observedPlayerId) || player != observedEntity) {
            observedPlayerId = player.getUUID();
            observedEntity = player;
            previousCount = count;
            previousShield = GuardianCharmHandler.getStarwardShield(player);
            previousStarveil = GuardianCharmHandler.isStarveilActive(player);
            fifthFlashUntil = 0;
            shieldGainFlashUntil = 0;
            shieldHitFlashUntil = 0;
            starveilBreakFlashUntil = 0;
            return;
        }
        // The count wrapping from threshold-1 to 0 marks a full cycle; with threshold 5, going 4
        // to 0 flashes for 14 ticks.
        if (previousCount == threshold - 1 && count == 0) fifthFlashUntil = player.tickCount + 14;
        previousCount = count;
    }

    private static void updateShieldFlash(Player player, float shield) {
        // The 0.001 tolerance ignores float jitter; only one of the two flashes can start in a
        // frame.
        if (shield > previousShield + 0.001F) shieldGainFlashUntil = player.tickCount + 14;
        else if (shield < previousShield - 0.001F) shieldHitFlashUntil = player.tickCount + 10;
        previousShield = shield;
    }

    private static void updateStarveilFlash(Player player, boolean active) {
        // Only a true-to-false change starts the break flash.
        if (previousStarveil && !active) starveilBreakFlashUntil = player.tickCount + 9;
        previousStarveil = active;
    }

    private static void renderShield(GuiGraphics g, Player player, int left, int top, float shield) {
        boolean gaining = player.tickCount < shieldGainFlashUntil;
        boolean damaged = player.tickCount < shieldHitFlashUntil;
        float pulse = 0.5F + 0.5F * (float) Math.sin((player.tickCount + 0.5F) * 0.72F);
        int border = gaining ? blend(STAR, GOLD_BRIGHT, pulse)
                : damaged ? blend(STAR, 0xFFFFFFFF, pulse) : 0xFF527B8A;
        int fill = gaining ? blend(STAR, GOLD_BRIGHT, pulse)
                : damaged ? 0xFFF8F1D0 : STAR;
        int barLeft = left + 24;
        int barTop = top + 19;
        int barWidth = 45;
        g.fill(barLeft, barTop, barLeft + barWidth, barTop + 4, 0xAA101A23);
        g.renderOutline(barLeft, barTop, barWidth, 4, border);
        // The bar is 45 px with a 43-px interior; shield 5 of max 10 fills round(21.5) = 22 px.
        float maxShield = GuardianCharmHandler.isSixthAttunementActive(player) ? 20F : 10F;
        int fillWidth = Math.round((barWidth - 2) * Math.max(0F, Math.min(1F, shield / maxShield)));
        if (fillWidth > 0) g.fill(barLeft + 1, barTop + 1, barLeft + 1 + fillWidth, barTop + 3, fill);
        drawDiamond(g, left + 12, top + 21, shield > 0F ? 3 : 2,
                shield > 0F ? fill : EMPTY);
        // Values within 0.01 of a whole number print as integers (4.996 prints "5"); others get
        // one decimal, as in "4.5".
        String value = Math.abs(shield - Math.round(shield)) < 0.01F
                ? Integer.toString(Math.round(shield))
                : String.format(Locale.ROOT, "%.1f", shield);
        g.drawString(Minecraft.getInstance().font, value, left + 75, top + 17, fill, false);
    }

    /**
     * Keeps observedPlayerId and the resurgence flash for the same player, so a flash started by
     * triggerResurgence still plays on the cooldown plate. previousShield is zeroed, so binding
     * again with a positive shield starts a gain flash.
     */
    private static void resetObservation(Player player) {
        if (!player.getUUID().equals(observedPlayerId)) {
            observedPlayerId = player.getUUID();
            resurgenceFlashUntil = 0;
        }
        previousCount = 0;
        previousShield = 0F;
        fifthFlashUntil = 0;
        shieldGainFlashUntil = 0;
        shieldHitFlashUntil = 0;
        // False here means rebinding with starveil already active starts no break flash.
        previousStarveil = false;
        starveilBreakFlashUntil = 0;
    }

    /**
     * Scans the main and offhand lists only and returns the stack whose cooldown ends latest.
     * bestUntil starts at the current game time, so only cooldowns ending strictly in the future
     * qualify. On ties the first stack found wins, and main inventory is checked before offhand.
     */
    private static ItemStack findCoolingCharm(Player player) {
        ItemStack best = ItemStack.EMPTY;
        long bestUntil = player.level().getGameTime();
        for (ItemStack stack : player.getInventory().items) {
            long until = cooldownUntil(stack);
            if (until > bestUntil) {
                bestUntil = until;
                best = stack;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            long until = cooldownUntil(stack);
            if (until > bestUntil) {
                bestUntil = until;
                best = stack;
            }
        }
        return best;
    }

    /**
     * Non-charm stacks, including ItemStack.EMPTY, give 0, which is never later than the game
     * time, so they are never chosen or shown as cooling.
     */
    private static long cooldownUntil(ItemStack stack) {
        return stack.getItem() instanceof GuardianCharm
                ? GuardianCharmIdentity.getCooldownUntil(stack) : 0L;
    }

    private static void drawBackplate(GuiGraphics g, int left, int top, int width, int height,
                                      boolean danger) {
        // A translucent drop shadow offset by 2,3 sits behind the plate; danger swaps in a lighter
        // gradient top and a gold outline.
        g.fill(left + 2, top + 3, left + width + 2, top + height + 3, 0x55000000);
        g.fillGradient(left, top, left + width, top + height,
                danger ? 0xCC29333B : 0xC9141C26, 0xC90A1018);
        g.renderOutline(left, top, width, height, danger ? GOLD_BRIGHT : 0x88475866);
    }

    /**
     * A radius-4 diamond with a dark radius-2 core, plus four 1-px rays from 4 to 7 px out, each
     * stretched outward by radiantPoints.
     */
    private static void drawStar(GuiGraphics g, int cx, int cy, int color, int radiantPoints) {
        drawDiamond(g, cx, cy, 4, color);
        drawDiamond(g, cx, cy, 2, 0xFF111923);
        g.fill(cx, cy - 7 - radiantPoints, cx + 1, cy - 4, color);
        g.fill(cx, cy + 5, cx + 1, cy + 8 + radiantPoints, color);
        g.fill(cx - 7 - radiantPoints, cy, cx - 4, cy + 1, color);
        g.fill(cx + 5, cy, cx + 8 + radiantPoints, cy + 1, color);
    }

    private static void drawCooldownRing(GuiGraphics g, int cx, int cy, float ratio) {
        // The points go clockwise from the top, so ratio 0.5 lights the first 6, covering the
        // right half.
        int lit = Math.round(ratio * 12F);
        int[][] points = {
                {0, -9}, {4, -8}, {7, -5}, {9, 0}, {7, 5}, {4, 8},
                {0, 9}, {-4, 8}, {-7, 5}, {-9, 0}, {-7, -5}, {-4, -8}
        };
        for (int i = 0; i < points.length; i++) {
            int color = i < lit ? GOLD : 0xFF33424E;
            g.fill(cx + points[i][0], cy + points[i][1],
                    cx + points[i][0] + 2, cy + points[i][1] + 2, color);
        }
    }

    private static void drawTimedRing(GuiGraphics g, int cx, int cy, long remaining, int duration,
                                      int color) {
        // Same ring at radius 10; 200 of 400 lights 6 points, and unlit points are dim and
        // translucent.
        int lit = Math.round(12F * Math.max(0F, Math.min(1F, (float) remaining / duration)));
        int[][] points = {
                {0, -10}, {5, -8}, {8, -5}, {10, 0}, {8, 5}, {5, 8},
                {0, 10}, {-5, 8}, {-8, 5}, {-10, 0}, {-8, -5}, {-5, -8}
        };
        for (int i = 0; i < points.length; i++) {
            int pointColor = i < lit ? color : 0x5533424E;
            g.fill(cx + points[i][0], cy + points[i][1],
                    cx + points[i][0] + 2, cy + points[i][1] + 2, pointColor);
        }
    }

    private static void drawDiamondOutline(GuiGraphics g, int cx, int cy, int size, int color) {
        for (int x = -size; x <= size; x++) {
            // Plots the two pixels at ±(size-|x|) in each column, giving only the diamond's edge.
            int y = size - Math.abs(x);
            g.fill(cx + x, cy - y, cx + x + 1, cy - y + 1, color);
            g.fill(cx + x, cy + y, cx + x + 1, cy + y + 1, color);
        }
    }

    private static void drawStarveilFragments(GuiGraphics g, int cx, int cy, int remaining) {
        // remaining falls from 9 to 1, so spread grows from 1 to 9 while alpha fades from 216 to
        // the floor of 35 (24 is raised to 35).
        int spread = Math.max(1, 10 - remaining);
        int color = (Math.max(35, remaining * 24) << 24) | 0x00FFEEB0;
        int[][] points = {
                {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, -1}, {1, 0}, {0, 1}, {-1, 0}
        };
        for (int i = 0; i < points.length; i++) {
            int distance = 7 + spread + i % 2;
            int x = cx + points[i][0] * distance;
            int y = cy + points[i][1] * distance;
            // Odd-index fragments sit one pixel farther out and are 2x1; even ones are 1x2.
            g.fill(x, y, x + i % 2 + 1, y + (i + 1) % 2 + 1, color);
        }
    }

    private static void drawCrackedStar(GuiGraphics g, int cx, int cy, float progress) {
        // The crack is pale for the first 45% of the flash, then dark; a second branch appears
        // after 24%.
        int fracture = progress < 0.45F ? 0xFFF7F3D0 : 0xFF17232D;
        g.fill(cx, cy - 4, cx + 1, cy - 1, fracture);
        g.fill(cx - 1, cy - 1, cx + 1, cy + 1, fracture);
        g.fill(cx - 3, cy + 1, cx, cy + 2, fracture);
        g.fill(cx - 4, cy + 2, cx - 2, cy + 3, fracture);
        if (progress > 0.24F) {
            g.fill(cx + 1, cy, cx + 2, cy + 3, fracture);
            g.fill(cx + 2, cy + 2, cx + 4, cy + 3, fracture);
        }
    }

    private static void drawDiamond(GuiGraphics g, int cx, int cy, int size, int color) {
        // Row width shrinks by one per row from the centre; size 4 gives 9 rows, with the widest 9
        // px across.
        for (int y = -size; y <= size; y++) {
            int width = size - Math.abs(y);
            g.fill(cx - width, cy + y, cx + width + 1, cy + y + 1, color);
        }
    }

    /**
     * Interpolates each RGB channel linearly with the ratio clamped to 0..1; input alpha is
     * dropped and the result is opaque. Halfway from 0x00 to 0xFF rounds 127.5 to 128.
     */
    private static int blend(int from, int to, float ratio) {
        float clamped = Math.max(0F, Math.min(1F, ratio));
        int red = Math.round(((from >> 16) & 0xFF) * (1F - clamped) + ((to >> 16) & 0xFF) * clamped);
        int green = Math.round(((from >> 8) & 0xFF) * (1F - clamped) + ((to >> 8) & 0xFF) * clamped);
        int blue = Math.round((from & 0xFF) * (1F - clamped) + (to & 0xFF) * clamped);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private static float smooth(float value) {
        float x = Math.max(0F, Math.min(1F, value));
        // Smoothstep 3x²-2x³: 0.25 maps to 0.15625 and 0.5 stays 0.5, easing both ends.
        return x * x * (3F - 2F * x);
    }
}
