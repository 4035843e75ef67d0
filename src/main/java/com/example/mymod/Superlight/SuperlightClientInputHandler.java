/*
 * Tracks a hold-to-lock gesture on the client and draws the matching scanner HUD. A left-button
 * press while the SUPER_LIGHT stack is held starts a session and sends SuperlightLockPacket(true).
 * Each END client tick then counts down the animation timers and, every few ticks, adds one lock
 * on the living candidate closest to the view direction, up to MAX_ARROWS locks that may repeat on
 * one entity. Release sends a copy of the id-to-count map in SuperlightFireVolleyPacket, or
 * SuperlightLockPacket(false) when nothing was locked, and then clears the session. During a
 * session the field of view narrows, and after the hotbar overlay a ring, a lock rail and target
 * brackets are batched into one quad draw, with targets placed on screen through matrices captured
 * during level rendering; a second family of helpers draws comparable shapes through GuiGraphics,
 * one rotated m_280509_ rectangle per segment.
 */
package com.example.mymod.Superlight;

import com.example.mymod.MyMod;
import com.example.mymod.Superlight.appearance.SuperlightAppearanceResolver;
import com.example.mymod.kingarmor.legion.client.ClientLegionIdentityRegistry;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.SuperlightFireVolleyPacket;
import com.example.mymod.networking.SuperlightLockPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side lock-on input, target scanning and scanner HUD for the Superlight.
 */
@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT)
public final class SuperlightClientInputHandler {

    /**
     * Shared session flag, set by a left press while SUPER_LIGHT is held and cleared on release or
     * when onClientTick finds the stack no longer matches; the tick, FOV and GUI handlers all
     * return early while it is false.
     */
    public static boolean isHoldingLeftClick = false;

    /** Total volley arrow cap. */
    public static final int MAX_ARROWS = 8;

    /** Lock count per target entity id. */
    public static final Map<Integer, Integer> lockedTargets = new HashMap<>();

    /**
     * Copies of the level pose and projection matrices taken each frame in onRenderLevelLast and
     * read by projectToScreen during the GUI pass; until the first capture they hold the identity
     * matrix that new Matrix4f() builds.
     */
    private static final Matrix4f lastModelViewMatrix = new Matrix4f();
    private static final Matrix4f lastProjectionMatrix = new Matrix4f();

