// Stand-in for Minecraft's net.minecraft.world.phys.Vec3: only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0);

    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    /** directionFromRotation: pitch xRot (down is positive), yaw yRot (0 faces +Z, 90 faces -X). */
    public static Vec3 m_82498_(float xRot, float yRot) {
        // Uses exact double trigonometry, unlike Minecraft, which uses float table-based Mth sine
        // and cosine, so results differ in the low digits.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** atCenterOf */
    public static Vec3 m_82512_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    /** add */
    public Vec3 m_82549_(Vec3 other) {
        return m_82520_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    /** add */
    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    /** subtract */
    public Vec3 m_82546_(Vec3 other) {
        return m_82520_(-other.f_82479_, -other.f_82480_, -other.f_82481_);
    }

    /** subtract */
    public Vec3 m_82492_(double x, double y, double z) {
        return m_82520_(-x, -y, -z);
    }

    /** scale */
    public Vec3 m_82490_(double factor) {
        return m_82542_(factor, factor, factor);
    }

    /** multiply per axis */
    public Vec3 m_82542_(double x, double y, double z) {
        return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z);
    }

    /** normalize: ZERO when shorter than 1.0E-4 */
    public Vec3 m_82541_() {
        double length = m_82553_();
        return length < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / length, f_82480_ / length, f_82481_ / length);
    }

    /** dot */
    public double m_82526_(Vec3 other) {
        return f_82479_ * other.f_82479_ + f_82480_ * other.f_82480_ + f_82481_ * other.f_82481_;
    }

    /** cross */
    public Vec3 m_82537_(Vec3 other) {
        return new Vec3(f_82480_ * other.f_82481_ - f_82481_ * other.f_82480_,
                f_82481_ * other.f_82479_ - f_82479_ * other.f_82481_,
                f_82479_ * other.f_82480_ - f_82480_ * other.f_82479_);
    }

    /** length */
    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    /** lengthSqr */
    public double m_82556_() {
        return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_;
    }

    /** horizontalDistanceSqr */
    public double m_165924_() {
        return f_82479_ * f_82479_ + f_82481_ * f_82481_;
    }

    /** distanceTo */
    public double m_82554_(Vec3 other) {
        return Math.sqrt(m_82557_(other));
    }

    /** distanceToSqr */
    public double m_82557_(Vec3 other) {
        double dx = other.f_82479_ - f_82479_;
        double dy = other.f_82480_ - f_82480_;
        double dz = other.f_82481_ - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** lerp: this at 0, other at 1 */
    public Vec3 m_165921_(Vec3 other, double delta) {
        return new Vec3(f_82479_ + (other.f_82479_ - f_82479_) * delta,
                f_82480_ + (other.f_82480_ - f_82480_) * delta,
                f_82481_ + (other.f_82481_ - f_82481_) * delta);
    }

    // By value; -0.0 counts as 0.0.
    @Override
    public boolean equals(Object o) {
        // Minecraft's Vec3 compares with Double.compare alone, so there -0.0 and 0.0 are unequal.
        return this == o || o instanceof Vec3 v
                && Double.compare(f_82479_ + 0.0, v.f_82479_ + 0.0) == 0
                && Double.compare(f_82480_ + 0.0, v.f_82480_ + 0.0) == 0
                && Double.compare(f_82481_ + 0.0, v.f_82481_ + 0.0) == 0;
    }

    @Override
    public int hashCode() {
        // Matches Minecraft's hash, except that -0.0 hashes as 0.0 here.
        int h = Double.hashCode(f_82479_ + 0.0);
        h = 31 * h + Double.hashCode(f_82480_ + 0.0);
        return 31 * h + Double.hashCode(f_82481_ + 0.0);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
