/*
 * Keeps the client-side state behind the shield HUD and effects. The two accept methods check
 * incoming state and visual packets against the current level and player, then record start times
 * for health, visibility, cooldown and cue flashes; the renderer samples these at any time through
 * now, health, visibility, cooldown and flash. All state is static and shared, and ensureContext
 * wipes it whenever the level or player object changes. The end-of-tick handler trims effects,
 * sound times and flashes, and fades the HUD out when !player.m_6084_() holds or no state packet
 * has arrived for over 100; logging out clears everything.
 */
package com.example.mymod.shield.client;

import com.example.mymod.networking.KersainStatePacket;
import com.example.mymod.networking.KersainVisualPacket;
import com.example.mymod.shield.KersainPresentationRules;
import com.example.mymod.shield.KersainPresentationRules.Cue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT)
public final class KersainClientPresentation {
    /**
     * One visual cue with the time it arrived; tick removes it once the cue's duration has passed.
     */
    public record Effect(KersainVisualPacket packet, double started) {}

    /**
     * Held to at most 96 entries by accept, which drops the oldest first.
     */
    static final List<Effect> EFFECTS = new ArrayList<>();
    /**
     * Latest arrival time of each cue owned by the local player; tick drops entries older than 40.
     */
    private static final EnumMap<Cue, Double> FLASHES = new EnumMap<>(Cue.class);
    /**
     * Time of the last sound played per owner, used to space out repeated cue sounds.
     */
    private static final Map<UUID, Double> LAST_SOUND = new HashMap<>();
    private static ClientLevel level;
    private static LocalPlayer player;
    private static KersainStatePacket state;
    private static int displayFlags;
    private static double received;
    /**
     * Each from/to/at triple is one transition: the value is interpolated from "from" toward "to",
     * measured from time "at".
     */
    private static double healthFrom = 1;
    private static double healthTo = 1;
    private static double healthAt;
    private static double visibilityFrom;
    private static double visibilityTo;
    private static double visibilityAt;
    /**
     * Gap between the cooldown shown just before the latest state packet and that packet's
     * remaining ticks; cooldown() adds it back, weighted by 1 - smooth(age / 6).
     */
    private static double cooldownCorrection;

    /**
     * Cues with no entry play no sound; REWIND and SPARE_USED share one sound.
     */
    private static final Map<Cue, SoundEvent> SOUNDS = Map.of(
            Cue.REWIND, sound("rewind"),
            Cue.BEGIN, sound("begin"),
            Cue.FOURTH_BREAK, sound("fracture"),
            Cue.COMPLETE, sound("complete"),
            Cue.RESET, sound("reset"),
            Cue.SPARE_USED, sound("rewind")
    );

    private KersainClientPresentation() {
    }

