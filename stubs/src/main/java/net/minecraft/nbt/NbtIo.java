// Stand-in for Minecraft's NbtIo: reads and writes gzipped binary NBT files.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Minecraft's writeCompressed does not create missing parent folders.
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in);
        }
    }

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new GZIPInputStream(in));
        if (data.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) read(Tag.TAG_COMPOUND, data);
    }

    /**
     * Writes only the payload, without the type byte and empty name that Minecraft's
     * write(CompoundTag, DataOutput) puts first; read(DataInput) below expects the same bare
     * payload.
     */
    public static void write(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (String key : c.getAllKeys()) {
                out.writeByte(c.get(key).getId());
                out.writeUTF(key);
                write(c.get(key), out);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.getElementType());
            out.writeInt(l.size());
            for (Tag t : l) write(t, out);
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.getAsString());
        } else if (tag instanceof LongTag n) {
            out.writeLong(n.getAsLong());
        } else if (tag instanceof IntTag n) {
            out.writeInt(n.getAsInt());
        } else {
            out.writeByte(((ByteTag) tag).getAsByte());
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return (CompoundTag) read(Tag.TAG_COMPOUND, in);
    }

    private static Tag read(byte type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST:
                byte element = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(read(element, in));
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) tag.put(in.readUTF(), read(t, in));
                return tag;
            // Only six tag types are handled here; others that Minecraft supports, such as short
            // or double, throw.
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
