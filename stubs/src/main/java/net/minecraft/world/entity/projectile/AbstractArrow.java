// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow: an arrow that flies along its velocity with
// gravity, hurts the first living entity whose box it enters and is then removed; a solid block stops it.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AbstractArrow extends Entity {
    /** Who may pick the arrow up once it lands. */
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    /** pickup: a player's arrow may be picked up unless the shooter says otherwise. */
    public Pickup f_36705_ = Pickup.DISALLOWED;
    private Entity owner;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private int knockback;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /** An arrow at the shooter's eyes, owned by the shooter. */
    public AbstractArrow(Level level, LivingEntity shooter) {
        this(EntityType.ARROW, level);
        owner = shooter;
        if (shooter instanceof Player) {
            f_36705_ = Pickup.ALLOWED;
        }
        m_7678_(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
    }

    /** getOwner. */
    @Nullable
    public Entity m_19749_() {
        return owner;
    }

    /** shootFromRotation: flies where the rotation looks, at that speed, spread a little by the inaccuracy. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float toRadians = (float) Math.PI / 180.0F;
        Vec3 direction = new Vec3(-Math.sin(yRot * toRadians) * Math.cos(xRot * toRadians), -Math.sin((xRot + roll) * toRadians),
                Math.cos(yRot * toRadians) * Math.cos(xRot * toRadians));
        double spread = 0.015 * inaccuracy;
        direction = direction.m_82520_((random.m_188500_() - 0.5) * spread, (random.m_188500_() - 0.5) * spread,
                (random.m_188500_() - 0.5) * spread);
        m_20256_(direction.m_82541_().m_82490_(velocity));
        m_146922_(yRot);
        setXRot(xRot);
    }

    /** setCritArrow. */
    public void m_36762_(boolean critArrow) {
        this.critArrow = critArrow;
    }

    /** setBaseDamage. */
    public void m_36781_(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    /** getBaseDamage. */
    public double m_36789_() {
        return baseDamage;
    }

    /** setKnockback. */
    public void m_36735_(int knockback) {
        this.knockback = knockback;
    }

    /** Moves along the velocity in small steps; the first living entity entered (not the owner) is hit. */
    @Override
    public void tick() {
        super.tick();
        if (m_9236_().m_5776_()) {
            return;
        }
        Vec3 from = m_20182_();
        Vec3 motion = m_20184_();
        int steps = Math.max(1, (int) Math.ceil(motion.m_82553_() / 0.1));
        for (int step = 1; step <= steps; step++) {
            Vec3 point = from.m_82549_(motion.m_82490_(step / (double) steps));
            for (Entity entity : m_9236_().entities()) {
                if (entity != owner && entity instanceof LivingEntity living && living.m_6084_() && entity.m_20191_().m_82390_(point)) {
                    hit(living, motion);
                    return;
                }
            }
            BlockPos block = new BlockPos(Mth.m_14107_(point.f_82479_), Mth.m_14107_(point.f_82480_), Mth.m_14107_(point.f_82481_));
            if (m_9236_().m_8055_(block).getBlock().isSolid()) {
                discard();
                return;
            }
        }
        setPos(from.m_82549_(motion));
        m_20256_(motion.m_82490_(0.99).m_82520_(0.0, -0.05, 0.0));
        if (f_19797_ > 1200 || m_20186_() < m_9236_().m_141937_()) {
            discard();
        }
    }

    /** The damage is the speed times the base damage, rounded up, half as much again for a critical arrow. */
    private void hit(LivingEntity target, Vec3 motion) {
        int damage = (int) Math.ceil(motion.m_82553_() * baseDamage);
        if (critArrow) {
            damage += damage / 2;
        }
        if (target.m_6469_(m_269291_().arrow(this, owner), damage)) {
            if (knockback > 0) {
                Vec3 push = new Vec3(motion.f_82479_, 0.0, motion.f_82481_).m_82541_().m_82490_(knockback * 0.6);
                target.m_5997_(push.f_82479_, 0.1, push.f_82481_);
                target.f_19864_ = true;
            }
            if (getRemainingFireTicks() > 0) {
                target.m_20254_(5);
            }
        }
        discard();
    }
}
