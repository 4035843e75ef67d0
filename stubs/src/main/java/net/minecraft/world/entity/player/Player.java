// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: inventory, cooldowns, abilities, game mode and the player tick.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Abilities abilities = new Abilities();
    /** inventoryMenu. */
    public final InventoryMenu f_36095_ = new InventoryMenu();
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
        m_21051_(Attributes.f_22281_).setBaseValue(1.0);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public GameType gameMode() {
        return gameMode;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    /** isCreative. */
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    /** getMainArm. */
    public HumanoidArm m_5737_() {
        // Fixed at RIGHT here; the game takes the player's chosen main hand.
        return HumanoidArm.RIGHT;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.getIndex(), stack);
        }
    }

    /** attack: a melee hit with the player's attack damage. */
    public void attack(Entity target) {
        // No AttackEntityEvent is posted, and the hit ignores attack cooldown, critical hits,
        // enchantments and sweeping, unlike the game.
        swing(InteractionHand.MAIN_HAND);
        target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** The player tick, with Forge's PlayerTickEvent around it on the server. */
    @Override
    public void tick() {
        boolean server = !m_9236_().m_5776_();
        // Forge posts PlayerTickEvent on both sides; here only the server does.
        if (server) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        }
        super.tick();
        cooldowns.tick();
        inventory.tick();
        if (server) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
        }
    }

    /** canHarmPlayer: the stand-in has no teams, so every player may harm every other. */
    public boolean m_7099_(Player other) {
        return true;
    }
}
