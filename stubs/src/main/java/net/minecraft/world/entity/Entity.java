// Stand-in for Minecraft's net.minecraft.world.entity.Entity: identity, position, motion with block collision, flags and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean glowingTag;
    private boolean removed;
    private CompoundTag persistentData;
    private int remainingFireTicks;
    protected final RandomSource random = RandomSource.m_216327_();
    /** xo, yo, zo: the position at the start of this tick. */
    public double f_19854_, f_19855_, f_19856_;
    /** xOld, yOld, zOld. */
    public double f_19790_, f_19791_, f_19792_;
    /** hurtMarked: the server tells the client this entity's new velocity. */
    public boolean f_19864_;
    /** fallDistance. */
    public float f_19789_;
    /** tickCount, under both its names; tick() keeps them equal. */
    public int f_19797_;
    public int tickCount;
    /** invulnerableTime. */
    public int f_19802_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPosRaw(0, 0, 0);
    }

    public EntityType<?> getType() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public DamageSources m_269291_() {
        return level.damageSources();
    }

    // ---- position ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** getPosition(partialTick): between the start of the tick and now. */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, x), Mth.m_14139_(partialTick, f_19855_, y), Mth.m_14139_(partialTick, f_19856_, z));
    }

    public float getEyeHeight() {
        return type.height() * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public Vec3 m_20299_(float partialTick) {
        return m_20318_(partialTick).m_82520_(0.0, getEyeHeight(), 0.0);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPosRaw(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** moveTo: position and rotation, with the start-of-tick position moved too, as a teleport does. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_146922_(yRot);
        setXRot(xRot);
    }

    protected void setPosRaw(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = type.width() / 2.0F;
        bb = new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public AABB m_20191_() {
        return bb;
    }

    public float m_20205_() {
        return type.width();
    }

    public float m_20206_() {
        return type.height();
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        // Keeps NaN and infinite angles here and in setXRot, where Minecraft logs and ignores
        // them.
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void m_5616_(float yHeadRot) {
    }

    public void m_5618_(float yBodyRot) {
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    public double m_20270_(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public double m_20238_(Vec3 pos) {
        double dx = x - pos.f_82479_, dy = y - pos.f_82480_, dz = z - pos.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** push: adds to the velocity. */
    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** maxUpStep: how high a move climbs onto a block. */
    public float maxUpStep() {
        // Every entity here steps up 0.6; in Minecraft a plain entity starts at zero and living
        // entities raise it to 0.6.
        return 0.6F;
    }

    /**
     * move: moves by the given offset, stopped by solid blocks one axis at a time, climbing up to
     * the step height when it is on the ground; lands, and counts or pays the fall.
     */
    public void m_6478_(MoverType type, Vec3 offset) {
        // The mover type is ignored here, and other entities, sneaking edge stops and block speed
        // factors do not affect the move, unlike Minecraft.
        double dx = offset.f_82479_, dy = offset.f_82480_, dz = offset.f_82481_;
        AABB box = bb;
        double movedY = level.clipMove(box, 1, dy);
        box = box.m_82386_(0, movedY, 0);
        double movedX = level.clipMove(box, 0, dx);
        double movedZ = level.clipMove(box.m_82386_(movedX, 0, 0), 2, dz);
        boolean blockedSideways = movedX != dx || movedZ != dz;
        boolean grounded = onGround || (movedY != dy && dy < 0);
        if (blockedSideways && grounded && maxUpStep() > 0) {
            AABB raised = bb.m_82386_(0, level.clipMove(bb, 1, maxUpStep()), 0);
            double stepX = level.clipMove(raised, 0, dx);
            double stepZ = level.clipMove(raised.m_82386_(stepX, 0, 0), 2, dz);
            if (stepX * stepX + stepZ * stepZ > movedX * movedX + movedZ * movedZ) {
                AABB stepped = raised.m_82386_(stepX, 0, stepZ);
                double down = level.clipMove(stepped, 1, -(raised.f_82289_ - bb.f_82289_) + Math.min(dy, 0));
                box = stepped.m_82386_(0, down, 0);
                movedX = stepX;
                movedZ = stepZ;
                movedY = box.f_82289_ - bb.f_82289_;
                blockedSideways = movedX != dx || movedZ != dz;
            } else {
                box = box.m_82386_(movedX, 0, movedZ);
            }
        } else {
            box = box.m_82386_(movedX, 0, movedZ);
        }
        setPosRaw((box.f_82288_ + box.f_82291_) / 2.0, box.f_82289_, (box.f_82290_ + box.f_82293_) / 2.0);
        boolean landed = movedY != dy && dy < 0;
        onGround = landed;
        if (movedX != dx) {
            deltaMovement = new Vec3(0, deltaMovement.f_82480_, deltaMovement.f_82481_);
        }
        if (movedZ != dz) {
            deltaMovement = new Vec3(deltaMovement.f_82479_, deltaMovement.f_82480_, 0);
        }
        if (movedY != dy) {
            deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        }
        checkFallDamage(movedY, landed);
    }

    /** A fall is counted while going down and paid on landing. */
    protected void checkFallDamage(double movedY, boolean landed) {
        if (landed) {
            if (f_19789_ > 0.0F) {
                causeFallDamage(f_19789_, 1.0F, m_269291_().fall());
            }
            f_19789_ = 0.0F;
        } else if (movedY < 0) {
            f_19789_ -= (float) movedY;
        }
    }

    /** causeFallDamage: only living entities take it. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    // ---- life ----

    public void tick() {
        // Unlike Minecraft's tick, nothing counts fire ticks down or deals burning damage here,
        // and no water, lava or portal checks run.
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        f_19797_++;
        tickCount = f_19797_;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    /** discard. */
    public void discard() {
        // Only sets the flag; Minecraft's discard also records a removal reason and takes the
        // entity out of its level.
        removed = true;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public void m_20254_(int seconds) {
        // Fire Protection armor does not shorten the time here, unlike Minecraft for living
        // entities.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Plays even when the entity is silent, a case Minecraft's playSound skips.
        level.m_6263_(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    // ---- flags ----

    public void m_146915_(boolean glowing) {
        glowingTag = glowing;
    }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public boolean m_20145_() {
        return false;
    }

    public boolean m_20072_() {
        return false;
    }

    public boolean m_20159_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6069_() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
