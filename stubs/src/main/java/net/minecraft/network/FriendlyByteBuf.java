// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;

/** Reads and writes through the netty ByteBuf it wraps. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    /** writeVarInt: 7 bits a byte, low bits first, high bit set while more follow */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new RuntimeException("VarInt too big");
    }

    /** writeEnum: the ordinal as a varint */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeUUID: two longs */
    public FriendlyByteBuf m_130077_(UUID value) {
        source.writeLong(value.getMostSignificantBits());
        source.writeLong(value.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** writeNbt: a presence byte, then the tag */
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        // A present tag starts with byte 1 here, where the game writes the compound type id 10;
        // null is a single 0 byte in both.
        source.writeBoolean(tag != null);
        if (tag != null) {
            try {
                tag.write(new ByteBufOutputStream(source));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return this;
    }

    /** readNbt */
    @Nullable
    public CompoundTag m_130260_() {
        if (!source.readBoolean()) {
            return null;
        }
        try {
            // No size quota, unlike the game, which reads network NBT with a 2 MiB NbtAccounter.
            return CompoundTag.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeResourceLocation: its text, as writeUtf writes it */
    public FriendlyByteBuf m_130085_(net.minecraft.resources.ResourceLocation value) {
        return m_130070_(value.toString());
    }

    /** readResourceLocation */
    public net.minecraft.resources.ResourceLocation m_130281_() {
        return new net.minecraft.resources.ResourceLocation(m_130277_());
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    /** writeUtf: a varint length and UTF-8 bytes */
    public FriendlyByteBuf m_130070_(String value) {
        // No length check; the game's writeUtf and readUtf throw for strings over 32767
        // characters.
        byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        byte[] bytes = new byte[m_130242_()];
        source.readBytes(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** writeItem: a presence flag, then the item's registry id, the count, the damage and the tag */
    public FriendlyByteBuf m_130055_(net.minecraft.world.item.ItemStack stack) {
        // The game sends the item's numeric registry id, not its name, and keeps damage inside the
        // tag instead of as its own varint.
        writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            m_130085_(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
            writeByte(stack.getCount());
            m_130130_(stack.getDamageValue());
            m_130079_(stack.m_41783_());
        }
        return this;
    }

    /** readItem */
    public net.minecraft.world.item.ItemStack m_130267_() {
        if (!readBoolean()) {
            return net.minecraft.world.item.ItemStack.f_41583_;
        }
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
                net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(m_130281_()), source.readByte());
        stack.setDamageValue(m_130242_());
        stack.setTag(m_130260_());
        return stack;
    }
}