    /**
     * Countdown length in ticks for the acquire pulse and each rail node's fly-in; render code
     * divides the remaining ticks by it to get a progress value, so 14 remaining gives 1 and 7
     * gives 0.5.
     */
    private static final int LOCK_ANIMATION_TICKS = 14;
    /**
     * Countdown length of the full-lock animation started by the lock that fills the last slot;
     * drawImperialChariotV2 turns its remaining fraction into the axis-alignment ease.
     */
    private static final int FULL_LOCK_ANIMATION_TICKS = 24;
    /**
     * Start and end angles in degrees of the two crown arcs in drawImperialChariotV2, which also
     * puts a small diamond at each of these four angles so the caps sit on the arc ends.
     */
    private static final float[] IMPERIAL_ARC_TERMINALS = {-154F, -26F, 26F, 154F};
    /**
     * Sign pairs for the four corners of a target box; drawRestrainedTarget multiplies them by the
     * half size to place each corner and uses the negated signs to point its two ticks back toward
     * the box.
     */
    private static final int[][] TARGET_CORNERS = {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}};
    /**
     * Per-slot fly-in countdown for the lock rail, indexed by lock order: the n-th lock of a
     * session (0-based) sets slot n, so its length has to match MAX_ARROWS.
     */
    private static final int[] lockNodeAnimationTicks = new int[MAX_ARROWS];

    /**
     * Ticks since the current press, used only as the scan clock; reset on press and left
     * untouched after release.
     */
    private static int lockTicks = 0;
    /**
     * Ticks left of the acquire pulse that widens the ring and enlarges the newest target's box;
     * set to LOCK_ANIMATION_TICKS on each new lock.
     */
    private static int lockAcquirePulse = 0;
    /**
     * Ticks left of the full-lock animation; nonzero only after the lock that fills the last slot.
     */
    private static int fullLockAnimationTicks = 0;
    /**
     * Entity id of the most recent lock, or -1 for none; drawRestrainedTarget gives the acquire
     * pulse to that target only.
     */
    private static int lastLockedEntityId = -1;

    /**
     * Private constructor; all members are static.
     */
    private SuperlightClientInputHandler() {}

    /* ── Input ───────────────────────────────────────────────── */

    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseButton event) {
        // Guards run in order: missing player or level, the f_91080_ check, the held-stack check,
        // then the button. Because the stack check comes before the release branch, releasing
        // while holding another item is ignored here, and onClientTick ends that session instead.
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        // A non-null f_91080_ blocks presses but lets releases through, so a session already
        // running can still fire or cancel.
        if (mc.f_91080_ != null && event.getAction() != GLFW.GLFW_RELEASE) return;
        if (!player.m_21205_().m_150930_(MyMod.SUPER_LIGHT.get())) return;
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;

        // A press resets every counter and the lock map before telling the server a session has
        // started, so nothing from an earlier session carries over.
        if (event.getAction() == GLFW.GLFW_PRESS) {
            isHoldingLeftClick = true;
            lockTicks = 0;
            lockAcquirePulse = 0;
            fullLockAnimationTicks = 0;
            lastLockedEntityId = -1;
            Arrays.fill(lockNodeAnimationTicks, 0);
            lockedTargets.clear();
            ModMessages.sendToServer(new SuperlightLockPacket(true));
            // The press is cancelled where the event allows it; the release branch below never
            // cancels.
            if (event.isCancelable()) event.setCanceled(true);
        }
        else if (event.getAction() == GLFW.GLFW_RELEASE && isHoldingLeftClick) {
            isHoldingLeftClick = false;
            lockAcquirePulse = 0;
            fullLockAnimationTicks = 0;
            lastLockedEntityId = -1;
            Arrays.fill(lockNodeAnimationTicks, 0);
            // A non-empty map fires the volley, an empty one just ends the lock session on the
            // server. The map is copied because lockedTargets is cleared a few lines later, and
            // the copy keeps the counts apart from that clear.
            if (!lockedTargets.isEmpty()) {
                ModMessages.sendToServer(new SuperlightFireVolleyPacket(new HashMap<>(lockedTargets)));
            } else {
                ModMessages.sendToServer(new SuperlightLockPacket(false));
            }
            // clearAllGlow reads the ids from lockedTargets, so it has to run before the clear.
            clearAllGlow(mc);
            lockedTargets.clear();
        }
    }

    /* ── Lock logic ──────────────────────────────────────────── */

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase and only an active session count, so each client tick advances the
        // timers once.
        if (event.phase != TickEvent.Phase.END || !isHoldingLeftClick) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        ItemStack stack = player.m_21205_();
        // When the stack stops matching SUPER_LIGHT mid-session, the session is dropped without
        // firing: state is reset, flags set on locked entities are cleared and the server gets
        // SuperlightLockPacket(false).
        if (!stack.m_150930_(MyMod.SUPER_LIGHT.get())) {
            isHoldingLeftClick = false;
            lockAcquirePulse = 0;
            fullLockAnimationTicks = 0;
            lastLockedEntityId = -1;
            Arrays.fill(lockNodeAnimationTicks, 0);
            clearAllGlow(mc);
            lockedTargets.clear();
            ModMessages.sendToServer(new SuperlightLockPacket(false));
            return;
        }

        // Every countdown drops by one per tick and stops at zero; the render code subtracts
        // partialTick from them for smooth motion between ticks.
        lockTicks++;
        if (lockAcquirePulse > 0) lockAcquirePulse--;
        if (fullLockAnimationTicks > 0) fullLockAnimationTicks--;
        for (int i = 0; i < lockNodeAnimationTicks.length; i++) {
            if (lockNodeAnimationTicks[i] > 0) lockNodeAnimationTicks[i]--;
        }

        // Scan period shrinks by one tick per level of the enchantment read from the stack, with a
        // floor of 2: level 0 gives 10, level 3 gives 7, level 8 or more gives 2. Since lockTicks
        // starts at 0 and is incremented before this test, the first scan at level 0 comes on the
        // tenth tick.
        int scanInterval = Math.max(2, 10 - EnchantmentHelper.m_44843_(Enchantments.f_44988_, stack));
        // No more scans once MAX_ARROWS locks are held; the session then just waits for release.
        if (lockTicks % scanInterval != 0 || totalLocks() >= MAX_ARROWS) return;
        scanAndAddSingleLock(player, mc);
    }

    /**
     * Adds at most one lock per call. Mobs and players are scored by the same dot test and share
     * bestDot, so the single candidate with the highest dot inside the cone wins, mob or player.
     * The winner may already be locked, in which case its count rises, so one entity can take
     * several of the MAX_ARROWS locks.
     */
    private static void scanAndAddSingleLock(LocalPlayer player, Minecraft mc) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // Range sizes the search box and is compared again per candidate against m_20270_.
        double range = 50.0D;
        // Half-angle of the aim cone: a candidate passes when the angle between look and its
        // direction is at most 15 degrees, which for a unit look vector is a dot of about 0.966 or
        // more.
        double coneDegrees = 15.0D;

        LivingEntity best = null;
        // Any candidate inside the cone has a dot far above -1, so the first one found always
        // replaces this start value.
        double bestDot = -1.0D;

        AABB box = player.m_20191_().m_82400_(range);
        // Mobs qualify only if they pass m_6084_, are not registered in
        // ClientLegionIdentityRegistry as owned by this player's m_20148_, implement Enemy or are
        // an EnderDragon, pass the player's m_142582_ check and lie within range.
        List<Mob> mobs = mc.f_91073_.m_6443_(Mob.class, box, e ->
                e.m_6084_()
                        && !ClientLegionIdentityRegistry.isOwnedBy(e.m_19879_(), player.m_20148_())
                        && (e instanceof Enemy || e instanceof EnderDragon)
                        && player.m_142582_(e)
                        && e.m_20270_(player) <= range);

        for (Mob mob : mobs) {
            double dot = targetDot(eye, look, mob);
            // Math.acos returns NaN outside -1..1, so the dot is first bounded through m_14008_
            // with those limits; the result is turned into degrees to compare with coneDegrees.
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(dot, -1.0D, 1.0D)));
            if (angle <= coneDegrees && dot > bestDot) { bestDot = dot; best = mob; }
        }

        // Players are scored after mobs against the same bestDot, so a player replaces the best
        // mob only with a strictly higher dot. A player is skipped when it is this player, fails
        // m_6084_, passes m_5833_ or m_7500_, is out of range, fails m_142582_ or fails this
        // player's m_7099_ test.
        for (Player other : mc.f_91073_.m_6907_()) {
            if (other == player
                    || !other.m_6084_()
                    || other.m_5833_()
                    || other.m_7500_()
                    || other.m_20270_(player) > range
                    || !player.m_142582_(other)
                    || !player.m_7099_(other)) continue;
            double dot = targetDot(eye, look, other);
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(dot, -1.0D, 1.0D)));
            if (angle <= coneDegrees && dot > bestDot) { bestDot = dot; best = other; }
        }

        // Nothing in the cone means no lock this scan; the count is checked again so the slot
        // index below stays under MAX_ARROWS.
        if (best == null || totalLocks() >= MAX_ARROWS) return;

        // The count before this lock is the 0-based rail slot it fills, e.g. the fourth lock of a
        // session gets slot 3.
        int acquiredAmmoSlot = totalLocks();
        lockedTargets.merge(best.m_19879_(), 1, Integer::sum);
        lockAcquirePulse = LOCK_ANIMATION_TICKS;
        lockNodeAnimationTicks[acquiredAmmoSlot] = LOCK_ANIMATION_TICKS;
        lastLockedEntityId = best.m_19879_();
        // The flag set here with true is set back with false by clearAllGlow on release or when
        // the session is dropped.
        best.m_146915_(true);

        // Pitch rises 0.15 per slot: slot 0 plays at 0.50 and slot 7 at 1.55, so the sound climbs
        // with the count.
        player.m_5496_(SoundEvents.f_11871_, 0.50F, 0.50F + acquiredAmmoSlot * 0.15F);
        // Filling the last slot (slot 7 with MAX_ARROWS 8) starts the full-lock animation and
        // plays a second sound.
        if (acquiredAmmoSlot + 1 == MAX_ARROWS) {
            fullLockAnimationTicks = FULL_LOCK_ANIMATION_TICKS;
            player.m_5496_(SoundEvents.f_12011_, 0.60F, 2.0F);
        }
    }

    /**
     * Aims at the entity position raised by half its m_20206_ value, takes the unit vector from
     * the eye to that point and returns its dot with look; with a unit look vector that is the
     * cosine of the off-axis angle, 1 dead ahead and 0 at right angles.
     */
    private static double targetDot(Vec3 eye, Vec3 look, LivingEntity entity) {
        Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        return look.m_82526_(target.m_82546_(eye).m_82541_());
    }

    /* ── HUD ─────────────────────────────────────────────────── */

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // Narrows the field of view by 15% per event during a session, e.g. 70 becomes 59.5; once
        // the flag drops the value passes through unchanged.
        if (isHoldingLeftClick) {
            event.setFOV(event.getFOV() * 0.85F);
        }
    }

    /**
     * Runs after the hotbar overlay during a session. Ring, rail and target shapes go into one
     * HudBatch between begin and end, while count labels are only collected there and drawn
     * afterward through GuiGraphics, so they land above the quads. Blend is enabled and cull and
     * depth test disabled for the pass.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        if (!isHoldingLeftClick) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;

        GuiGraphics g = event.getGuiGraphics();
        // Ring centre is half of the two values read from m_91268_; projectToScreen scales targets
        // by the same pair, so ring and boxes share one coordinate space.
        int cx = mc.m_91268_().m_85445_() / 2;
        int cy = mc.m_91268_().m_85446_() / 2;
        int locks = totalLocks();
        // Style number picks the palette, ring variant, rail glyphs and target mark; values other
        // than 1 to 4 fall to the default branches.
        int style = SuperlightAppearanceResolver.scannerStyle(player.m_21205_());
        boolean full = locks >= MAX_ARROWS;

        float partialTick = mc.m_91296_();
        // Animation clock: m_46467_ modulo 24000 plus partialTick, so shapes move smoothly between
        // ticks and restart at the modulo wrap.
        float time = mc.f_91073_.m_46467_() % 24000L + partialTick;
        // Acquire progress is (lockAcquirePulse - partialTick) / 14, bounded by 0 and 1: right
        // after a lock with partialTick 0.5 it is 13.5 / 14, about 0.96, and once the counter is 0
        // the negative ratio is held at 0.
        float acquire = Mth.m_14036_((lockAcquirePulse - partialTick) / LOCK_ANIMATION_TICKS, 0.0F, 1.0F);
        float fullLock = Mth.m_14036_((fullLockAnimationTicks - partialTick) / FULL_LOCK_ANIMATION_TICKS, 0.0F, 1.0F);
        // Base radius is 50 for style 4, 47 for styles 2 and 3 and 44 otherwise; the pulse then
        // adds round(acquire * 2), e.g. +2 at 0.96 and +0 at 0.2.
        int radius = style == 4 ? 50 : (style >= 2 ? 47 : 44);
        // Full-lock throb is 0.55 plus 0.45 times an m_14031_ term of the clock once every slot is
        // filled, and 0 before that.
        float fullPulse = full ? 0.55F + 0.45F * Mth.m_14031_(time * 0.34F) : 0.0F;
        radius += Math.round(acquire * 2.0F);
        ScannerPalette palette = ScannerPalette.of(style, full);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // The batch holds its own copy of the current GuiGraphics pose, so later pose changes do
        // not move queued vertices.
        HudBatch batch = new HudBatch(g.m_280168_().m_85850_().m_252922_());
        batch.begin();
        drawRestrainedScanner(batch, cx, cy, radius, palette, style, locks, time, partialTick, acquire, fullPulse, fullLock);

        List<TargetLabel> labels = new ArrayList<>();
        // Ids that no longer resolve, or resolve to something that is not a LivingEntity or fails
        // m_6084_, get no box but keep their lock count.
        for (Map.Entry<Integer, Integer> entry : lockedTargets.entrySet()) {
            Entity entity = mc.f_91073_.m_6815_(entry.getKey());
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                drawRestrainedTarget(batch, mc, living, entry.getValue(), palette, style, time,
                        acquire, living.m_19879_() == lastLockedEntityId, labels);
            }
        }
        batch.end();

        // Each label's background box reaches two pixels past its m_92895_ text width on both
        // sides and runs from y - 1 to y + 9, then the text is drawn over it in the accent color.
        for (TargetLabel label : labels) {
            g.m_280509_(label.x() - 2, label.y() - 1,
                    label.x() + mc.f_91062_.m_92895_(label.text()) + 2, label.y() + 9, palette.coreShadow());
            g.m_280056_(mc.f_91062_, label.text(), label.x(), label.y(), palette.accent, false);
        }

        // Puts depth test and cull back on and blend off after the pass.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Draws in a fixed order: a small shadow square at the centre, the style's ring, the lock
     * rail, then the acquire flash for styles other than 4, which shows acquisition through its
     * own rail animation instead.
     */
    private static void drawRestrainedScanner(HudBatch batch, int cx, int cy, int radius,
                                              ScannerPalette p, int style, int locks, float time,
                                              float partialTick, float acquire, float fullPulse,
                                              float fullLock) {
        // Square from cx - 2 to cx + 3 is 5 pixels wide around the centre pixel.
        batch.rect(cx - 2, cy - 2, cx + 3, cy + 3, p.coreShadow());

        switch (style) {
            case 1 -> drawStarStringV2(batch, cx, cy, radius, p, time);
            case 2 -> drawGoldenCrowV2(batch, cx, cy, radius, p, time);
            case 3 -> drawPurplePolarisV2(batch, cx, cy, radius, p, time);
            case 4 -> drawImperialChariotV2(batch, cx, cy, radius, p, time, locks, fullPulse, fullLock);
            default -> drawSunMeasureV2(batch, cx, cy, radius, p, time);
        }

        // Rail sits 9 pixels under the ring's bottom; the ring centre is passed too so style 4
        // nodes can fly out from it.
        drawCompactLockRail(batch, cx, cy + radius + 9, cy, locks, style, p, fullPulse, partialTick);

        if (acquire > 0.0F && style != 4) {
            // Flash fades and widens together as acquire falls: at acquire 1 it sits at radius + 3
            // with alpha 105, at 0.5 at radius + 6 (2.5 rounds to 3) with alpha 53.
            int flash = alpha(p.accent(), Math.round(105.0F * acquire));
            int flashRadius = radius + 3 + Math.round((1.0F - acquire) * 5.0F);
            // The two spans, -58 to 58 and 122 to 238 degrees, are mirror images across the
            // vertical axis.
            batch.arc(cx, cy, flashRadius, -58F, 58F, flash, 12, 1.0F);
            batch.arc(cx, cy, flashRadius, 122F, 238F, flash, 12, 1.0F);
        }
    }

    /**
     * Default ring: two outer arcs with gaps at 0 and 180 degrees, an inner arc from 196 to 344,
     * four short ticks at quarter angles from -90, a sweeping radial hand, a centre diamond and
     * two side dashes that leave 4 pixels clear on each side of the centre.
     */
    private static void drawSunMeasureV2(HudBatch batch, int cx, int cy, int radius,
                                         ScannerPalette p, float time) {
        batch.arc(cx, cy, radius, -154F, -26F, p.outer(), 20, 1.0F);
        batch.arc(cx, cy, radius, 26F, 154F, p.outer(), 20, 1.0F);
        batch.arc(cx, cy, radius - 7, 196F, 344F, p.inner(), 18, 1.0F);

        for (int i = 0; i < 4; i++) {
            float degrees = -90F + i * 90F;
            batch.radial(cx, cy, radius - 4, radius + 2, degrees, p.inner(), 1.0F);
        }

        // Hand angle is a sawtooth: it moves 1.8 degrees per clock unit from -105 to just under
        // 105, then jumps back, covering a 210-degree fan rather than a full turn.
        float sweep = -105F + ((time * 1.8F) % 210F);
        // Hand runs from 9 pixels out to 10 inside the ring, clearing both the centre diamond and
        // the ring.
        batch.radial(cx, cy, 9.0F, radius - 10, sweep, alpha(p.inner(), 145), 1.0F);
        batch.diamond(cx, cy, 6.0F, p.accent(), 1.0F);
        batch.line(cx - 12, cy, cx - 4, cy, p.inner(), 1.0F);
        batch.line(cx + 4, cy, cx + 12, cy, p.inner(), 1.0F);
    }

    /**
     * Star-string ring: two nested diamonds, a fixed five-point constellation joined in order
     * (four segments, not closed), a slowly rocking line across the ring and a centre star.
     */
    private static void drawStarStringV2(HudBatch batch, int cx, int cy, int radius,
                                         ScannerPalette p, float time) {
        batch.diamond(cx, cy, radius, p.outer(), 1.0F);
        batch.diamond(cx, cy, radius - 7, alpha(p.inner(), 145), 1.0F);

        int[][] constellation = {{-23, 13}, {-10, -16}, {8, -8}, {22, -25}, {26, 14}};
        for (int i = 0; i < constellation.length - 1; i++) {
            int[] a = constellation[i], b = constellation[i + 1];
            batch.line(cx + a[0], cy + a[1], cx + b[0], cy + b[1], p.inner(), 1.0F);
        }
        for (int[] point : constellation) {
            batch.star(cx + point[0], cy + point[1], 2.0F, p.accent());
        }

        // Drift of up to 8 pixels moves the two ends of the line in opposite directions, so it
        // rocks about the centre rather than shifting.
        float drift = Mth.m_14031_(time * 0.07F) * 8.0F;
        batch.line(cx - radius + 10, cy + drift, cx + radius - 10, cy - drift, alpha(p.outer(), 118), 1.0F);
        batch.star(cx, cy, 5.0F, p.accent());
    }

    /**
     * Crow ring: two outer arcs with gaps at 0 and 180 degrees, a two-part wing pair on each side,
     * a split centre ring and a breathing centre square.
     */
    private static void drawGoldenCrowV2(HudBatch batch, int cx, int cy, int radius,
                                         ScannerPalette p, float time) {
        batch.arc(cx, cy, radius, 202F, 338F, p.outer(), 22, 1.0F);
        batch.arc(cx, cy, radius, 22F, 158F, p.outer(), 22, 1.0F);

        for (int side : new int[]{-1, 1}) {
            // Wing lines start 9 pixels from centre; multiplying every x offset by side (-1 or 1)
            // mirrors the left wing onto the right.
            int root = cx + side * 9;
            batch.softLine(root, cy - 3, cx + side * 24, cy - 12, p.outer(), p.glow(), 1.0F);
            batch.line(cx + side * 24, cy - 12, cx + side * (radius - 2), cy - 17, p.inner(), 1.0F);
            batch.line(root, cy + 3, cx + side * 25, cy + 12, p.outer(), 1.0F);
            batch.line(cx + side * 25, cy + 12, cx + side * (radius - 7), cy + 19, p.inner(), 1.0F);
        }

        // breathe is 0.45 plus 0.25 times an m_14031_ term; the square's alpha is 170 + 45 *
        // breathe, e.g. 190 when breathe is 0.45.
        float breathe = 0.45F + 0.25F * Mth.m_14031_(time * 0.11F);
        batch.arc(cx, cy, 9.0F, -72F, 72F, p.accent(), 14, 1.5F);
        batch.arc(cx, cy, 9.0F, 108F, 288F, alpha(p.dim(), 150), 18, 1.0F);
        batch.rect(cx - 4, cy - 4, cx + 5, cy + 5, alpha(p.coreShadow(), Math.round(170 + 45 * breathe)));
    }

    /**
     * Polaris ring: a 238-degree outer arc advancing with the clock, a 197-degree inner arc
     * turning the other way at 0.62 of that rate, a closed four-star loop and a centre star inside
     * a diamond.
     */
    private static void drawPurplePolarisV2(HudBatch batch, int cx, int cy, int radius,
                                             ScannerPalette p, float time) {
        float orbit = time * 0.72F;
        batch.arc(cx, cy, radius, orbit, orbit + 238F, p.outer(), 30, 1.0F);
        batch.arc(cx, cy, radius - 8, -orbit * 0.62F + 55F, -orbit * 0.62F + 252F,
                p.inner(), 24, 1.0F);

        int[][] stars = {{-24, 12}, {-6, -22}, {18, -12}, {25, 17}};
        for (int i = 0; i < stars.length; i++) {
            // Index (i + 1) % length wraps the last star back to the first, closing the loop.
            int[] a = stars[i], b = stars[(i + 1) % stars.length];
            batch.line(cx + a[0], cy + a[1], cx + b[0], cy + b[1], alpha(p.inner(), 138), 1.0F);
            batch.star(cx + a[0], cy + a[1], 2.0F, p.outer());
        }
        batch.star(cx, cy, 6.0F, p.accent());
        batch.diamond(cx, cy, 10.0F, alpha(p.outer(), 150), 1.0F);
    }

    /**
     * Style 4 ring: two crown arcs with diamond caps, two short inner arcs, a tilted ellipse
     * broken at its long-axis ends with two mirrored satellites, an eye-shaped centre and top and
     * bottom ticks. During the full-lock animation the tilt eases toward level and back, while
     * four spokes and a complete ellipse fade in and out with it.
     */
    private static void drawImperialChariotV2(HudBatch batch, int cx, int cy, int radius,
                                               ScannerPalette p, float time, int locks,
                                               float fullPulse, float fullLock) {
        float breathe = 0.5F + 0.5F * Mth.m_14031_(time * 0.065F);
        // align rises toward 1 as the full-lock countdown runs out, and axisEase is m_14031_ of
        // align times pi; both stay 0 when no full-lock animation runs, leaving the tilt and
        // centre star at rest.
        float align = fullLock > 0.0F ? 1.0F - fullLock : 0.0F;
        float axisEase = fullLock > 0.0F ? Mth.m_14031_(align * 3.1415927F) : 0.0F;
        float orbitAngle = -18.0F + Mth.m_14031_(time * 0.018F) * 2.0F;
        // Tilt of about -18 degrees is cut by up to 72% as axisEase grows; axisEase 1 leaves 28%
        // of it.
        orbitAngle *= 1.0F - axisEase * 0.72F;

        // With all MAX_ARROWS slots filled the crown alpha follows 195 + 35 * fullPulse; before
        // that the palette's own alpha is kept.
        int crownColor = locks == MAX_ARROWS ? alpha(p.outer(), Math.round(195F + fullPulse * 35F)) : p.outer();
        batch.arc(cx, cy, radius, IMPERIAL_ARC_TERMINALS[0], IMPERIAL_ARC_TERMINALS[1], crownColor, 22, 1.0F);
        batch.arc(cx, cy, radius, IMPERIAL_ARC_TERMINALS[2], IMPERIAL_ARC_TERMINALS[3], crownColor, 22, 1.0F);
        // The 320 to 374 span runs past 360; arc only interpolates the angle, so this draws
        // straight across 0 degrees.
        batch.arc(cx, cy, radius - 9, 166F, 220F, alpha(p.inner(), 128), 9, 1.0F);
        batch.arc(cx, cy, radius - 9, 320F, 374F, alpha(p.inner(), 128), 9, 1.0F);
        for (float degrees : IMPERIAL_ARC_TERMINALS) {
            float rad = (float) Math.toRadians(degrees);
            float x = cx + Mth.m_14089_(rad) * radius;
            float y = cy + Mth.m_14031_(rad) * radius;
            batch.diamond(x, y, 1.25F, alpha(p.accent(), 178), 1.0F);
        }

        // Halves span 12 to 168 and 192 to 348 degrees, leaving 24-degree gaps around the
        // ellipse's two long-axis ends.
        batch.ellipseArc(cx, cy, radius - 5, 14.0F, orbitAngle, 12.0F, 168.0F, p.inner(), 22, 1.0F);
        batch.ellipseArc(cx, cy, radius - 5, 14.0F, orbitAngle, 192.0F, 348.0F, p.inner(), 22, 1.0F);

        float orbitRad = (float) Math.toRadians(orbitAngle);
        // Satellite: a point on the untilted ellipse (radii radius - 5 and 14) at a phase
        // advancing 1.15 degrees per clock unit, then rotated by orbitAngle with the 2D rotation
        // formula; the second satellite is its mirror through the centre.
        float satellitePhase = (float) Math.toRadians((time * 1.15F) % 360.0F);
        float localX = Mth.m_14089_(satellitePhase) * (radius - 5);
        float localY = Mth.m_14031_(satellitePhase) * 14.0F;
        float ox = localX * Mth.m_14089_(orbitRad) - localY * Mth.m_14031_(orbitRad);
        float oy = localX * Mth.m_14031_(orbitRad) + localY * Mth.m_14089_(orbitRad);
        // Satellites grow from 2.1 to 2.3 plus a fullPulse share once every slot is filled.
        float satellite = locks == MAX_ARROWS ? 2.3F + fullPulse * 0.25F : 2.1F;
        batch.diamond(cx + ox, cy + oy, satellite, p.accent(), 1.0F);
        batch.diamond(cx - ox, cy - oy, satellite, alpha(p.accent(), 190), 1.0F);

        // Eye outline joins points 14 pixels left and right and 6 up and down; the inner set
        // repeats it at 9 and 3 with alpha 145.
        int eyeRadius = 14;
        batch.line(cx - eyeRadius, cy, cx, cy - 6, p.outer(), 1.0F);
        batch.line(cx, cy - 6, cx + eyeRadius, cy, p.outer(), 1.0F);
        batch.line(cx + eyeRadius, cy, cx, cy + 6, p.outer(), 1.0F);
        batch.line(cx, cy + 6, cx - eyeRadius, cy, p.outer(), 1.0F);
        batch.line(cx - 9, cy, cx, cy - 3, alpha(p.inner(), 145), 1.0F);
        batch.line(cx, cy - 3, cx + 9, cy, alpha(p.inner(), 145), 1.0F);
        batch.line(cx + 9, cy, cx, cy + 3, alpha(p.inner(), 145), 1.0F);
        batch.line(cx, cy + 3, cx - 9, cy, alpha(p.inner(), 145), 1.0F);
        batch.softLine(cx - 4, cy, cx + 4, cy, p.accent(), alpha(p.glow(), Math.round(45 + breathe * 45)), 1.0F);
        batch.star(cx, cy, 2.7F + breathe * 0.45F + axisEase * 1.2F, p.accent());

        batch.radial(cx, cy, radius - 3, radius + 3, -90F, p.inner(), 1.0F);
        batch.radial(cx, cy, radius - 3, radius + 3, 90F, p.inner(), 1.0F);

        // Only during the full-lock animation: four spokes from 17 pixels out whose length and
        // alpha, and the full ellipse's alpha, grow with axisEase, e.g. spoke alpha 40 at axisEase
        // 0 and 170 at 1.
        if (fullLock > 0.0F) {
            int axisAlpha = Math.round(40F + axisEase * 130F);
            float axisAnnulusRadius = radius - 11.0F + axisEase * 7.0F;
            int axisColor = alpha(p.accent(), axisAlpha);
            for (int i = 0; i < 4; i++) {
                batch.radial(cx, cy, 17.0F, axisAnnulusRadius, -90F + i * 90F, axisColor, 1.0F);
            }
            batch.ellipseArc(cx, cy, radius - 5, 14.0F, orbitAngle, 0.0F, 360.0F,
                    alpha(p.accent(), Math.round(35F + axisEase * 100F)), 32, 1.0F);
        }
    }

    /**
     * Lays MAX_ARROWS slots 8 pixels apart centred on cx, from cx - 28 to cx + 28 for 8 slots;
     * slot i is active when i < locks. Style 4 gets a bowed row of diamonds whose newest nodes fly
     * out from the ring centre, other styles a straight baseline with a per-style glyph.
     */
    private static void drawCompactLockRail(HudBatch batch, int cx, int y, int ringCenterY,
                                            int locks, int style, ScannerPalette p,
                                            float fullPulse, float partialTick) {
        int spacing = 8;
        int startX = cx - (spacing * (MAX_ARROWS - 1)) / 2;
        if (style == 4) {
            for (int i = 0; i < MAX_ARROWS; i++) {
                // u spans -1 to 1 across the row ((i - 3.5) / 3.5 for 8 slots) and nodeY adds
                // round(3 * u^2), so end nodes sit 3 pixels lower and middle ones stay level: slot
                // 0 gets +3, slot 3 gets +0.
                float u = (i - (MAX_ARROWS - 1) / 2.0F) / 3.5F;
                int x = startX + i * spacing;
                int nodeY = y + Math.round(u * u * 3.0F);
                boolean active = i < locks;
                int color = active ? p.accent() : alpha(p.dim(), 105);
                float nodeSize = active ? 2.25F : 1.75F;
                // Fly-in progress of this slot, 1 just after its lock down to 0, with the same
                // partialTick smoothing and 0..1 bounds as the acquire pulse.
                float flying = Mth.m_14036_((lockNodeAnimationTicks[i] - partialTick) / LOCK_ANIMATION_TICKS, 0.0F, 1.0F);
                if (active && flying > 0.0F) {
                    float travel = 1.0F - flying;
                    // eased is a cubic ease-out of travel, 1 - (1 - travel)^3, so the node leaves
                    // fast and slows on arrival; travel 0.5 gives 0.875.
                    float eased = 1.0F - (float) Math.pow(1.0F - travel, 3.0D);
                    // Control point leans sideways by 15 * u and sits 38% of the way down toward
                    // the node, lifted 5 pixels, so each node arcs out toward its own side.
                    float controlX = cx + u * 15.0F;
                    float controlY = ringCenterY + (nodeY - ringCenterY) * 0.38F - 5.0F;
                    float flyingX = quadraticBezier(cx, controlX, x, eased);
                    float flyingY = quadraticBezier(ringCenterY, controlY, nodeY, eased);
                    drawLockTrail(batch, cx, ringCenterY, controlX, controlY, x, nodeY, eased, p);
                    // Docking bump is zero for the first 68% of travel, then an m_14031_ term of
                    // the last 32% mapped onto 0 to pi, briefly enlarging the flying diamond and
                    // the node as it settles.
                    float docking = travel > 0.68F
                            ? Mth.m_14031_(((travel - 0.68F) / 0.32F) * 3.1415927F)
                            : 0.0F;
                    batch.diamond(flyingX, flyingY, 2.0F + docking * 1.2F, p.accent(), 1.0F);
                    // While flying, the resting node fades in with eased from alpha 110 to 255 and
                    // grows from 1.5 to 2.25 plus the docking share.
                    color = alpha(p.accent(), Math.round(110F + eased * 145F));
                    nodeSize = 1.5F + eased * 0.75F + docking * 0.55F;
                }
                // A full rail overrides any fly-in color with the throb, alpha 205 + 50 *
                // fullPulse.
                if (active && locks == MAX_ARROWS) {
                    color = alpha(p.accent(), Math.round(205F + 50F * fullPulse));
                    nodeSize += fullPulse * 0.35F;
                }
                batch.diamond(x, nodeY, nodeSize, color, 1.0F);
            }
            return;
        }

        // Baseline extends 5 pixels past the first and last slot.
        batch.line(startX - 5, y, startX + spacing * (MAX_ARROWS - 1) + 5, y, alpha(p.dim(), 100), 1.0F);
        for (int i = 0; i < MAX_ARROWS; i++) {
            int x = startX + i * spacing;
            boolean active = i < locks;
            int color = active ? p.accent() : p.dim();
            if (active && locks == MAX_ARROWS) {
                color = alpha(p.accent(), Math.round(205F + 50F * fullPulse));
            }
            switch (style) {
                case 1 -> batch.diamond(x, y, 2.0F, color, 1.0F);
                case 2 -> {
                    batch.line(x - 2, y - 2, x, y + 1, color, 1.0F);
                    batch.line(x, y + 1, x + 2, y - 2, color, 1.0F);
                }
                case 3 -> batch.star(x, y, 2.0F, color);
                default -> {
                    // Default glyph is a vertical bar, 7 pixels tall when active and 5 when not.
                    int h = active ? 3 : 2;
                    batch.line(x, y - h, x, y + h, color, 1.0F);
                }
            }
        }
    }

    /**
     * Projects the target's m_20299_ point at the current partial tick and skips the target, label
     * included, when projection gives null. Draws four corner ticks around a box whose half size
     * wobbles slightly and grows with the acquire pulse for the newest lock only, adds a style
     * mark, and queues an 'x' + count label to the right.
     */
    private static void drawRestrainedTarget(HudBatch batch, Minecraft mc, LivingEntity target,
                                             int count, ScannerPalette p, int style, float time,
                                             float acquire, boolean justLocked,
                                             List<TargetLabel> labels) {
        Vector4f screen = projectToScreen(target.m_20299_(mc.m_91296_()));
        if (screen == null) return;
        int x = Math.round(screen.x());
        int y = Math.round(screen.y());
        float pulse = justLocked ? acquire : 0.0F;
        // Half size is 8 plus an m_14031_ wobble scaled by 0.5 plus 8 * pulse, rounded; at full
        // pulse each side sits 8 pixels further out.
        int half = 8 + Math.round(Mth.m_14031_(time * 0.33F) * 0.5F + pulse * 8.0F);
        int lengthTick = 4;

        for (int[] corner : TARGET_CORNERS) {
            int px = x + corner[0] * half, py = y + corner[1] * half;
            batch.line(px, py, px - corner[0] * lengthTick, py, p.outer(), 1.0F);
            batch.line(px, py, px, py - corner[1] * lengthTick, p.outer(), 1.0F);
        }

        if (style == 1 || style == 3) {
            batch.star(x, y - half - 5, 2.0F, p.accent());
        } else if (style == 2) {
            batch.arc(x, y, half + 3, 205F, 335F, p.inner(), 10, 1.0F);
        } else if (style == 4) {
            // Style 4 sigil shrinks slightly under the pulse but never below 5; an outer diamond 4
            // pixels beyond the box fades out with the pulse.
            int sigil = Math.max(5, half - 2 - Math.round(pulse * 3.0F));
            batch.diamond(x, y, sigil, alpha(p.inner(), Math.round(145F + pulse * 70F)), 1.0F);
            if (pulse > 0.0F) batch.diamond(x, y, half + 4.0F, alpha(p.accent(), Math.round(pulse * 145F)), 1.0F);
        }

        // Label sits 5 pixels right of the box edge and 4 above the centre; onRenderGui draws it
        // after the batch.
        labels.add(new TargetLabel(x + half + 5, y - 4, "x" + count));
    }

    /**
     * One-coordinate quadratic Bézier, (1-t)^2 start + 2(1-t)t control + t^2 end, giving start at
     * t = 0 and end at t = 1; with 0, 10, 20 at t = 0.5 it yields 10.
     */
    private static float quadraticBezier(float start, float control, float end, float t) {
        float inverse = 1.0F - t;
        return inverse * inverse * start + 2.0F * inverse * t * control + t * t * end;
    }

    private static void drawLockTrail(HudBatch batch, float startX, float startY, float controlX,
                                      float controlY, float endX, float endY, float t,
                                      ScannerPalette p) {
        // Three ghosts trail the flying node at t - 0.085, t - 0.17 and t - 0.255, with sizes
        // 1.32, 1.04, 0.76 and alphas 83, 61, 39; a ghost whose position would fall before the
        // curve start is skipped, so fewer show early in the flight.
        for (int i = 1; i <= 3; i++) {
            float trailT = Math.max(0.0F, t - i * 0.085F);
            if (trailT <= 0.0F) continue;
            float x = quadraticBezier(startX, controlX, endX, trailT);
            float y = quadraticBezier(startY, controlY, endY, trailT);
            float size = 1.6F - i * 0.28F;
            batch.diamond(x, y, size, alpha(p.accent(), 105 - i * 22), 1.0F);
        }
    }

    /** Text label collected during the quad pass and drawn after the batch is flushed. */
    private record TargetLabel(int x, int y, String text) {}

    /** Batches HUD quads into a single position-color draw.
     * The pose matrix is copied when the batch is created. */
    private static final class HudBatch {
        private final Matrix4f matrix;
        /**
         * Null until begin(); every drawing method writes through it, so they must be called only
         * between begin() and end().
         */
        private BufferBuilder buffer;

        private HudBatch(Matrix4f matrix) {
            this.matrix = new Matrix4f(matrix);
        }

        /**
         * Sets the shader through m_172811_ and starts a QUADS buffer in format f_85815_; every
         * primitive below therefore emits four vertices per quad.
         */
        private void begin() {
            RenderSystem.setShader(GameRenderer::m_172811_);
            buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        }

        /**
         * Finishes the buffer and passes it to BufferUploader.m_231202_, submitting all queued
         * quads at once; blend, cull and depth state are whatever the caller set.
         */
        private void end() {
            BufferUploader.m_231202_(buffer.m_231175_());
        }

        /**
         * Turns a segment into a quad: (nx, ny) is the direction turned a quarter turn and scaled
         * to half the width, and the four corners are emitted around the segment. Half width is at
         * least 0.5, so width 1 gives a 1-pixel strip; segments shorter than 0.01 are dropped
         * before the division by length.
         */
        private void line(float x1, float y1, float x2, float y2, int color, float width) {
            float dx = x2 - x1, dy = y2 - y1;
            float length = Mth.m_14116_(dx * dx + dy * dy);
            if (length < 0.01F) return;
            float half = Math.max(0.5F, width * 0.5F);
            float nx = -dy / length * half, ny = dx / length * half;
            vertex(x1 + nx, y1 + ny, color);
            vertex(x2 + nx, y2 + ny, color);
            vertex(x2 - nx, y2 - ny, color);
            vertex(x1 - nx, y1 - ny, color);
        }

        /**
         * Draws a 2-pixel-wider underlay in glow at alpha 40 first, then the main line over it.
         */
        private void softLine(float x1, float y1, float x2, float y2, int color, int glow, float width) {
            line(x1, y1, x2, y2, alpha(glow, 40), width + 2.0F);
            line(x1, y1, x2, y2, color, width);
        }

        /**
         * Approximates a circular arc with `segments` chords; step i takes its angle from m_14179_
         * at fraction i / segments between start and end, and the previous point carries forward
         * so chords share endpoints. Angles are in degrees and start may exceed end.
         */
        private void arc(float cx, float cy, float radius, float start, float end, int color,
                         int segments, float width) {
            float px = cx + Mth.m_14089_((float) Math.toRadians(start)) * radius;
            float py = cy + Mth.m_14031_((float) Math.toRadians(start)) * radius;
            for (int i = 1; i <= segments; i++) {
                float angle = Mth.m_14179_(i / (float) segments, start, end);
                float rad = (float) Math.toRadians(angle);
                float nx = cx + Mth.m_14089_(rad) * radius;
                float ny = cy + Mth.m_14031_(rad) * radius;
                line(px, py, nx, ny, color, width);
                px = nx;
                py = ny;
            }
        }

        /**
         * Same stepping as arc, on an ellipse with radii rx and ry whose points are rotated by
         * tilt degrees about the centre.
         */
        private void ellipseArc(float cx, float cy, float rx, float ry, float tilt,
                                float start, float end, int color, int segments, float width) {
            float tiltRad = (float) Math.toRadians(tilt), cos = Mth.m_14089_(tiltRad), sin = Mth.m_14031_(tiltRad);
            float startRad = (float) Math.toRadians(start);
            float lx = Mth.m_14089_(startRad) * rx, ly = Mth.m_14031_(startRad) * ry;
            float px = cx + lx * cos - ly * sin;
            float py = cy + lx * sin + ly * cos;
            for (int i = 1; i <= segments; i++) {
                float angle = Mth.m_14179_(i / (float) segments, start, end);
                float rad = (float) Math.toRadians(angle);
                lx = Mth.m_14089_(rad) * rx;
                ly = Mth.m_14031_(rad) * ry;
                float nx = cx + lx * cos - ly * sin;
                float ny = cy + lx * sin + ly * cos;
                line(px, py, nx, ny, color, width);
                px = nx;
                py = ny;
            }
        }

        /**
         * Line along one ray from the centre, between the inner and outer radii.
         */
        private void radial(float cx, float cy, float inner, float outer, float degrees,
                            int color, float width) {
            float rad = (float) Math.toRadians(degrees);
            line(cx + Mth.m_14089_(rad) * inner, cy + Mth.m_14031_(rad) * inner,
                    cx + Mth.m_14089_(rad) * outer, cy + Mth.m_14031_(rad) * outer, color, width);
        }

        /**
         * Four lines joining the points radius above, right of, below and left of the centre.
         */
        private void diamond(float cx, float cy, float radius, int color, float width) {
            line(cx, cy - radius, cx + radius, cy, color, width);
            line(cx + radius, cy, cx, cy + radius, color, width);
            line(cx, cy + radius, cx - radius, cy, color, width);
            line(cx - radius, cy, cx, cy - radius, color, width);
        }

        /**
         * Plus-shaped mark of two lines, always 1 wide.
         */
        private void star(float cx, float cy, float radius, int color) {
            line(cx - radius, cy, cx + radius, cy, color, 1.0F);
            line(cx, cy - radius, cx, cy + radius, color, 1.0F);
        }

        /**
         * Filled axis-aligned quad written straight into the buffer, without going through line.
         */
        private void rect(float left, float top, float right, float bottom, int color) {
            vertex(left, top, color);
            vertex(right, top, color);
            vertex(right, bottom, color);
            vertex(left, bottom, color);
        }

        /**
         * Outline built from four lines along the edges.
         */
        private void rectOutline(float left, float top, float right, float bottom,
                                 int color, float width) {
            line(left, top, right, top, color, width);
            line(right, top, right, bottom, color, width);
            line(right, bottom, left, bottom, color, width);
            line(left, bottom, left, top, color, width);
        }

        /**
         * Transforms the point by the batch matrix and splits the packed color: bits 16-23, 8-15
         * and 0-7 give the first three channels and the top byte the last, read with >>> so values
         * above 127 stay positive.
         */
        private void vertex(float x, float y, int color) {
            buffer.m_252986_(matrix, x, y, 0.0F)
                    .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, color >>> 24)
                    .m_5752_();
        }
    }

    /**
     * Glyph kinds that drawLockGlyph can draw at a lock slot.
     */
    private enum LockGlyph { BAR, STAR, FEATHER, DIAMOND, SEAL }

    /**
     * Draws a ring through GuiGraphics: a shade layer, the style's ring with its lock glyphs, then
     * an acquire flash from -65 to 65 degrees that widens from radius + 5 to radius + 12 and fades
     * from alpha 95 as acquire falls.
     */
    private static void drawScanner(GuiGraphics g, int cx, int cy, int radius,
                                    ScannerPalette p, int style, int locks, float time,
                                    float acquire) {
        drawScannerShade(g, cx, cy, radius, p);
        switch (style) {
            case 1 -> drawStarStringScanner(g, cx, cy, radius, p, locks, time);
            case 2 -> drawGoldenCrowScanner(g, cx, cy, radius, p, locks, time);
            case 3 -> drawPurplePolarisScanner(g, cx, cy, radius, p, locks, time);
            case 4 -> drawImperialChariotScanner(g, cx, cy, radius, p, locks, time);
            default -> drawSunMeasureScanner(g, cx, cy, radius, p, locks, time);
        }

        if (acquire > 0.0F) {
            int flash = alpha(p.accent(), Math.round(95.0F * acquire));
            int flashRadius = radius + 5 + Math.round((1.0F - acquire) * 7.0F);
            drawGlowArc(g, cx, cy, flashRadius, -65F, 65F, flash, p.dim(), 20);
        }
    }

    /**
     * Four 30-degree shadow arcs just outside the ring, centred on 45, 135, 225 and 315 degrees,
     * plus the 5-pixel centre square.
     */
    private static void drawScannerShade(GuiGraphics g, int cx, int cy, int radius, ScannerPalette p) {
        for (int i = 0; i < 4; i++) {
            float center = 45F + i * 90F;
            drawArc(g, cx, cy, radius + 2, center - 15F, center + 15F, p.shadow(), 8);
        }
        g.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, p.coreShadow());
    }

    /**
     * Four 76-degree glow arcs starting at -38 + 90 * quadrant, so each is centred on a multiple
     * of 90, with short inner arcs, a 24-tick ring, a turning hand, a hollow centre diamond, a
     * reticle cross, BAR lock glyphs and cardinal brackets.
     */
    private static void drawSunMeasureScanner(GuiGraphics g, int cx, int cy, int radius,
                                              ScannerPalette p, int locks, float time) {
        for (int quadrant = 0; quadrant < 4; quadrant++) {
            float start = -38F + quadrant * 90F;
            drawGlowArc(g, cx, cy, radius, start, start + 76F, p.outer(), p.glow(), 18);
            drawArc(g, cx, cy, radius - 8, start + 7F, start + 31F, p.inner(), 8);
        }
        drawTickRing(g, cx, cy, radius - 3, 24, p.dim(), p.inner(), 3);
        // Unlike the sawtooth in drawSunMeasureV2, this hand turns steadily at 2.1 degrees per
        // clock unit.
        float sweep = time * 2.10F - 90F;
        drawRadial(g, cx, cy, 17, radius - 13, sweep, p.inner(), 1);
        drawHollowDiamond(g, cx, cy, 8, p.accent(), p.glow());
        drawReticleCross(g, cx, cy, 12, 4, p.inner());
        // Eight glyphs from -157.5 degrees in 45-degree steps end at 157.5, leaving 180 degrees
        // empty.
        drawOrbitalLocks(g, cx, cy, radius - 12, locks, -157.5F, 45F, p, LockGlyph.BAR);
        drawCardinalBrackets(g, cx, cy, radius + 7, p.outer(), p.glow(), false);
    }

    /**
     * Star-string ring from glow diamonds and lines: a six-star open chain, a rocking line across
     * the ring, a centre star and a row of STAR lock glyphs 11 pixels under the ring.
     */
    private static void drawStarStringScanner(GuiGraphics g, int cx, int cy, int radius,
                                              ScannerPalette p, int locks, float time) {
        drawGlowDiamond(g, cx, cy, radius, p.outer(), p.glow());
        drawDiamond(g, cx, cy, radius - 8, p.inner());
        drawArc(g, cx, cy, radius + 5, 202F, 338F, p.inner(), 24);
        int[][] stars = {{-26,12},{-12,-24},{8,-14},{27,-31},{24,14},{5,29}};
        for (int i = 0; i < stars.length - 1; i++) {
            drawGlowLine(g, cx + stars[i][0], cy + stars[i][1],
                    cx + stars[i + 1][0], cy + stars[i + 1][1], p.inner(), p.glow());
        }
        for (int[] star : stars) {
            drawStar(g, cx + star[0], cy + star[1], 2, p.accent(), p.glow());
        }
        float sweep = Mth.m_14031_(time * 0.085F) * 32.0F;
        // Ends move by a fifth of sweep in opposite directions, so the line rocks about the
        // centre.
        drawGlowLine(g, cx - radius + 12, cy + Math.round(sweep * 0.2F),
                cx + radius - 12, cy - Math.round(sweep * 0.2F), p.inner(), p.glow());
        drawStar(g, cx, cy, 6, p.accent(), p.glow());
        drawLinearLocks(g, cx, cy + radius + 11, locks, p, LockGlyph.STAR);
    }

    /**
     * Crow ring: glow arcs with gaps at 0 and 180 degrees, two inner arcs, five feathers per side,
     * a filled eclipse with an accent rim and eight rays, and FEATHER lock glyphs.
     */
    private static void drawGoldenCrowScanner(GuiGraphics g, int cx, int cy, int radius,
                                              ScannerPalette p, int locks, float time) {
        drawGlowArc(g, cx, cy, radius, -158F, -22F, p.outer(), p.glow(), 28);
        drawGlowArc(g, cx, cy, radius, 22F, 158F, p.outer(), p.glow(), 28);
        drawArc(g, cx, cy, radius - 9, 192F, 348F, p.inner(), 26);
        drawArc(g, cx, cy, radius - 14, 12F, 168F, p.dim(), 22);
        for (int side : new int[]{-1, 1}) {
            for (int feather = 0; feather < 5; feather++) {
                int y = cy - 20 + feather * 9;
                int inner = cx + side * (20 + feather * 2);
                int outer = cx + side * (radius + 5 - feather * 3);
                // Feathers light in step with the lock count: feather n uses outer when n < locks
                // / 2 in integer division, so 3 locks light feather 0 on each side and 8 locks
                // light feathers 0 to 3.
                int color = feather < locks / 2 ? p.outer() : p.inner();
                drawGlowLine(g, inner, y, outer, y - 7 + feather * 2, color, p.glow());
            }
        }
        int eclipse = 9 + Math.round(Mth.m_14031_(time * 0.10F) * 1.0F);
        // A glow disk 4 pixels larger under a shadow disk leaves a glowing rim around the eclipse.
        drawDisk(g, cx, cy, eclipse + 4, p.glow());
        drawDisk(g, cx, cy, eclipse, p.coreShadow());
        drawGlowArc(g, cx, cy, eclipse + 2, -72F, 72F, p.accent(), p.glow(), 16);
        drawSolarRays(g, cx, cy, eclipse + 7, 8, p.inner(), p.glow());
        // FEATHER glyphs start at 202.5 degrees and step 19.2, so the eighth sits at 336.9.
        drawOrbitalLocks(g, cx, cy, radius - 11, locks, 202.5F, 19.2F, p, LockGlyph.FEATHER);
    }

    /**
     * Polaris ring: two counter-rotating arcs and a fixed outer one, a closed six-star loop lit by
     * the first locks, a centre star and DIAMOND glyphs on a full 45-degree circle from -90.
     */
    private static void drawPurplePolarisScanner(GuiGraphics g, int cx, int cy, int radius,
                                                 ScannerPalette p, int locks, float time) {
        float orbit = time * 1.05F;
        drawGlowArc(g, cx, cy, radius, orbit, orbit + 286F, p.outer(), p.glow(), 44);
        drawArc(g, cx, cy, radius - 10, -orbit * 0.63F, -orbit * 0.63F + 224F, p.inner(), 32);
        drawArc(g, cx, cy, radius + 6, 186F, 354F, p.dim(), 26);
        int[][] stars = {{-27,14},{-11,-8},{-1,-29},{12,-8},{29,11},{9,25}};
        for (int i = 0; i < stars.length; i++) {
            int[] a = stars[i], b = stars[(i + 1) % stars.length];
            // Segment and star i light when i < locks, so only the first six locks show here; the
            // third star is one pixel larger.
            drawGlowLine(g, cx + a[0], cy + a[1], cx + b[0], cy + b[1],
                    i < locks ? p.outer() : p.inner(), p.glow());
            int size = i == 2 ? 3 : 2;
            drawStar(g, cx + a[0], cy + a[1], size, i < locks ? p.accent() : p.inner(), p.glow());
        }
        drawStar(g, cx, cy, 7, p.accent(), p.glow());
        drawOrbitalLocks(g, cx, cy, radius - 4, locks, -90F, 45F, p, LockGlyph.DIAMOND);
    }

    /**
     * Imperial ring through GuiGraphics: three arcs turning at different rates, a 32-tick ring
     * with every fourth tick major, four diagonal spokes, a crown 12 pixels above the ring, nested
     * hollow diamonds, SEAL glyphs and doubled cardinal brackets.
     */
    private static void drawImperialChariotScanner(GuiGraphics g, int cx, int cy, int radius,
                                                   ScannerPalette p, int locks, float time) {
        float orbit = time * 1.35F;
        drawGlowArc(g, cx, cy, radius + 2, orbit, orbit + 318F, p.outer(), p.glow(), 52);
        drawGlowArc(g, cx, cy, radius - 9, -orbit * 0.52F, -orbit * 0.52F + 298F, p.inner(), p.glow(), 46);
        drawArc(g, cx, cy, radius - 18, orbit * 0.30F + 28F, orbit * 0.30F + 332F, p.dim(), 38);
        drawTickRing(g, cx, cy, radius - 3, 32, p.dim(), p.inner(), 4);
        for (int axis = 0; axis < 4; axis++) {
            float angle = 45F + axis * 90F;
            drawRadial(g, cx, cy, radius - 20, radius + 7, angle, p.inner(), 1);
        }
        drawImperialCrown(g, cx, cy - radius - 12, p);
        drawHollowDiamond(g, cx, cy, 10, p.accent(), p.glow());
        drawHollowDiamond(g, cx, cy, 4, p.outer(), p.glow());
        drawOrbitalLocks(g, cx, cy, radius - 13, locks, -157.5F, 45F, p, LockGlyph.SEAL);
        drawCardinalBrackets(g, cx, cy, radius + 10, p.outer(), p.glow(), true);
    }

    /**
     * Projects the target as drawRestrainedTarget does and draws corner brackets of a gently
     * pulsing size near 18, a style mark, and a '×' + count label with a shadow box and a
     * one-pixel outer-colored bar on its left edge; here the label is drawn immediately.
     */
    private static void drawTargetBox(Minecraft mc, GuiGraphics g, LivingEntity target, int count,
                                      ScannerPalette p, int style, float time) {
        Vector4f screen = projectToScreen(target.m_20299_(mc.m_91296_()));
        if (screen == null) return;

        int x = Math.round(screen.x());
        int y = Math.round(screen.y());
        int size = Math.round(18F * (1.0F + Mth.m_14031_(time * 0.48F) * 0.05F));
        drawTargetBrackets(g, x, y, size, p);

        if (style == 2) {
            drawGlowArc(g, x, y, size / 2 + 5, -145F, 145F, p.outer(), p.glow(), 18);
        } else if (style == 1) {
            drawStar(g, x, y, 4, p.accent(), p.glow());
        } else if (style == 3) {
            drawArc(g, x, y, size / 2 + 4, time * 2.40F, time * 2.40F + 255F, p.outer(), 20);
        } else if (style == 4) {
            drawHollowDiamond(g, x, y, size / 2, p.outer(), p.glow());
        }

        String label = "×" + count;
        int labelWidth = mc.f_91062_.m_92895_(label);
        int lx = x + size / 2 + 7, ly = y - 5;
        g.m_280509_(lx - 3, ly - 2, lx + labelWidth + 3, ly + 10, p.coreShadow());
        g.m_280509_(lx - 3, ly - 2, lx - 2, ly + 10, p.outer());
        g.m_280056_(mc.f_91062_, label, lx, ly, p.accent(), false);
    }

    /**
     * Draws the arc at radius + 2 and + 1 in glow with alpha 35 and 62, then at radius in the main
     * color, so the halo lies just outside the line.
     */
    private static void drawGlowArc(GuiGraphics g, int cx, int cy, int radius, float start,
                                    float end, int color, int glow, int segments) {
        drawArc(g, cx, cy, radius + 2, start, end, alpha(glow, 35), segments);
        drawArc(g, cx, cy, radius + 1, start, end, alpha(glow, 62), segments);
        drawArc(g, cx, cy, radius, start, end, color, segments);
    }

    /**
     * Halo by overdraw: the same line at widths 4 and 2 in glow with alpha 38 and 68, then 1 pixel
     * in the main color.
     */
    private static void drawGlowLine(GuiGraphics g, int x1, int y1, int x2, int y2,
                                     int color, int glow) {
        drawLine(g, x1, y1, x2, y2, alpha(glow, 38), 4);
        drawLine(g, x1, y1, x2, y2, alpha(glow, 68), 2);
        drawLine(g, x1, y1, x2, y2, color, 1);
    }

    /**
     * Same three-layer halo as drawGlowArc, applied to a diamond.
     */
    private static void drawGlowDiamond(GuiGraphics g, int cx, int cy, int radius,
                                        int color, int glow) {
        drawDiamond(g, cx, cy, radius + 2, alpha(glow, 34));
        drawDiamond(g, cx, cy, radius + 1, alpha(glow, 60));
        drawDiamond(g, cx, cy, radius, color);
    }

    /**
     * Adds an inner diamond 3 pixels smaller at alpha 125, only when radius is at least 6 so it
     * keeps a visible size.
     */
    private static void drawHollowDiamond(GuiGraphics g, int cx, int cy, int radius,
                                          int color, int glow) {
        drawGlowDiamond(g, cx, cy, radius, color, glow);
        if (radius >= 6) drawDiamond(g, cx, cy, radius - 3, alpha(color, 125));
    }

    /**
     * Places count ticks evenly from -90 degrees; every majorStride-th tick is 5 pixels long in
     * major, the rest 2 pixels in dim. With count 24 and stride 3 ticks are 15 degrees apart and a
     * major one falls every 45.
     */
    private static void drawTickRing(GuiGraphics g, int cx, int cy, int radius, int count,
                                     int dim, int major, int majorStride) {
        for (int i = 0; i < count; i++) {
            float angle = -90F + i * 360F / count;
            boolean primary = i % majorStride == 0;
            drawRadial(g, cx, cy, radius - (primary ? 5 : 2), radius, angle,
                    primary ? major : dim, 1);
        }
    }

    /**
     * Endpoints are rounded to whole pixels because drawLine takes ints.
     */
    private static void drawRadial(GuiGraphics g, int cx, int cy, int inner, int outer,
                                   float degrees, int color, int size) {
        float rad = (float) Math.toRadians(degrees);
        int x1 = cx + Math.round(Mth.m_14089_(rad) * inner);
        int y1 = cy + Math.round(Mth.m_14031_(rad) * inner);
        int x2 = cx + Math.round(Mth.m_14089_(rad) * outer);
        int y2 = cy + Math.round(Mth.m_14031_(rad) * outer);
        drawLine(g, x1, y1, x2, y2, color, size);
    }

    /**
     * Four arms running from gap to arm pixels out, leaving the centre open.
     */
    private static void drawReticleCross(GuiGraphics g, int cx, int cy, int arm, int gap,
                                         int color) {
        drawLine(g, cx - arm, cy, cx - gap, cy, color, 1);
        drawLine(g, cx + gap, cy, cx + arm, cy, color, 1);
        drawLine(g, cx, cy - arm, cx, cy - gap, color, 1);
        drawLine(g, cx, cy + gap, cx, cy + arm, color, 1);
    }

    /**
     * At each quarter angle from -90, draws a glowing 14-pixel bar across the ray at the given
     * radius with 5-pixel legs at both ends pointing back toward the centre; doubled adds a
     * fainter bar 10 pixels further in.
     */
    private static void drawCardinalBrackets(GuiGraphics g, int cx, int cy, int radius,
                                             int color, int glow, boolean doubled) {
        for (int i = 0; i < 4; i++) {
            float rad = (float) Math.toRadians(-90F + i * 90F);
            int px = cx + Math.round(Mth.m_14089_(rad) * radius);
            int py = cy + Math.round(Mth.m_14031_(rad) * radius);
            int tx = Math.round(-Mth.m_14031_(rad) * 7F), ty = Math.round(Mth.m_14089_(rad) * 7F);
            int ix = Math.round(-Mth.m_14089_(rad) * 5F), iy = Math.round(-Mth.m_14031_(rad) * 5F);
            drawGlowLine(g, px - tx, py - ty, px + tx, py + ty, color, glow);
            drawLine(g, px - tx, py - ty, px - tx + ix, py - ty + iy, color, 1);
            drawLine(g, px + tx, py + ty, px + tx + ix, py + ty + iy, color, 1);
            if (doubled) {
                drawLine(g, px - tx + ix * 2, py - ty + iy * 2,
                        px + tx + ix * 2, py + ty + iy * 2, alpha(color, 135), 1);
            }
        }
    }

    /**
     * Places all MAX_ARROWS glyphs at start + i * step degrees on a circle; the first `locks` are
     * active, and the angle is passed on so BAR glyphs can lie across the ray.
     */
    private static void drawOrbitalLocks(GuiGraphics g, int cx, int cy, int radius, int locks,
                                         float start, float step, ScannerPalette p, LockGlyph glyph) {
        for (int i = 0; i < MAX_ARROWS; i++) {
            float angle = start + i * step;
            float rad = (float) Math.toRadians(angle);
            int x = cx + Math.round(Mth.m_14089_(rad) * radius);
            int y = cy + Math.round(Mth.m_14031_(rad) * radius);
            drawLockGlyph(g, x, y, angle, i < locks, p, glyph);
        }
    }

    /**
     * Row of MAX_ARROWS glyphs 10 pixels apart centred on cx (cx - 35 to cx + 35 for 8) on a
     * baseline reaching 7 pixels past each end.
     */
    private static void drawLinearLocks(GuiGraphics g, int cx, int y, int locks,
                                        ScannerPalette p, LockGlyph glyph) {
        int spacing = 10;
        int startX = cx - (spacing * (MAX_ARROWS - 1)) / 2;
        drawLine(g, startX - 7, y, startX + spacing * (MAX_ARROWS - 1) + 7, y, p.dim(), 1);
        for (int i = 0; i < MAX_ARROWS; i++) {
            drawLockGlyph(g, startX + i * spacing, y, 0F, i < locks, p, glyph);
        }
    }

    /**
     * Active glyphs use accent and outer; inactive ones use dim and a faded inner. Inactive BAR
     * and STAR glyphs get glow 0, whose top byte is 0, so drawStar skips its halo.
     */
    private static void drawLockGlyph(GuiGraphics g, int x, int y, float angle, boolean active,
                                      ScannerPalette p, LockGlyph glyph) {
        int color = active ? p.accent() : p.dim();
        int alt = active ? p.outer() : alpha(p.inner(), 105);
        switch (glyph) {
            case BAR -> {
                float rad = (float) Math.toRadians(angle);
                // BAR is a 6-pixel bar across the ray at this angle; at angle 0 it stands
                // vertical.
                int tx = Math.round(-Mth.m_14031_(rad) * 3F), ty = Math.round(Mth.m_14089_(rad) * 3F);
                drawGlowLine(g, x - tx, y - ty, x + tx, y + ty, color, active ? p.glow() : 0);
            }
            case STAR -> drawStar(g, x, y, active ? 3 : 2, color, active ? p.glow() : 0);
            case FEATHER -> {
                drawLine(g, x - 3, y + 2, x + 3, y - 2, alt, 1);
                drawLine(g, x - 1, y + 2, x + 2, y, color, 1);
                if (active) g.m_280509_(x + 2, y - 2, x + 4, y, color);
            }
            case DIAMOND -> {
                drawDiamond(g, x, y, active ? 3 : 2, color);
                if (active) g.m_280509_(x, y, x + 1, y + 1, p.accent());
            }
            case SEAL -> {
                drawDiamond(g, x, y, 4, alt);
                g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
                if (active) drawDiamond(g, x, y, 2, p.accent());
            }
        }
    }

    /**
     * Plus-shaped star with an optional halo, drawn only when glow's top byte is nonzero, and for
     * radius 3 or more shorter diagonals at half length in integer division (radius 3 gives 1,
     * radius 6 gives 3) at alpha 170.
     */
    private static void drawStar(GuiGraphics g, int cx, int cy, int radius, int color, int glow) {
        if ((glow >>> 24) != 0) {
            drawLine(g, cx - radius - 2, cy, cx + radius + 2, cy, alpha(glow, 42), 3);
            drawLine(g, cx, cy - radius - 2, cx, cy + radius + 2, alpha(glow, 42), 3);
        }
        drawLine(g, cx - radius, cy, cx + radius, cy, color, 1);
        drawLine(g, cx, cy - radius, cx, cy + radius, color, 1);
        if (radius >= 3) {
            drawLine(g, cx - radius / 2, cy - radius / 2, cx + radius / 2, cy + radius / 2,
                    alpha(color, 170), 1);
            drawLine(g, cx + radius / 2, cy - radius / 2, cx - radius / 2, cy + radius / 2,
                    alpha(color, 170), 1);
        }
    }

    /**
     * Fills a disk row by row: each row from -radius to radius gets a one-pixel fill of half width
     * round(m_14116_(radius^2 - row^2)); for radius 4 the middle row spans cx - 4 to cx + 5.
     */
    private static void drawDisk(GuiGraphics g, int cx, int cy, int radius, int color) {
        for (int row = -radius; row <= radius; row++) {
            int width = Math.round(Mth.m_14116_(radius * radius - row * row));
            g.m_280509_(cx - width, cy + row, cx + width + 1, cy + row + 1, color);
        }
    }

    /**
     * Rays start innerRadius out, evenly spaced from -90 degrees, alternating 9 and 5 pixels long
     * beginning with a long one.
     */
    private static void drawSolarRays(GuiGraphics g, int cx, int cy, int innerRadius, int rayCount,
                                      int color, int glow) {
        for (int i = 0; i < rayCount; i++) {
            float angle = i * 360F / rayCount - 90F;
            float rad = (float) Math.toRadians(angle);
            int length = i % 2 == 0 ? 9 : 5;
            int x1 = cx + Math.round(Mth.m_14089_(rad) * innerRadius);
            int y1 = cy + Math.round(Mth.m_14031_(rad) * innerRadius);
            int x2 = cx + Math.round(Mth.m_14089_(rad) * (innerRadius + length));
            int y2 = cy + Math.round(Mth.m_14031_(rad) * (innerRadius + length));
            drawGlowLine(g, x1, y1, x2, y2, color, glow);
        }
    }

    private static void drawImperialCrown(GuiGraphics g, int cx, int cy, ScannerPalette p) {
        drawGlowLine(g, cx - 12, cy + 5, cx - 12, cy, p.inner(), p.glow());
        drawGlowLine(g, cx - 12, cy, cx - 5, cy + 3, p.outer(), p.glow());
        drawGlowLine(g, cx - 5, cy + 3, cx, cy - 5, p.accent(), p.glow());
        drawGlowLine(g, cx, cy - 5, cx + 5, cy + 3, p.accent(), p.glow());
        drawGlowLine(g, cx + 5, cy + 3, cx + 12, cy, p.outer(), p.glow());
        drawGlowLine(g, cx + 12, cy, cx + 12, cy + 5, p.inner(), p.glow());
        drawLine(g, cx - 12, cy + 5, cx + 12, cy + 5, p.outer(), 1);
        g.m_280509_(cx - 1, cy - 7, cx + 2, cy - 4, p.accent());
    }

    /**
     * Corner brackets for a size-wide box: half = size / 2 and arm = max(5, size / 3), so size 18
     * gives half 9 and arm 6. Each corner's sign pair turns its arms inward; each arm is a 3-wide
     * glow stroke under a 1-pixel line, with a 3-pixel accent dot on the corner.
     */
    private static void drawTargetBrackets(GuiGraphics g, int cx, int cy, int size,
                                           ScannerPalette p) {
        int half = size / 2, arm = Math.max(5, size / 3);
        int[][] corners = {
                {cx - half, cy - half, 1, 1},
                {cx + half, cy - half, -1, 1},
                {cx - half, cy + half, 1, -1},
                {cx + half, cy + half, -1, -1}
        };
        for (int[] c : corners) {
            int x = c[0], y = c[1], sx = c[2], sy = c[3];
            drawLine(g, x, y, x + sx * arm, y, alpha(p.glow(), 55), 3);
            drawLine(g, x, y, x, y + sy * arm, alpha(p.glow(), 55), 3);
            drawLine(g, x, y, x + sx * arm, y, p.outer(), 1);
            drawLine(g, x, y, x, y + sy * arm, p.outer(), 1);
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, p.accent());
        }
    }

    /**
     * Keeps the low 24 bits of rgb and sets the top byte to alpha after passing it through
     * m_14045_ with 0 and 255, so any alpha already in rgb is discarded; alpha(c, 128) gives c's
     * color with top byte 128.
     */
    private static int alpha(int rgb, int alpha) {
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Seven packed ARGB colors per style: outer and inner for ring lines, accent for highlights
     * and labels, dim for idle slots, glow for halos, shadow for shade arcs and coreShadow for
     * centre squares and label boxes.
     */
    private record ScannerPalette(
            int outer,
            int inner,
            int accent,
            int dim,
            int glow,
            int shadow,
            int coreShadow) {
        /**
         * Styles outside 1 to 4 take the default set. For styles other than 4 a full rail raises
         * outer's alpha from 218 to 255 and accent's to 255; style 4 uses 235 or 255 for outer and
         * a fixed 255 for accent. The other five colors ignore full.
         */
        private static ScannerPalette of(int style, boolean full) {
            int boost = full ? 255 : 218;
            return switch (style) {
                case 1 -> new ScannerPalette(
                        alpha(0xA8D8F1, boost), alpha(0x7298B8, 185), alpha(0xF2FBFF, full ? 255 : 230),
                        alpha(0x3A5368, 105), alpha(0x7CC9F2, 115), alpha(0x101922, 82), alpha(0x070B10, 198));
                case 2 -> new ScannerPalette(
                        alpha(0xE7A83E, boost), alpha(0xBD672E, 195), alpha(0xFFF0A4, full ? 255 : 235),
                        alpha(0x704021, 112), alpha(0xFF8A24, 132), alpha(0x281408, 88), alpha(0x100805, 210));
                case 3 -> new ScannerPalette(
                        alpha(0xB795F2, boost), alpha(0x6E62C8, 193), alpha(0xF2E8FF, full ? 255 : 235),
                        alpha(0x443A72, 110), alpha(0x9670F0, 126), alpha(0x160F2A, 86), alpha(0x080610, 207));
                case 4 -> new ScannerPalette(
                        alpha(0xE2D1A7, full ? 255 : 235), alpha(0x7899A8, 198), alpha(0xFFF8E2, 255),
                        alpha(0x4D5960, 112), alpha(0xB7DDE4, 126), alpha(0x171B1D, 88), alpha(0x080A0B, 212));
                default -> new ScannerPalette(
                        alpha(0xD5B369, boost), alpha(0x9B783C, 187), alpha(0xF7E7B5, full ? 255 : 232),
                        alpha(0x574526, 105), alpha(0xC99A43, 112), alpha(0x21170B, 82), alpha(0x0D0904, 202));
            };
        }
    }

    /* ── Utilities ───────────────────────────────────────────── */

    private static int totalLocks() {
        // Sum of all per-target counts, i.e. the locks held this session; it can exceed the number
        // of entries because one entity can hold several locks.
        int sum = 0;
        for (int count : lockedTargets.values()) sum += count;
        return sum;
    }

    private static void clearAllGlow(Minecraft mc) {
        // Without a level nothing is cleared; ids that no longer resolve to an entity are skipped.
        if (mc.f_91073_ == null) return;
        for (int entityId : lockedTargets.keySet()) {
            Entity entity = mc.f_91073_.m_6815_(entityId);
            if (entity != null) entity.m_146915_(false);
        }
    }

    /**
     * Same chord stepping as HudBatch.arc but through drawLine; positions stay floats between
     * steps and are rounded only when drawn, so rounding error does not build up along the arc.
     */
    private static void drawArc(GuiGraphics g, int cx, int cy, int radius,
                                float start, float end, int color, int segments) {
        float previousX = cx + Mth.m_14089_((float) Math.toRadians(start)) * radius;
        float previousY = cy + Mth.m_14031_((float) Math.toRadians(start)) * radius;
        for (int i = 1; i <= segments; i++) {
            float angle = Mth.m_14179_(i / (float) segments, start, end);
            float x = cx + Mth.m_14089_((float) Math.toRadians(angle)) * radius;
            float y = cy + Mth.m_14031_((float) Math.toRadians(angle)) * radius;
            drawLine(g, Math.round(previousX), Math.round(previousY),
                    Math.round(x), Math.round(y), color, 1);
            previousX = x;
            previousY = y;
        }
    }

    /**
     * Integer-pixel diamond drawn with 1-pixel lines.
     */
    private static void drawDiamond(GuiGraphics g, int cx, int cy, int radius, int color) {
        drawLine(g, cx, cy - radius, cx + radius, cy, color, 1);
        drawLine(g, cx + radius, cy, cx, cy + radius, color, 1);
        drawLine(g, cx, cy + radius, cx - radius, cy, color, 1);
        drawLine(g, cx - radius, cy, cx, cy - radius, color, 1);
    }

    /**
     * Draws a line as one m_280509_ rectangle in a pose moved to (x1, y1) and turned by atan2(dy,
     * dx), so it runs along local x for the rounded length. Thickness spans -size/2 to (size+1)/2
     * in integer division: size 1 gives 0 to 1, size 3 gives -1 to 2, size 4 gives -2 to 2. Lines
     * under half a pixel are skipped; the pose changes sit between m_85836_ and m_85849_.
     */
    private static void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2,
                                 int color, int size) {
        float dx = x2 - x1, dy = y2 - y1;
        float length = Mth.m_14116_(dx * dx + dy * dy);
        if (length < 0.5F) return;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x1, y1, 0.0F);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        g.m_280509_(0, -size / 2, Math.max(1, Math.round(length)), Math.max(1, (size + 1) / 2), color);
        g.m_280168_().m_85849_();
    }

    /* ── Projection ──────────────────────────────────────────── */

    @SubscribeEvent
    public static void onRenderLevelLast(RenderLevelStageEvent event) {
        // Captured at AFTER_PARTICLES in every level render, so projectToScreen in the same
        // frame's GUI pass works with this frame's matrices.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        lastModelViewMatrix.set(event.getPoseStack().m_85850_().m_252922_());
        lastProjectionMatrix.set(RenderSystem.getProjectionMatrix());
    }

    /**
     * Maps a world position to window pixels: subtracts the position of m_109153_, applies the
     * captured pose matrix and then the projection, and divides x and y by w. Returns null with no
     * camera or when w is not positive, which covers points behind the viewer. ndc (0, 0) lands at
     * the window centre and ndc y 1 at the top, since screen y grows downward; clip-space z and w
     * are passed through.
     */
    private static Vector4f projectToScreen(Vec3 worldPos) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_.m_109153_() == null) return null;
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        Vector4f pos = new Vector4f(
                (float) (worldPos.f_82479_ - camera.f_82479_),
                (float) (worldPos.f_82480_ - camera.f_82480_),
                (float) (worldPos.f_82481_ - camera.f_82481_),
                1.0F);
        pos.mul(lastModelViewMatrix);
        pos.mul(lastProjectionMatrix);
        if (pos.w() <= 0.0F) return null;
        float invW = 1.0F / pos.w();
        float ndcX = pos.x() * invW, ndcY = pos.y() * invW;
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        return new Vector4f((ndcX + 1.0F) * 0.5F * width, (1.0F - ndcY) * 0.5F * height, pos.z(), pos.w());
    }
}