    private static SoundEvent sound(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("fantasyweapons", "kersain." + path));
    }

    static double now(float partial) {
        return level == null ? 0 : level.m_46467_() + (double) partial;
    }

    /**
     * Returns true only when both level and player exist; a change of either object first clears
     * all cached state, so nothing from the old level or player carries over.
     */
    private static boolean ensureContext() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != level || mc.f_91074_ != player) {
            clear();
            level = mc.f_91073_;
            player = mc.f_91074_;
        }
        return level != null && player != null;
    }

    public static void accept(KersainStatePacket packet) {
        // Ignores packets for another player or dimension, or with a lower revision than the one
        // held; an equal revision is accepted.
        if (!ensureContext()
                || !packet.owner().equals(player.m_20148_())
                || !packet.dimension().equals(level.m_46472_().m_135782_())
                || state != null && packet.revision() < state.revision()) return;
        double time = now(Minecraft.m_91087_().m_91296_());
        double oldCooldown = cooldown(time);
        // A new health target starts a transition from the value currently shown rather than
        // jumping; the very first packet starts at its own value.
        if (state == null || healthTo != packet.healthFraction()) {
            healthFrom = state == null ? packet.healthFraction() : health(time);
            healthTo = KersainPresentationRules.clamp(packet.healthFraction());
            healthAt = time;
        }
        // bit 1 decides whether the HUD should be shown
        double target = (packet.flags() & 1) != 0 ? 1 : 0;
        // Flags update only while the HUD is meant to be shown, so a fading-out HUD keeps the last
        // visible flags.
        if (target > 0) displayFlags = packet.flags();
        if (visibilityTo != target) {
            visibilityFrom = visibility(time); visibilityTo = target; visibilityAt = time;
        }
        cooldownCorrection = state == null ? 0 : oldCooldown - packet.remainingTicks();
        state = packet;
        received = time;
    }

    /**
     * Cues from another dimension, or whose origin measures over 96 * 96 from the player's
     * position, are ignored.
     */
    public static void accept(KersainVisualPacket packet) {
        if (!ensureContext() || !packet.dimension().equals(level.m_46472_().m_135782_())) return;
        if (packet.origin().m_82557_(player.m_20182_()) > 96 * 96) return;
        double time = now(Minecraft.m_91087_().m_91296_());
        if (EFFECTS.size() >= 96) EFFECTS.remove(0);
        EFFECTS.add(new Effect(packet, time));
        // Only the local player's own cues trigger HUD flashes; other owners' cues still get
        // effects and sounds.
        if (packet.owner().equals(player.m_20148_())) FLASHES.put(packet.cue(), time);
        SoundEvent sound = SOUNDS.get(packet.cue());
        // BEGIN and FOURTH_BREAK always play; other cues play only if 5 or more have passed since
        // that owner's last played sound, so sounds at 10 and 13 leave the second silent. An owner
        // never heard defaults to -100, so its first sound plays.
        if (sound != null
                && (packet.cue() == Cue.BEGIN || packet.cue() == Cue.FOURTH_BREAK
                || time - LAST_SOUND.getOrDefault(packet.owner(), -100D) >= 5)) {
            LAST_SOUND.put(packet.owner(), time);
            float volume = packet.cue() == Cue.BEGIN ? .6F
                    : packet.cue() == Cue.FOURTH_BREAK ? .55F : .32F;
            level.m_7785_(packet.origin().f_82479_, packet.origin().f_82480_,
                    packet.origin().f_82481_, sound, SoundSource.PLAYERS, volume, 1, false);
        }
    }

    static int flags() { return displayFlags; }
    /**
     * Falls back to 1200 without state and never returns below 1, so the HUD can divide by it.
     */
    static int duration() { return state == null ? 1200 : Math.max(1, state.totalTicks()); }
    static double health(double time) { return KersainPresentationRules.interpolate(healthFrom, healthTo, time - healthAt, 4); }
    static double visibility(double time) { return KersainPresentationRules.interpolate(visibilityFrom, visibilityTo, time - visibilityAt, 6); }
    /**
     * Returns 0 without state and never goes below 0.
     */
    static double cooldown(double time) {
        if (state == null) return 0;
        double age = time - received;
        return Math.max(0, KersainPresentationRules.remaining(state.remainingTicks(), age)
                + cooldownCorrection * (1 - KersainPresentationRules.smooth(age / 6)));
    }

    /**
     * A cue that never flashed counts as fired at -10000, far in the past.
     */
    static double flash(Cue cue, double time) {
        return KersainPresentationRules.envelope(time - FLASHES.getOrDefault(cue, -10_000D), KersainPresentationRules.duration(cue));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, at the end phase, on whole-tick time with no partial
        // fraction.
        if (event.phase != TickEvent.Phase.END || !ensureContext()) return;
        double time = now(0);
        EFFECTS.removeIf(effect -> time - effect.started() >= KersainPresentationRules.duration(effect.packet().cue()));
        LAST_SOUND.values().removeIf(value -> time - value > 100);
        FLASHES.entrySet().removeIf(entry -> time - entry.getValue() > 40);
        // Starts the fade-out once: setting visibilityTo to 0 stops this condition from matching
        // again.
        if (state != null && (!player.m_6084_() || time - received > 100) && visibilityTo > 0) {
            visibilityFrom = visibility(time); visibilityTo = 0; visibilityAt = time;
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { clear(); }

    /**
     * Resets every field to its declared start, health to 1 included, so the next state packet
     * starts fresh.
     */
    public static void clear() {
        state = null; level = null; player = null; EFFECTS.clear(); FLASHES.clear();
        LAST_SOUND.clear(); displayFlags = 0; visibilityTo = visibilityFrom = 0;
        cooldownCorrection = visibilityAt = healthAt = received = 0; healthTo = healthFrom = 1;
    }
}
