// Stand-in for Minecraft's net.minecraft.world.level.Level: game time, entities, a flat block world with collision,
// sounds and particles (recorded where a player would hear or see them).
package net.minecraft.world.level;

import host.Output;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Any block not set through setBlock comes from a fixed layout with no chunks: stone below y 63,
 * grass at 63 and air above. Entities sit in a map keyed by id and kept in insertion order.
 * Delivering sounds is left to subclasses, which can pass sound names and particle types with
 * counts to host.Output through hear and see.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension")),
            new ResourceLocation("minecraft", "overworld"));
    /** The top of the flat ground: blocks fill every y below it. */
    public static final int GROUND_Y = 64;
    private static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess();

    /** isClientSide. */
    public final boolean f_46443_;
    /** random. */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final ChunkSource chunkSource = new ChunkSource();
    private final DamageSources damageSources = new DamageSources(REGISTRY_ACCESS);
    private long gameTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** registryAccess. */
    public RegistryAccess m_9598_() {
        return REGISTRY_ACCESS;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public ChunkSource m_7726_() {
        return chunkSource;
    }

    /** getMinBuildHeight. */
    public int m_141937_() {
        // These limits are fixed for every dimension, unlike Minecraft, which takes the build
        // limits from the dimension type.
        return -64;
    }

    /** getMaxBuildHeight. */
    public int m_151558_() {
        return 320;
    }

    // ---- entities ----

    /** addFreshEntity. */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        // An entity with the same id replaces the one already there, while Minecraft refuses a
        // second entity with the same UUID.
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Takes the entity out of the level, with Forge's EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_()) != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Entities that are still in the level: removed ones are taken out. */
    public List<Entity> entities() {
        entities.values().stream().filter(Entity::m_213877_).toList().forEach(this::removeEntity);
        return new ArrayList<>(entities.values());
    }

    /** getEntity(id). */
    @Nullable
    public Entity m_6815_(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** getPlayerByUUID. */
    @Nullable
    public Player m_46003_(UUID id) {
        for (Entity entity : entities()) {
            if (entity instanceof Player player && player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** getEntitiesOfClass: entities of that class whose box touches the area and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // ---- blocks ----

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) {
            return state;
        }
        return pos.m_123342_() < GROUND_Y ? (pos.m_123342_() == GROUND_Y - 1 ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState()
                : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        // This always succeeds and updates no neighbours, unlike Minecraft's setBlock, which takes
        // update flags and returns false when the state is unchanged or the position lies outside
        // the world.
        placed.put(pos, state);
        return true;
    }

    /** destroyBlock: the block turns to air; the host drops nothing. */
    public boolean m_46961_(BlockPos pos, boolean dropItems) {
        if (m_8055_(pos).isAir()) {
            return false;
        }
        // Minecraft also plays the block's break particles and sound here, which this stub leaves
        // out.
        setBlock(pos, Blocks.AIR.defaultBlockState());
        return true;
    }

    private boolean solid(int x, int y, int z) {
        return m_8055_(new BlockPos(x, y, z)).getBlock().isSolid();
    }

    /** noCollision: no solid block touches the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Every solid block counts as a full cube, and neither entities nor the world border are
        // checked, unlike Minecraft's noCollision, which uses collision shapes.
        for (int x = Mth.m_14107_(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = Mth.m_14107_(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = Mth.m_14107_(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    if (solid(x, y, z)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * How far the box can move along one axis (0 x, 1 y, 2 z) toward the offset before a solid
     * block stops it.
     */
    public double clipMove(AABB box, int axis, double offset) {
        if (offset == 0.0) {
            return 0.0;
        }
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        int from = Mth.m_14107_(offset > 0 ? max[axis] : min[axis] + offset);
        int to = Mth.m_14107_(offset > 0 ? max[axis] + offset : min[axis]);
        int a = (axis + 1) % 3, b = (axis + 2) % 3;
        for (int i = Mth.m_14107_(min[a] + 1.0E-7); i < max[a] - 1.0E-7; i++) {
            for (int j = Mth.m_14107_(min[b] + 1.0E-7); j < max[b] - 1.0E-7; j++) {
                for (int k = from; k <= to; k++) {
                    int[] cell = new int[3];
                    cell[axis] = k;
                    cell[a] = i;
                    cell[b] = j;
                    if (!solid(cell[0], cell[1], cell[2])) {
                        continue;
                    }
                    if (offset > 0 && k >= max[axis] - 1.0E-7) {
                        offset = Math.min(offset, k - max[axis]);
                    } else if (offset < 0 && k + 1 <= min[axis] + 1.0E-7) {
                        offset = Math.max(offset, k + 1 - min[axis]);
                    }
                }
            }
        }
        return offset;
    }

    /** No solid block lies on the segment between the two points. */
    public boolean isClear(Vec3 from, Vec3 to) {
        Vec3 step = to.m_82546_(from);
        int steps = (int) Math.ceil(step.m_82553_() / 0.1);
        for (int i = 1; i < steps; i++) {
            Vec3 point = from.m_82549_(step.m_82490_(i / (double) steps));
            if (solid(Mth.m_14107_(point.f_82479_), Mth.m_14107_(point.f_82480_), Mth.m_14107_(point.f_82481_))) {
                return false;
            }
        }
        return true;
    }

    // ---- sounds and particles ----

    /** playSound at a block: see the (Player, x, y, z, ...) form. */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playSound: everyone near hears it but the given player. */
    public abstract void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    /** playLocalSound: a sound only this client hears. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    /** addParticle: a client spawns it; a server level ignores it. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    protected static void hear(SoundEvent sound) {
        Output.sounds.add(sound.toString());
    }

    protected static void see(ParticleOptions particle, int count) {
        Output.particle(particle.getType().toString(), count);
    }

    public long getGameTime() {
        return m_46467_();
    }
}
