// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Map-backed. Values are Byte (also booleans), Integer, Long, Float, Double, String, int[4] (UUIDs)
 * and nested CompoundTags. Numeric getters convert between numeric types; missing or mismatched keys
 * read as 0, false, "" or an empty compound.
 */
public class CompoundTag {
    private static final byte END = 0, BYTE = 1, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, STRING = 8,
            COMPOUND = 10, INT_ARRAY = 11;

    /**
     * Keeps insertion order, so iteration, write and toString follow it; the game's CompoundTag
     * uses a HashMap, whose order is not defined.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** putBoolean: stored as a byte */
    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** putUUID: as an int array of four */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** put: a nested compound */
    public void m_128365_(String key, CompoundTag value) {
        values.put(key, value);
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    /** getBoolean: any non-zero number */
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    /** getInt */
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    /** getLong */
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    /** getFloat */
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    /** getDouble */
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** getString */
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return values.get(key) instanceof int[] a && a.length == 4;
    }

    /** getUUID: throws when the key holds no UUID, so check hasUUID first */
    public UUID m_128342_(String key) {
        if (!(values.get(key) instanceof int[] a) || a.length != 4) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** getCompound: the stored one, or a new empty one not attached to this tag */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** remove */
    public void m_128473_(String key) {
        values.remove(key);
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        // Read-only view; the game's getAllKeys returns the map's own key set, so removing from it
        // there removes the entry.
        return Collections.unmodifiableSet(values.keySet());
    }

    /** copy: deep */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag c ? c.m_6426_()
                : value instanceof int[] a ? a.clone() : value));
        return copy;
    }

    /** Writes this tag; {@link #read} reads it back. */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            byte type = value instanceof Byte ? BYTE : value instanceof Integer ? INT : value instanceof Long ? LONG
                    : value instanceof Float ? FLOAT : value instanceof Double ? DOUBLE : value instanceof String ? STRING
                    : value instanceof CompoundTag ? COMPOUND : INT_ARRAY;
            out.writeByte(type);
            out.writeUTF(entry.getKey());
            switch (type) {
                case BYTE -> out.writeByte((Byte) value);
                case INT -> out.writeInt((Integer) value);
                case LONG -> out.writeLong((Long) value);
                case FLOAT -> out.writeFloat((Float) value);
                case DOUBLE -> out.writeDouble((Double) value);
                case STRING -> out.writeUTF((String) value);
                case COMPOUND -> ((CompoundTag) value).write(out);
                default -> {
                    int[] array = (int[]) value;
                    out.writeInt(array.length);
                    for (int i : array) {
                        out.writeInt(i);
                    }
                }
            }
        }
        out.writeByte(END);
    }

    /**
     * No size or depth limit here; the game's reader counts bytes against an NbtAccounter and
     * throws past a nesting depth of 512.
     */
    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != END; type = in.readByte()) {
            String key = in.readUTF();
            Object value = switch (type) {
                case BYTE -> in.readByte();
                case INT -> in.readInt();
                case LONG -> in.readLong();
                case FLOAT -> in.readFloat();
                case DOUBLE -> in.readDouble();
                case STRING -> in.readUTF();
                case COMPOUND -> read(in);
                case INT_ARRAY -> {
                    int[] array = new int[in.readInt()];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = in.readInt();
                    }
                    yield array;
                }
                default -> throw new IOException("Unknown tag type " + type);
            };
            tag.values.put(key, value);
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CompoundTag other) || !values.keySet().equals(other.values.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object theirs = other.values.get(entry.getKey());
            Object mine = entry.getValue();
            if (mine instanceof int[] a ? !(theirs instanceof int[] b && Arrays.equals(a, b)) : !mine.equals(theirs)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            hash += entry.getKey().hashCode() ^ (value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode());
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Plain Java text for each value, without the SNBT type suffixes such as 1b, 5L, 1.0f and
        // 2.0d, the [I;...] array form, or the quote escaping the game prints.
        values.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':')
                .append(value instanceof int[] a ? Arrays.toString(a) : value instanceof String s ? '"' + s + '"' : value));
        return text.append('}').toString();
    }

    /** Makes this tag a copy of another, as the host mirrors the server's data on the client. */
    public void copyFrom(CompoundTag other) {
        values.clear();
        values.putAll(other.m_6426_().values);
    }
}
