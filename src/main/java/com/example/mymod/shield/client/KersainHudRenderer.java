/*
 * Draws the shield HUD after the hotbar overlay, using only values read from
 * KersainClientPresentation at the current partial-tick time. It returns early under the listed
 * client conditions or when visibility is below .015, and slides the panel in from the left by up
 * to 5 as it fades in. A dial shows readiness as an inner arc, hands that turn faster while
 * active, and rings for pulse, fracture and flag 8. Beside it sit the name, status, spare marker,
 * cooldown seconds and, while active, a health bar. Every shape is built from thin rotated
 * rectangles drawn by line.
 */
package com.example.mymod.shield.client;

import com.example.mymod.shield.KersainPresentationRules;
import com.example.mymod.shield.KersainPresentationRules.Cue;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT)
public final class KersainHudRenderer {
    private KersainHudRenderer() {
    }

    @SubscribeEvent
    public static void draw(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type() || mc.f_91074_ == null
                || mc.f_91066_.f_92062_ || mc.f_91080_ != null || mc.f_91074_.m_5833_()) return;

        double now = KersainClientPresentation.now(event.getPartialTick());
        double alpha = KersainClientPresentation.visibility(now);
        if (alpha < .015) return;
        GuiGraphics g = event.getGuiGraphics();
        int flags = KersainClientPresentation.flags();
        boolean active = (flags & 2) != 0;
        double cooldown = KersainClientPresentation.cooldown(now);
        double rewind = KersainClientPresentation.flash(Cue.REWIND, now);
        double start = KersainClientPresentation.flash(Cue.BEGIN, now);
        double reset = KersainClientPresentation.flash(Cue.RESET, now);
        double fracture = KersainClientPresentation.flash(Cue.FOURTH_BREAK, now);
        double finish = KersainClientPresentation.flash(Cue.COMPLETE, now);
        // Anchored 12 from the left and 108 above the value from m_85446_(), but never higher than
        // y = 12.
        float x = 12, y = Math.max(12, mc.m_91268_().m_85446_() - 108);
        // Everything below runs inside this pushed pose, popped at the end, so its translation
        // stays out of other overlays.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(x - (1 - alpha) * 5, y, 0);
        // Twelve 13-wide strips make a 156-wide backing whose opacity falls from .62 to about
        // .213, left to right.
        for (int i = 0; i < 12; i++) g.m_280509_(i * 13, 0, i * 13 + 13, 48, color(0x0C151C, alpha * (.62 - i * .037)));
        line(g, 7, 0, 114, 0, .6, 0xD4B67B, alpha * .30);
        double cx = 23, cy = 21;
        arc(g, cx, cy, 16, 0, Math.PI * 2, .65, 0x66757C, alpha * .70);
        arc(g, cx, cy, 18, -.5, 1.6, .60, 0xD4B67B, alpha * .65);
        arc(g, cx, cy, 18, 2.65, 4.75, .60, 0xD4B67B, alpha * .65);
        // 48 ticks around the dial; every fourth is longer, thicker and drawn in 0xD4B67B.
        for (int i = 0; i < 48; i++) {
            double a = Math.PI * 2 * i / 48;
            radial(g, cx, cy, a, i % 4 == 0 ? 12.5 : 14, 15.5, i % 4 == 0 ? .8 : .5, i % 4 == 0 ? 0xD4B67B : 0x66757C, alpha * .85);
        }
        // Fraction of the duration already elapsed: 300 left of 1200 gives .75, so the inner arc
        // sweeps three quarters clockwise from the top.
        double ready = 1 - KersainPresentationRules.clamp(cooldown / KersainClientPresentation.duration());
        arc(g, cx, cy, 10.5, -Math.PI / 2, -Math.PI / 2 + Math.PI * 2 * ready, 1.0, 0xDEEAE8, alpha * (cooldown > 0 ? .7 : .95));
        // The hand turns with time, faster while active (.1 versus .012), and swings back by
        // rewind * .9 during a rewind flash.
        double hand = -Math.PI / 2 - now * (active ? .1 : .012) - rewind * .9;
        radial(g, cx, cy, hand, -2.5, 9, .8, 0xDEEAE8, alpha);
        radial(g, cx, cy, hand * .38 - 1, -1.2, 6, .65, 0xD4B67B, alpha * .9);
        diamond(g, cx, cy, 1.6, 0xD4B67B, alpha);
        // The strongest of four cue flashes drives one ring, radius 21 at no pulse down to 19 at
        // pulse 1.
        double pulse = Math.max(Math.max(rewind, start), Math.max(reset, finish));
        if (pulse > .01) arc(g, cx, cy, 19 + 2 * (1 - pulse), 0, Math.PI * 2, .7, 0xDEEAE8, alpha * pulse * .7);
        if ((flags & 8) != 0) {
            arc(g, cx, cy, 21, -.8, .8, .8, 0xDEEAE8, alpha * .7);
            arc(g, cx, cy, 21, Math.PI - .8, Math.PI + .8, .8, 0xDEEAE8, alpha * .7);
        }
        // Eight short arcs, 45 degrees apart, drift outward from radius 21 toward 26 as the
        // fracture flash fades.
        if (fracture > .01) for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            arc(g, cx, cy, 21 + (1 - fracture) * 5, a, a + .23, .8, 0xD4B67B, fracture * alpha);
        }

        text(g, "hud.fantasyweapons.kersain.name", 48, 5, 0xD4B67B, alpha);
        // Precedence: active first, then a cooldown above .5, then flag 0x10, else spare; the
        // choice becomes the translation key suffix.
        String status = active ? "returning" : cooldown > .5 ? "cooldown" : (flags & 0x10) != 0 ? "ready" : "spare";
        text(g, "hud.fantasyweapons.kersain." + status, 48, 18, 0xDEEAE8, alpha * .85);
        if ((flags & 4) != 0) {
            // Right-aligned to end at x 132, using the width of the translated label.
            text(g, "hud.fantasyweapons.kersain.spare_label", 132 - mc.f_91062_.m_92852_(Component.m_237115_("hud.fantasyweapons.kersain.spare_label")), 5, 0xD4B67B, alpha * .85);
            diamond(g, 139, 9, 3.1, 0xD4B67B, alpha * .90);
            diamond(g, 139, 9, 1.2, 0xDEEAE8, alpha);
        }
        if (cooldown > .5) {
            // Rounds up to whole seconds at 20 units each, so 21 left shows 2s.
            String seconds = Integer.toString((int) Math.ceil(cooldown / 20)) + "s";
            g.m_280056_(mc.f_91062_, seconds, 142 - mc.f_91062_.m_92895_(seconds), 19, color(0xD4B67B, alpha * .80), false);
        }
        if (active) {
            line(g, 48, 33, 142, 33, 1.0, 0x66757C, alpha * .5);
            double hp = KersainClientPresentation.health(now);
            // The bar spans 94 from x 48, so health .5 fills to x 95.
            line(g, 48, 33, 48 + 94 * hp, 33, 1.2, 0xDEEAE8, alpha * .9);
            diamond(g, 48 + 94 * hp, 33, 1.8, 0xD4B67B, alpha);
            if ((flags & 8) != 0) {
                // Draws the fourth label at .8 scale at (48, 38) in its own pose, so the scale
                // doesn't spread to later drawing.
                g.m_280168_().m_85836_(); g.m_280168_().m_252880_(48, 38, 0); g.m_280168_().m_85841_(.8f, .8f, 1); text(g, "hud.fantasyweapons.kersain.fourth", 0, 0, 0xD4B67B, alpha * .75); g.m_280168_().m_85849_();
            }
        } else {
            line(g, 48, 33, 92, 33, .55, 0xD4B67B, alpha * .27);
        }
        g.m_280168_().m_85849_();
    }

    /**
     * Text below alpha .025 is skipped.
     */
    private static void text(GuiGraphics g, String key, int x, int y, int rgb, double alpha) {
        if (alpha < .025) return;
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_(key), x, y, color(rgb, alpha), false);
    }
    /**
     * Puts the clamped alpha in the top byte: alpha .5 gives 127 << 24 over the rgb.
     */
    private static int color(int rgb, double alpha) { return (int) (KersainPresentationRules.clamp(alpha) * 255) << 24 | rgb; }
    private static void radial(GuiGraphics g, double x, double y, double a, double inner, double outer, double w, int rgb, double alpha) {
        line(g, x + Math.cos(a) * inner, y + Math.sin(a) * inner, x + Math.cos(a) * outer, y + Math.sin(a) * outer, w, rgb, alpha);
    }
    private static void arc(GuiGraphics g, double x, double y, double r, double from, double to, double w, int rgb, double alpha) {
        // About one segment per 2 units of arc length, at least one: a full circle of radius 16
        // takes ceil(2π·16/2) = 51 segments.
        int n = Math.max(1, (int) Math.ceil(Math.abs(to - from) * r / 2));
        for (int i = 0; i < n; i++) {
            double a = from + (to - from) * i / n, b = from + (to - from) * (i + 1) / n;
            line(g, x + Math.cos(a) * r, y + Math.sin(a) * r, x + Math.cos(b) * r, y + Math.sin(b) * r, w, rgb, alpha);
        }
    }
    private static void diamond(GuiGraphics g, double x, double y, double r, int rgb, double alpha) {
        line(g, x, y - r, x + r, y, .7, rgb, alpha); line(g, x + r, y, x, y + r, .7, rgb, alpha);
        line(g, x, y + r, x - r, y, .7, rgb, alpha); line(g, x - r, y, x, y - r, .7, rgb, alpha);
    }
    /**
     * Scales a unit square to length by width and rotates it to the segment's angle; the -.5 shift
     * runs in scaled space, centring the line across its width. Lines under .001 long or below
     * alpha .01 are skipped.
     */
    private static void line(GuiGraphics g, double x, double y, double xx, double yy, double w, int rgb, double alpha) {
        double length = Math.hypot(xx - x, yy - y);
        if (length < .001 || alpha < .01) return;
        g.m_280168_().m_85836_(); g.m_280168_().m_85837_(x, y, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(yy - y, xx - x)));
        g.m_280168_().m_85841_((float) length, (float) w, 1); g.m_280168_().m_85837_(0, -.5, 0);
        g.m_280509_(0, 0, 1, 1, color(rgb, alpha)); g.m_280168_().m_85849_();
    }
}
