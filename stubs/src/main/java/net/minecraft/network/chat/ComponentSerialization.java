// Stand-in for Minecraft's ComponentSerialization: a plain wire format for literal and translatable components.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Sends only the text or key, the arguments and the ChatFormatting flags, and casts to
     * MutableComponent; Minecraft's codec sends the whole component as NBT, siblings and events
     * included.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static void write(ByteBuf buf, Component component) {
        MutableComponent c = (MutableComponent) component;
        int mask = 0;
        for (ChatFormatting f : c.style.formats) mask |= 1 << f.ordinal();
        ByteBufCodecs.VAR_INT.encode(buf, mask);
        buf.writeBoolean(c.key != null);
        if (c.key == null) {
            ByteBufCodecs.STRING_UTF8.encode(buf, c.text);
            return;
        }
        ByteBufCodecs.STRING_UTF8.encode(buf, c.key);
        ByteBufCodecs.VAR_INT.encode(buf, c.args.length);
        for (Object arg : c.args) {
            if (arg instanceof Component a) {
                buf.writeByte(0);
                write(buf, a);
            } else if (arg instanceof Integer i) {
                buf.writeByte(1);
                ByteBufCodecs.VAR_INT.encode(buf, i);
            } else if (arg instanceof Long l) {
                buf.writeByte(2);
                ByteBufCodecs.VAR_LONG.encode(buf, l);
            } else if (arg instanceof Boolean b) {
                buf.writeByte(3);
                buf.writeBoolean(b);
            } else {
                buf.writeByte(4);
                ByteBufCodecs.STRING_UTF8.encode(buf, String.valueOf(arg));
            }
        }
    }

    private static Component read(ByteBuf buf) {
        int mask = ByteBufCodecs.VAR_INT.decode(buf);
        MutableComponent c;
        if (!buf.readBoolean()) {
            c = Component.literal(ByteBufCodecs.STRING_UTF8.decode(buf));
        } else {
            String key = ByteBufCodecs.STRING_UTF8.decode(buf);
            Object[] args = new Object[ByteBufCodecs.VAR_INT.decode(buf)];
            for (int i = 0; i < args.length; i++) {
                args[i] = switch (buf.readByte()) {
                    case 0 -> read(buf);
                    case 1 -> ByteBufCodecs.VAR_INT.decode(buf);
                    case 2 -> ByteBufCodecs.VAR_LONG.decode(buf);
                    case 3 -> buf.readBoolean();
                    default -> ByteBufCodecs.STRING_UTF8.decode(buf);
                };
            }
            c = Component.translatable(key, args);
        }
        EnumSet<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
        for (ChatFormatting f : ChatFormatting.values()) if ((mask & 1 << f.ordinal()) != 0) formats.add(f);
        c.style = new Style(formats);
        return c;
    }
}
