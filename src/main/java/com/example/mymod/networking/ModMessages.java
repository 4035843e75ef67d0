/*
 * Builds the mod's single network channel and wraps the ways of sending on it. register must run
 * before any send helper, because it creates the channel they all use. It registers each packet
 * type with its buffer constructor as decoder, its toBytes as encoder and its handle as consumer,
 * and gives each the next id from a counter. The send helpers differ only in target: the server,
 * one player, players near a point in a dimension, or those tracking a player plus that player.
 */
package com.example.mymod.networking;

import com.example.mymod.MyMod;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one channel. Each handler enqueues its own work, so every packet is registered to run
 * on the network thread.
 */
public final class ModMessages {
    /**
     * Client and server each test the other side's version by equality with this string, so a peer
     * with a different value is not accepted.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Stays null until register runs, and every send helper dereferences it, so sending before
     * registration throws a NullPointerException.
     */
    private static SimpleChannel INSTANCE;
    /**
     * Ids follow registration order, so both sides must register the same packets in the same
     * order for a given id to mean the same packet.
     */
    private static int packetId = 0;

    private ModMessages() {
    }

    /**
     * Returns the counter and then increments it: the first call yields 0, the second 1, and so
     * on.
     */
    private static int id() {
        return packetId++;
    }

    /**
     * Run once, from a fresh counter, this hands out ids 0 (SyncDotToClientPacket) through 20
     * (SuperlightVisualPacket), in the order written.
     */
    public static void register() {
        // The three lambdas supply this side's version and test the version a client or server
        // reports.
        SimpleChannel net = NetworkRegistry.newSimpleChannel(new ResourceLocation(MyMod.MOD_ID, "messages"),
                () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
        INSTANCE = net;

        // The direction fixes which side may receive the packet; PLAY_TO_CLIENT packets are
        // decoded and handled on clients during play.
        net.messageBuilder(SyncDotToClientPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncDotToClientPacket::new)
                .encoder(SyncDotToClientPacket::toBytes)
                .consumerNetworkThread(SyncDotToClientPacket::handle)
                .add();

        net.messageBuilder(KersainStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(KersainStatePacket::new)
                .encoder(KersainStatePacket::toBytes)
                .consumerNetworkThread(KersainStatePacket::handle)
                .add();

        net.messageBuilder(KersainVisualPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(KersainVisualPacket::new)
                .encoder(KersainVisualPacket::toBytes)
                .consumerNetworkThread(KersainVisualPacket::handle)
                .add();

        net.messageBuilder(PlayEffectPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(PlayEffectPacket::new)
                .encoder(PlayEffectPacket::toBytes)
                .consumerNetworkThread(PlayEffectPacket::handle)
                .add();

        // One of four client-to-server packets, with WeaponAppearanceActionPacket,
        // SuperlightLockPacket and SuperlightFireVolleyPacket; their handlers read the sending
        // player from the context.
        net.messageBuilder(YukongInputPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(YukongInputPacket::new)
                .encoder(YukongInputPacket::toBytes)
                .consumerNetworkThread(YukongInputPacket::handle)
                .add();
        net.messageBuilder(YukongStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(YukongStatePacket::new)
                .encoder(YukongStatePacket::toBytes)
                .consumerNetworkThread(YukongStatePacket::handle)
                .add();
        net.messageBuilder(YukongVisualPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(YukongVisualPacket::new)
                .encoder(YukongVisualPacket::toBytes)
                .consumerNetworkThread(YukongVisualPacket::handle)
                .add();

        net.messageBuilder(CelestialDownfallMarkPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(CelestialDownfallMarkPacket::new)
                .encoder(CelestialDownfallMarkPacket::toBytes)
                .consumerNetworkThread(CelestialDownfallMarkPacket::handle)
                .add();

        net.messageBuilder(TianshuVisualPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(TianshuVisualPacket::new)
                .encoder(TianshuVisualPacket::toBytes)
                .consumerNetworkThread(TianshuVisualPacket::handle)
                .add();

        net.messageBuilder(TianshuStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(TianshuStatePacket::new)
                .encoder(TianshuStatePacket::toBytes)
                .consumerNetworkThread(TianshuStatePacket::handle)
                .add();

        net.messageBuilder(WeaponAppearanceActionPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(WeaponAppearanceActionPacket::new)
                .encoder(WeaponAppearanceActionPacket::toBytes)
                .consumerNetworkThread(WeaponAppearanceActionPacket::handle)
                .add();
        net.messageBuilder(WeaponAppearanceSnapshotPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(WeaponAppearanceSnapshotPacket::new)
                .encoder(WeaponAppearanceSnapshotPacket::toBytes)
                .consumerNetworkThread(WeaponAppearanceSnapshotPacket::handle)
                .add();

        net.messageBuilder(VictoryVisualPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(VictoryVisualPacket::new)
                .encoder(VictoryVisualPacket::toBytes)
                .consumerNetworkThread(VictoryVisualPacket::handle)
                .add();

        net.messageBuilder(OchokochiWarStompStartPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(OchokochiWarStompStartPacket::new)
                .encoder(OchokochiWarStompStartPacket::toBytes)
                .consumerNetworkThread(OchokochiWarStompStartPacket::handle)
                .add();
        net.messageBuilder(OchokochiShockwaveVisualPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(OchokochiShockwaveVisualPacket::new)
                .encoder(OchokochiShockwaveVisualPacket::toBytes)
                .consumerNetworkThread(OchokochiShockwaveVisualPacket::handle)
                .add();

        net.messageBuilder(SyncYingJieAscensionPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncYingJieAscensionPacket::new)
                .encoder(SyncYingJieAscensionPacket::toBytes)
                .consumerNetworkThread(SyncYingJieAscensionPacket::handle)
                .add();

        net.messageBuilder(YingJieAscensionVisualPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(YingJieAscensionVisualPacket::new)
                .encoder(YingJieAscensionVisualPacket::toBytes)
                .consumerNetworkThread(YingJieAscensionVisualPacket::handle)
                .add();

        net.messageBuilder(YingJieGefaVisualPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(YingJieGefaVisualPacket::new)
                .encoder(YingJieGefaVisualPacket::toBytes)
                .consumerNetworkThread(YingJieGefaVisualPacket::handle)
                .add();

        // The volley handler registered next ends the session this packet opens, and does nothing
        // if the sender had none open.
        net.messageBuilder(SuperlightLockPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SuperlightLockPacket::new)
                .encoder(SuperlightLockPacket::toBytes)
                .consumerNetworkThread(SuperlightLockPacket::handle)
                .add();
        net.messageBuilder(SuperlightFireVolleyPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SuperlightFireVolleyPacket::new)
                .encoder(SuperlightFireVolleyPacket::toBytes)
                .consumerNetworkThread(SuperlightFireVolleyPacket::handle)
                .add();
        net.messageBuilder(SuperlightVisualPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SuperlightVisualPacket::new)
                .encoder(SuperlightVisualPacket::toBytes)
                .consumerNetworkThread(SuperlightVisualPacket::handle)
                .add();
    }

    /**
     * Meant for client code; on arrival the server handler gets the sending player from the
     * network context.
     */
    public static <MSG> void sendToServer(MSG message) {
        INSTANCE.sendToServer(message);
    }

    /**
     * The supplier is evaluated at send time, and the packet goes to that one player's connection
     * only.
     */
    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * Reaches players in the given dimension within radius of the point. For example, radius 64
     * around (0, 70, 0) reaches players up to 64 blocks away from it.
     */
    public static <MSG> void sendToAllAround(MSG message, ResourceKey<Level> dimension, double x, double y, double z, double radius) {
        INSTANCE.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(x, y, z, radius, dimension)), message);
    }

    /**
     * Reaches clients tracking the player plus the player's own client. This is why the volley
     * handler's impact visuals also reach the shooter.
     */
    public static <MSG> void sendToTrackingAndSelf(MSG message, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), message);
    }
}
