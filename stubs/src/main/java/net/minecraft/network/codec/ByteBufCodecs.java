// Stand-in for Minecraft's ByteBufCodecs: VarInt/VarLong, length-capped UTF-8 strings, byte arrays and lists.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of((buf, v) -> writeVar(buf, v & 0xFFFFFFFFL), buf -> (int) readVar(buf, 5, "VarInt"));
    public static final StreamCodec<ByteBuf, Long> VAR_LONG =
            StreamCodec.of(ByteBufCodecs::writeVar, buf -> readVar(buf, 10, "VarLong"));
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    private static void writeVar(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    private static long readVar(ByteBuf buf, int maxBytes, String name) {
        long value = 0;
        int n = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 0x7F) << 7 * n++;
            if (n > maxBytes) throw new RuntimeException(name + " too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> {
            // Length errors here and in byteArray and list throw IllegalArgumentException on write
            // and IllegalStateException on read, where Minecraft throws netty's EncoderException
            // and DecoderException.
            if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            writeVar(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int len = VAR_INT.decode(buf);
            if (len < 0 || len > maxLength * 3 || len > buf.readableBytes()) throw new IllegalStateException("Bad string length " + len);
            String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
            if (s.length() > maxLength) throw new IllegalStateException("String too big (" + s.length() + " > " + maxLength + ")");
            return s;
        });
    }

    public static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return StreamCodec.of((buf, bytes) -> {
            if (bytes.length > maxSize) throw new IllegalArgumentException("ByteArray with size " + bytes.length + " is bigger than allowed " + maxSize);
            writeVar(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int len = VAR_INT.decode(buf);
            if (len > maxSize) throw new IllegalStateException("ByteArray with size " + len + " is bigger than allowed " + maxSize);
            byte[] bytes = new byte[len];
            buf.readBytes(bytes);
            return bytes;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalArgumentException(list.size() + " elements exceeded max size of: " + maxSize);
            writeVar(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int count = VAR_INT.decode(buf);
            if (count > maxSize) throw new IllegalStateException(count + " elements exceeded max size of: " + maxSize);
            List<V> list = new ArrayList<>(Math.min(count, 65536));
            for (int i = 0; i < count; i++) list.add(codec.decode(buf));
            return list;
        });
    }
}
