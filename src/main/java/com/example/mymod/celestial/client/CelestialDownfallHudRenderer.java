/*
 * Draws a custom aiming overlay for the Celestial Downfall bow on the client, with a mark on a
 * target entity changing its look. updateTarget stores the mark's entity id, UUID and expiry, and
 * hasLiveMark checks and expires it. onClientTick runs once per tick to step the smoothed presence
 * and charge values and to play a one-time ready chime, and each step keeps the old value in a
 * previous field. onRenderHud blends each previous and current pair by the partial tick and passes
 * the result to render, which picks the ordinary or the marked reticle and adds an ammo row. A
 * level change or logout resets all of this shared static state.
 */
package com.example.mymod.celestial.client;

import com.example.mymod.celestial.CelestialAmmoHandler;
import com.example.mymod.celestial.CelestialDownfallBowItem;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Quiet, self-rendered readiness surface for the Celestial Downfall aiming state. */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CelestialDownfallHudRenderer {

    /**
     * Only used as the denominator in markRatio, so the seal row is full when 200 or more ticks of
     * mark remain.
     */
    private static final int MARK_DURATION = 200;
    /**
     * Divides bow power when marked, so a marked shot needs twice the power to show as full: a
     * power of 0.25 reads as 0.5.
     */
    private static final float OBLITERATION_POWER = 0.5F;

    /**
     * A value of -1 means no target; resolveTarget rejects negative ids.
     */
    private static int targetEntityId = -1;
    private static UUID targetId;
    private static long markExpiresAt;
    private static ClientLevel lastLevel;
    private static boolean wasAiming;
    private static boolean readyChimePlayed;
    /**
     * Each previous/current pair is written only in onClientTick and read by onRenderHud, which
     * blends between them.
     */
    private static float previousPresence;
    private static float presence;
    private static float previousCharge;
    private static float displayedCharge;

    private CelestialDownfallHudRenderer() {
    }

    /**
     * A duration of zero or less clears the mark instead of storing it.
     */
    public static void updateTarget(int entityId, UUID id, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (durationTicks <= 0) {
            clearTarget();
            return;
        }
        targetEntityId = entityId;
        targetId = id;
        // With no level loaded, the expiry is stored as the bare duration rather than as an offset
        // from the level's m_46467_ counter.
        markExpiresAt = minecraft.f_91073_ == null
                ? durationTicks
                : minecraft.f_91073_.m_46467_() + durationTicks;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the smoothed values step once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // A new or missing level drops the mark and the fade state, so nothing carries over
        // between worlds.
        if (minecraft.f_91073_ != lastLevel) {
            resetPresentation();
            lastLevel = minecraft.f_91073_;
        }

        LocalPlayer player = minecraft.f_91074_;
        boolean aiming = isAiming(player);
        boolean marked = hasLiveMark(minecraft);
        float rawCharge = aiming ? rawCharge(player, marked) : 0.0F;

        previousPresence = presence;
        float targetPresence = aiming ? 1.0F : 0.0F;
        // approach moves presence in at speed 0.32 and out at 0.48, so the overlay fades out
        // faster than it fades in.
        presence = approach(presence, targetPresence, aiming ? 0.32F : 0.48F);

        previousCharge = displayedCharge;
        displayedCharge = aiming
                ? net.minecraft.util.Mth.m_14179_(0.38F, displayedCharge, rawCharge)
                : net.minecraft.util.Mth.m_14179_(0.55F, displayedCharge, 0.0F);

        // The chime flag is cleared whenever aiming stops or a new draw starts, so each draw can
        // chime at most once.
        if (!aiming || (!wasAiming && aiming)) {
            readyChimePlayed = false;
        }
        // rawCharge is only computed while aiming, so player is non-null whenever ready is true
        // and the chime call is reached.
        boolean ready = aiming && rawCharge >= 1.0F;
        if (ready && !readyChimePlayed) {
            // A marked shot uses the first value of each pair (0.34 and 0.68); an unmarked one
            // uses 0.24 and 1.36.
            player.m_5496_(SoundEvents.f_144243_,
                    marked ? 0.34F : 0.24F,
                    marked ? 0.68F : 1.36F);
            readyChimePlayed = true;
        }
        wasAiming = aiming;
    }

    @SubscribeEvent
    public static void onCrosshair(RenderGuiOverlayEvent.Pre event) {
        // Cancels the crosshair overlay only while aiming, because render draws its own centre
        // point there.
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) return;
        if (isAiming(Minecraft.m_91087_().f_91074_)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // Drawing hangs off the hotbar overlay's Post event, so the reticle is drawn after the
        // hotbar in the same frame.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        float partial = minecraft.m_91296_();
        float visible = net.minecraft.util.Mth.m_14179_(partial, previousPresence, presence);
        // Stops once the fade has reached near zero; approach snaps presence to exactly 0, so this
        // check passes after aiming ends.
        if (visible <= 0.002F || player == null) return;

        boolean marked = hasLiveMark(minecraft);
        float charge = net.minecraft.util.Mth.m_14036_(
                net.minecraft.util.Mth.m_14179_(partial, previousCharge, displayedCharge), 0.0F, 1.0F);
        render(event.getGuiGraphics(), minecraft, player, visible, charge, marked);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        resetPresentation();
        // lastLevel is nulled as well, so the next tick compares against null and does not reset a
        // second time for the same state.
        lastLevel = null;
    }

    private static void render(GuiGraphics gui, Minecraft minecraft, LocalPlayer player,
                               float visible, float charge, boolean marked) {
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        float cx = width * 0.5F;
        float cy = height * 0.5F;
        // smooth eases the raw values; ready stays 0 until charge passes 0.86, and charge 0.93
        // gives (0.07 / 0.14) = 0.5, which smooths to 0.5.
        float reveal = smooth(visible);
        float settledCharge = smooth(charge);
        float ready = smooth((charge - 0.86F) / 0.14F);
        int quiet = withAlpha(marked ? 0xFF7B4030 : 0xFF82785A, reveal * (0.48F + ready * 0.16F));
        int frame = withAlpha(marked ? 0xFFD7A45B : 0xFFD8CEA7, reveal * (0.78F + ready * 0.16F));
        int light = withAlpha(marked ? 0xFFFFD996 : 0xFFFFF0C1, reveal * (0.76F + ready * 0.24F));
        // When unmarked, verdict's alpha is 0, so drawLine skips anything drawn in that colour.
        int verdict = withAlpha(0xFFE14D3F, reveal * (marked ? 0.70F + ready * 0.30F : 0.0F));

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (marked) {
            renderObliterationAim(gui, cx, cy, reveal, settledCharge, ready,
                    markRatio(minecraft), quiet, frame, light, verdict);
        } else {
            renderOrdinaryAim(gui, cx, cy, reveal, settledCharge, ready, quiet, frame, light);
        }

        // displayedBow also finds a bow that is only held, but render only runs while the bow is
        // in use, so the used stack is found first.
        ItemStack bowStack = displayedBow(player);
        if (!bowStack.m_41619_()) {
            renderAmmo(gui, bowStack, cx, cy + 24.0F, reveal * (marked ? 0.72F : 0.62F),
                    marked, frame, light, quiet);
        }
        RenderSystem.disableBlend();
    }

    private static void renderOrdinaryAim(GuiGraphics gui, float cx, float cy, float reveal,
                                          float charge, float ready,
                                          int quiet, int frame, int light) {
        // Until fully revealed, the brackets sit up to 4 pixels further out, so they close in as
        // the overlay fades in.
        float opening = (1.0F - reveal) * 4.0F;
        float radius = net.minecraft.util.Mth.m_14179_(charge, 12.0F, 7.5F) + opening;
        // withAlpha scales the colour's existing alpha again, so guide ends up at the quiet alpha
        // times 0.72.
        int guide = withAlpha(quiet, 0.72F);
        int edge = withAlpha(frame, 0.88F);

        drawLine(gui, cx - radius - 3.5F, cy, cx - radius, cy, 1.0F, guide);
        drawLine(gui, cx + radius, cy, cx + radius + 3.5F, cy, 1.0F, guide);
        drawLine(gui, cx - radius, cy, cx - radius + 2.2F, cy - 2.2F, 1.0F, edge);
        drawLine(gui, cx - radius, cy, cx - radius + 2.2F, cy + 2.2F, 1.0F, edge);
        drawLine(gui, cx + radius, cy, cx + radius - 2.2F, cy - 2.2F, 1.0F, edge);
        drawLine(gui, cx + radius, cy, cx + radius - 2.2F, cy + 2.2F, 1.0F, edge);

        int point = ready > 0.01F ? light : frame;
        gui.m_280509_(net.minecraft.util.Mth.m_14143_(cx), net.minecraft.util.Mth.m_14143_(cy),
                net.minecraft.util.Mth.m_14143_(cx) + 1, net.minecraft.util.Mth.m_14143_(cy) + 1, point);

        // Five pips under the centre at cx-6, cx-3, cx, cx+3 and cx+6; the lit count is capped at
        // five.
        int lit = Math.min(5, net.minecraft.util.Mth.m_14167_(charge * 5.0F));
        float start = cx - 6.0F;
        for (int index = 0; index < 5; index++) {
            float x = start + index * 3.0F;
            int color = index < lit ? light : withAlpha(quiet, 0.42F);
            drawLine(gui, x, cy + 11.0F, x + 1.5F, cy + 11.0F, 1.0F, color);
        }
    }

    private static void renderObliterationAim(GuiGraphics gui, float cx, float cy, float reveal,
                                              float charge, float ready, float markRemaining,
                                              int quiet, int frame, int light, int verdict) {
        float opening = (1.0F - reveal) * 4.0F;
        float radius = net.minecraft.util.Mth.m_14179_(charge, 13.0F, 6.5F) + opening;
        int guide = withAlpha(quiet, 0.76F);
        int edge = withAlpha(frame, 0.92F);
        drawLine(gui, cx - radius - 4.0F, cy, cx - radius, cy, 1.0F, guide);
        drawLine(gui, cx + radius, cy, cx + radius + 4.0F, cy, 1.0F, guide);
        drawLine(gui, cx - radius, cy, cx - radius + 2.4F, cy - 2.4F, 1.0F, edge);
        drawLine(gui, cx - radius, cy, cx - radius + 2.4F, cy + 2.4F, 1.0F, edge);
        drawLine(gui, cx + radius, cy, cx + radius - 2.4F, cy - 2.4F, 1.0F, edge);
        drawLine(gui, cx + radius, cy, cx + radius - 2.4F, cy + 2.4F, 1.0F, edge);

        // When ready, the marked reticle uses the verdict red for both the centre point and the
        // fifth pip.
        int point = ready > 0.01F ? verdict : frame;
        gui.m_280509_(net.minecraft.util.Mth.m_14143_(cx), net.minecraft.util.Mth.m_14143_(cy),
                net.minecraft.util.Mth.m_14143_(cx) + 1, net.minecraft.util.Mth.m_14143_(cy) + 1, point);

        int lit = Math.min(5, net.minecraft.util.Mth.m_14167_(charge * 5.0F));
        float chargeStart = cx - 6.0F;
        for (int index = 0; index < 5; index++) {
            float x = chargeStart + index * 3.0F;
            int color = index < lit ? (index == 4 && ready > 0.01F ? verdict : light)
                    : withAlpha(quiet, 0.42F);
            drawLine(gui, x, cy + 11.0F, x + 1.5F, cy + 11.0F, 1.0F, color);
        }

        // The seal row above the centre counts down the remaining mark time: with 100 of 200 ticks
        // left, markRatio is 0.5 and the seal count comes from 2.5.
        int seals = Math.max(0, Math.min(5, net.minecraft.util.Mth.m_14167_(markRemaining * 5.0F)));
        float sealStart = cx - 6.0F;
        for (int index = 0; index < 5; index++) {
            float x = sealStart + index * 3.0F;
            int color = index < seals ? withAlpha(verdict, 0.68F) : withAlpha(quiet, 0.20F);
            drawLine(gui, x, cy - 11.0F, x + 1.5F, cy - 11.0F, 1.0F, color);
        }
    }

    private static void renderAmmo(GuiGraphics gui, ItemStack stack, float cx, float y,
                                   float visible, boolean marked, int frame, int light, int quiet) {
        int maximum = CelestialAmmoHandler.getMaxAmmo(stack);
        int ammo = net.minecraft.util.Mth.m_14045_(CelestialAmmoHandler.getAmmo(stack), 0, maximum);
        float spacing = 6.0F;
        // Centres the row: with a maximum of 4, ticks land at cx-9, cx-3, cx+3 and cx+9; a maximum
        // of 0 draws nothing.
        float start = cx - (maximum - 1) * spacing * 0.5F;
        for (int index = 0; index < maximum; index++) {
            float x = start + index * spacing;
            boolean loaded = index < ammo;
            // While marked, the last loaded arrow is shown in the brighter light colour.
            int color = loaded ? (marked && index == ammo - 1 ? light : frame) : quiet;
            color = withAlpha(color, visible * (loaded ? 0.92F : 0.38F));
            drawLine(gui, x, y - 2.0F, x, y + 2.5F, 1.0F, color);
            drawLine(gui, x - 1.7F, y - 0.2F, x, y - 2.0F, 1.0F, color);
            drawLine(gui, x + 1.7F, y - 0.2F, x, y - 2.0F, 1.0F, color);
        }
    }

    private static void drawLine(GuiGraphics gui, float startX, float startY,
                                 float endX, float endY, float thickness, int color) {
        float dx = endX - startX;
        float dy = endY - startY;
        float length = net.minecraft.util.Mth.m_14116_(dx * dx + dy * dy);
        // Segments shorter than 0.15 or fully transparent are skipped before any transform work.
        if (length < 0.15F || (color >>> 24) == 0) return;
        float half = Math.max(0.5F, thickness * 0.5F);
        // The transform moves the origin to the start point, rotates by atan2(dy, dx) and scales x
        // by length, so the fill from x 0 to 1 spans the segment; the state is restored afterward.
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(startX, startY, 350.0F);
        gui.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        gui.m_280168_().m_85841_(length, half * 2.0F, 1.0F);
        gui.m_280509_(0, -1, 1, 1, color);
        gui.m_280168_().m_85849_();
    }

    private static boolean isAiming(LocalPlayer player) {
        return player != null && player.m_6117_()
                && player.m_21211_().m_41720_() instanceof CelestialDownfallBowItem;
    }

    /**
     * Checks the used stack first, then the main hand, then the offhand, and returns
     * ItemStack.f_41583_ if none is the bow; render draws ammo only when m_41619_ is false for the
     * result.
     */
    private static ItemStack displayedBow(LocalPlayer player) {
        ItemStack using = player.m_21211_();
        if (using.m_41720_() instanceof CelestialDownfallBowItem) return using;
        ItemStack mainHand = player.m_21205_();
        if (mainHand.m_41720_() instanceof CelestialDownfallBowItem) return mainHand;
        ItemStack offhand = player.m_21206_();
        if (offhand.m_41720_() instanceof CelestialDownfallBowItem) return offhand;
        return ItemStack.f_41583_;
    }

    private static float rawCharge(LocalPlayer player, boolean marked) {
        // The tick count comes from the used stack's m_41779_ minus the player's m_21212_, and is
        // passed to the bow's own m_40661_ power function.
        int ticks = player.m_21211_().m_41779_() - player.m_21212_();
        float bowPower = CelestialDownfallBowItem.m_40661_(ticks);
        return net.minecraft.util.Mth.m_14036_(
                bowPower / (marked ? OBLITERATION_POWER : 1.0F), 0.0F, 1.0F);
    }

    private static boolean hasLiveMark(Minecraft minecraft) {
        // Fails when there is no mark, no level, or the expiry has passed; only the expired case
        // with a level present clears the stored mark.
        if (targetId == null || minecraft.f_91073_ == null || minecraft.f_91073_.m_46467_() > markExpiresAt) {
            if (targetId != null && minecraft.f_91073_ != null && minecraft.f_91073_.m_46467_() > markExpiresAt) {
                clearTarget();
            }
            return false;
        }
        Entity entity = resolveTarget(minecraft);
        // An entity that cannot be resolved still counts as marked; only a resolved LivingEntity
        // must pass m_6084_.
        return !(entity instanceof LivingEntity living) || living.m_6084_();
    }

    private static Entity resolveTarget(Minecraft minecraft) {
        if (minecraft.f_91073_ == null || targetEntityId < 0 || targetId == null) return null;
        Entity entity = minecraft.f_91073_.m_6815_(targetEntityId);
        // The UUID must match as well, so another entity that now carries the same numeric id is
        // not taken as the target.
        return entity != null && targetId.equals(entity.m_20148_()) ? entity : null;
    }

    private static float markRatio(Minecraft minecraft) {
        if (minecraft.f_91073_ == null || targetId == null) return 0.0F;
        return net.minecraft.util.Mth.m_14036_(
                (markExpiresAt - minecraft.f_91073_.m_46467_()) / (float) MARK_DURATION, 0.0F, 1.0F);
    }

    private static int withAlpha(int color, float alphaMultiplier) {
        int sourceAlpha = color >>> 24;
        int alpha = net.minecraft.util.Mth.m_14045_(
                Math.round(sourceAlpha * net.minecraft.util.Mth.m_14036_(alphaMultiplier, 0.0F, 1.0F)),
                0, 255);
        // With 0xFF7B4030 and a multiplier of 0.5, the alpha is round(255 × 0.5) = 128, giving
        // 0x807B4030; the RGB bits are kept unchanged.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private static float approach(float current, float target, float speed) {
        float next = net.minecraft.util.Mth.m_14179_(speed, current, target);
        // Snaps to the target within 0.002, so the value reaches exactly 0 or 1 instead of
        // creeping toward it.
        return Math.abs(next - target) < 0.002F ? target : next;
    }

    private static float smooth(float value) {
        float clamped = net.minecraft.util.Mth.m_14036_(value, 0.0F, 1.0F);
        // Smoothstep on the range 0 to 1: 0.25 gives 0.0625 × 2.5 = 0.15625, and 0.5 stays 0.5.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static void clearTarget() {
        targetEntityId = -1;
        targetId = null;
        markExpiresAt = 0L;
    }

    /**
     * Called on a level change and on logout; lastLevel is left for the callers to set.
     */
    private static void resetPresentation() {
        clearTarget();
        wasAiming = false;
        readyChimePlayed = false;
        previousPresence = 0.0F;
        presence = 0.0F;
        previousCharge = 0.0F;
        displayedCharge = 0.0F;
    }
}
