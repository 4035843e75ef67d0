// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: each message is encoded into a
// FriendlyByteBuf and decoded on the other side of the one integrated connection, in the same process.
package net.minecraftforge.network.simple;

import host.Output;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    /** One message on the wire: its discriminator, bytes, and the player it goes to or comes from. */
    private record InFlight(int index, FriendlyByteBuf bytes, UUID player) {
    }

    private final List<Codec<?>> codecs = new ArrayList<>();
    private final Deque<InFlight> toServer = new ArrayDeque<>();
    private final Deque<InFlight> toClient = new ArrayDeque<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    public <M> void sendToServer(M message) {
        // Forge writes to the connection at once; here the message waits in this queue until
        // deliverToServer drains it.
        toServer.add(encode(message, NetworkDirection.PLAY_TO_SERVER, null));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            toClient.add(encode(message, NetworkDirection.PLAY_TO_CLIENT, player.m_20148_()));
        }
    }

    private InFlight encode(Object message, NetworkDirection direction, UUID player) {
        for (int index = 0; index < codecs.size(); index++) {
            Codec<?> codec = codecs.get(index);
            if (codec != null && codec.type() == message.getClass()) {
                // Forge checks the direction when a message arrives and drops a mismatch; this
                // stub throws as it is sent.
                if (codec.direction() != direction) {
                    throw new IllegalStateException(message.getClass().getSimpleName() + " is registered for " + codec.direction());
                }
                FriendlyByteBuf bytes = new FriendlyByteBuf(Unpooled.buffer());
                encodeWith(codec, message, bytes);
                return new InFlight(index, bytes, player);
            }
        }
        throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static <M> void encodeWith(Codec<M> codec, Object message, FriendlyByteBuf bytes) {
        codec.encoder().accept((M) message, bytes);
    }

    /** The server reads what the client of that player sent. */
    public void deliverToServer(ServerPlayer sender) {
        while (!toServer.isEmpty()) {
            // Every queued message is credited to this one sender, whichever client queued it; in
            // Forge each arrives on its own player's connection.
            deliver(toServer.poll(), new NetworkEvent.Context(sender), "C->S ");
        }
    }

    /** The client of the player with that UUID reads what the server sent it; messages to other players are dropped. */
    public void deliverToClient(UUID clientPlayer) {
        while (!toClient.isEmpty()) {
            InFlight message = toClient.poll();
            // Forge keeps each player's messages on that player's connection; here draining for
            // one client discards those queued for the others.
            if (message.player().equals(clientPlayer)) {
                deliver(message, new NetworkEvent.Context(null), "S->C ");
            }
        }
    }

    private void deliver(InFlight message, NetworkEvent.Context context, String way) {
        deliverWith(codecs.get(message.index()), message.bytes(), context, way);
    }

    private static <M> void deliverWith(Codec<M> codec, FriendlyByteBuf bytes, NetworkEvent.Context context, String way) {
        M decoded = codec.decoder().apply(bytes);
        if (bytes.readableBytes() > 0) {
            throw new IllegalStateException(codec.type().getSimpleName() + " left " + bytes.readableBytes() + " bytes unread");
        }
        // Forge has no such record; this stub logs every decoded message and its direction in
        // Output.
        Output.packets.add(way + codec.type().getSimpleName());
        Output.messages.add(decoded);
        codec.consumer().accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs where the packet arrives and enqueues its own work; what it returns marks the packet as handled. */
        public MessageBuilder<M> consumerNetworkThread(ToBooleanBiFunction<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> context.get().setPacketHandled(handler.applyAsBool(message, context));
            return this;
        }

        public void add() {
            while (channel.codecs.size() <= index) {
                channel.codecs.add(null);
            }
            if (channel.codecs.get(index) != null) {
                throw new IllegalStateException("Duplicate message index " + index);
            }
            channel.codecs.set(index, new Codec<>(type, direction, encoder, decoder, consumer));
        }

        @FunctionalInterface
        public interface ToBooleanBiFunction<A, B> {
            boolean applyAsBool(A first, B second);
        }
    }

    /** Drops the messages still on the way both ways, as a closed connection does. */
    public void clear() {
        toServer.clear();
        toClient.clear();
    }
}
