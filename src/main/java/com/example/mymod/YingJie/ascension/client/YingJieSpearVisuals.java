package com.example.mymod.YingJie.ascension.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The ascension spears as position-colour quads in the caller's coordinates. Each spear lies
 * behind its tip along -direction (a unit vector); scale is its size in blocks. Alpha is clamped
 * to 0..1, and a spear with no alpha writes nothing.
 */
final class YingJieSpearVisuals {
    private YingJieSpearVisuals() {
    }

    /**
     * The slender rain spear, 1.1 × scale long: a four-sided head and a thin shaft.
     */
    static void drawRainSpear(VertexConsumer consumer, Matrix4f matrix, Vec3 tip, Vec3 direction, float scale,
                              int rgb, float alpha) {
        float a = Mth.m_14036_(alpha, 0.0F, 1.0F);
        if (a <= 0.0F) {
            return;
        }
        Frame frame = Frame.of(direction, 0.0F);
        Vec3 headBase = along(tip, direction, -0.32 * scale);
        Vec3 tail = along(tip, direction, -1.10 * scale);
        tube(consumer, matrix, frame, tip, headBase, 0.0, 0.075 * scale, rgb, a, a * 0.86F);
        tube(consumer, matrix, frame, headBase, tail, 0.026 * scale, 0.016 * scale, rgb, a * 0.86F, a * 0.30F);
    }

    /**
     * The Luo spear, 2.3 × scale long: a broad head, a turning cross guard of four fins and a
     * long shaft. spinPhase turns the guard about the spear in radians.
     */
    static void drawLuoSpear(VertexConsumer consumer, Matrix4f matrix, Vec3 tip, Vec3 forward, float scale,
                             int rgb, float alpha, float spinPhase) {
        float a = Mth.m_14036_(alpha, 0.0F, 1.0F);
        if (a <= 0.0F) {
            return;
        }
        Frame frame = Frame.of(forward, 0.0F);
        Vec3 headBase = along(tip, forward, -0.62 * scale);
        Vec3 guard = along(tip, forward, -0.70 * scale);
        Vec3 tail = along(tip, forward, -2.30 * scale);
        tube(consumer, matrix, frame, tip, headBase, 0.0, 0.14 * scale, rgb, a, a * 0.90F);
        tube(consumer, matrix, frame, headBase, guard, 0.14 * scale, 0.04 * scale, rgb, a * 0.90F, a * 0.80F);
        tube(consumer, matrix, frame, guard, tail, 0.035 * scale, 0.022 * scale, rgb, a * 0.80F, a * 0.28F);
        fins(consumer, matrix, Frame.of(forward, spinPhase), guard, 0.26 * scale, 0.22 * scale, 0xFFFFFF, a * 0.72F);
    }

    /**
     * The return spear, 1.6 × scale long: a twin-bladed head, a turning ring of four fins at its
     * base and a short shaft. spinPhase turns the fins about the spear in radians.
     */
    static void drawReturnSpear(VertexConsumer consumer, Matrix4f matrix, Vec3 tip, Vec3 forward, float scale,
                                int rgb, float alpha, float spinPhase) {
        float a = Mth.m_14036_(alpha, 0.0F, 1.0F);
        if (a <= 0.0F) {
            return;
        }
        Frame frame = Frame.of(forward, 0.0F);
        Vec3 headBase = along(tip, forward, -0.48 * scale);
        Vec3 tail = along(tip, forward, -1.60 * scale);
        tube(consumer, matrix, frame, tip, headBase, 0.0, 0.10 * scale, rgb, a, a * 0.88F);
        tube(consumer, matrix, Frame.of(forward, (float) (Math.PI / 4.0)), along(tip, forward, -0.12 * scale),
                along(headBase, forward, -0.10 * scale), 0.0, 0.16 * scale, 0xFFFFFF, a * 0.55F, a * 0.20F);
        tube(consumer, matrix, frame, headBase, tail, 0.03 * scale, 0.02 * scale, rgb, a * 0.84F, a * 0.26F);
        fins(consumer, matrix, Frame.of(forward, spinPhase), headBase, 0.30 * scale, 0.16 * scale, rgb, a * 0.64F);
    }

    /**
     * The spear's forward axis and two unit axes across it, turned by phase about it.
     */
    private record Frame(Vec3 forward, Vec3 side, Vec3 up) {
        static Frame of(Vec3 forward, float phase) {
            Vec3 reference = Math.abs(forward.f_82480_) > 0.95D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
            Vec3 side = forward.m_82537_(reference).m_82541_();
            Vec3 up = side.m_82537_(forward).m_82541_();
            double cos = Math.cos(phase);
            double sin = Math.sin(phase);
            return new Frame(forward, side.m_82490_(cos).m_82549_(up.m_82490_(sin)),
                    up.m_82490_(cos).m_82546_(side.m_82490_(sin)));
        }
    }

    private static Vec3 along(Vec3 point, Vec3 direction, double distance) {
        return point.m_82549_(direction.m_82490_(distance));
    }

    /**
     * Four side quads from a square section of radius fromRadius at from to one of toRadius at to.
     */
    private static void tube(VertexConsumer consumer, Matrix4f matrix, Frame frame, Vec3 from, Vec3 to,
                             double fromRadius, double toRadius, int rgb, float fromAlpha, float toAlpha) {
        Vec3[] corners = {frame.side(), frame.up(), frame.side().m_82490_(-1.0D), frame.up().m_82490_(-1.0D)};
        for (int i = 0; i < 4; i++) {
            Vec3 current = corners[i];
            Vec3 next = corners[(i + 1) % 4];
            vertex(consumer, matrix, from.m_82549_(current.m_82490_(fromRadius)), rgb, fromAlpha);
            vertex(consumer, matrix, to.m_82549_(current.m_82490_(toRadius)), rgb, toAlpha);
            vertex(consumer, matrix, to.m_82549_(next.m_82490_(toRadius)), rgb, toAlpha);
            vertex(consumer, matrix, from.m_82549_(next.m_82490_(fromRadius)), rgb, fromAlpha);
        }
    }

    /**
     * Four flat fins out from the spear at base, each reaching out and back by length.
     */
    private static void fins(VertexConsumer consumer, Matrix4f matrix, Frame frame, Vec3 base, double reach,
                             double length, int rgb, float alpha) {
        Vec3 forward = frame.forward();
        Vec3[] outs = {frame.side(), frame.up(), frame.side().m_82490_(-1.0D), frame.up().m_82490_(-1.0D)};
        for (Vec3 out : outs) {
            Vec3 back = base.m_82546_(forward.m_82490_(length));
            vertex(consumer, matrix, base, rgb, alpha);
            vertex(consumer, matrix, base.m_82549_(out.m_82490_(reach)), rgb, alpha);
            vertex(consumer, matrix, back.m_82549_(out.m_82490_(reach * 0.55D)), rgb, alpha * 0.40F);
            vertex(consumer, matrix, back, rgb, alpha * 0.40F);
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, int rgb, float alpha) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F,
                        Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_5752_();
    }
}
