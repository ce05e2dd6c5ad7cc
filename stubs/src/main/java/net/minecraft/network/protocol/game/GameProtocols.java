// Stand-in for Minecraft's GameProtocols: the in-game packets and their wire form. A packet is a record; its
// components are written in order (numbers, text, positions, NBT, block states, items, registry entries, enums,
// mod payloads through their registered codecs, lists and maps of these), so what crosses is bytes, as in the game.
package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class GameProtocols {
    /**
     * Packet ids here are positions in this single list, shared by both directions; the game
     * numbers clientbound and serverbound packets separately for each protocol.
     */
    private static final List<Class<?>> PACKETS = List.of(ClientboundBlockUpdatePacket.class,
            ClientboundBlockEntityDataPacket.class, ClientboundLevelEventPacket.class, ClientboundSoundPacket.class,
            ClientboundOpenScreenPacket.class, ClientboundContainerClosePacket.class, ClientboundLevelChunkPacket.class,
            ClientboundCustomPayloadPacket.class, ClientboundSetTimePacket.class, ClientboundPlayerPositionPacket.class,
            ClientboundContainerSetContentPacket.class, ServerboundCustomPayloadPacket.class,
            ServerboundContainerClickPacket.class, ServerboundContainerButtonClickPacket.class,
            ServerboundContainerClosePacket.class, ServerboundUseItemOnPacket.class);
    /**
     * Registry entries cross as their string key in this stub, while the game writes them as
     * numeric registry ids.
     */
    private static final Map<Class<?>, Registry<?>> REGISTRIES = Map.of(MenuType.class, BuiltInRegistries.MENU,
            BlockEntityType.class, BuiltInRegistries.BLOCK_ENTITY_TYPE, SoundEvent.class, BuiltInRegistries.SOUND_EVENT);

    private GameProtocols() {
    }

    public static byte[] encode(Packet<?> packet) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Bootstrap.registryAccess());
        ByteBufCodecs.VAR_INT.encode(buf, PACKETS.indexOf(packet.getClass()));
        try {
            for (RecordComponent c : packet.getClass().getRecordComponents()) {
                write(buf, c.getGenericType(), c.getAccessor().invoke(packet));
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    public static Packet<?> decode(byte[] bytes) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), Bootstrap.registryAccess());
        Class<?> type = PACKETS.get(ByteBufCodecs.VAR_INT.decode(buf));
        RecordComponent[] components = type.getRecordComponents();
        Object[] values = new Object[components.length];
        Class<?>[] types = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            values[i] = read(buf, components[i].getGenericType());
            types[i] = components[i].getType();
        }
        try {
            return (Packet<?>) type.getDeclaredConstructor(types).newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void write(RegistryFriendlyByteBuf buf, Type type, Object value) throws IOException {
        Class<?> raw = raw(type);
        if (raw == int.class) ByteBufCodecs.VAR_INT.encode(buf, (Integer) value);
        else if (raw == long.class) ByteBufCodecs.VAR_LONG.encode(buf, (Long) value);
        else if (raw == float.class) buf.writeFloat((Float) value);
        else if (raw == double.class) buf.writeDouble((Double) value);
        else if (raw == boolean.class) buf.writeBoolean((Boolean) value);
        else if (raw == String.class) ByteBufCodecs.STRING_UTF8.encode(buf, (String) value);
        else if (raw == BlockPos.class) buf.writeBlockPos((BlockPos) value);
        else if (raw == ChunkPos.class) buf.writeInt(((ChunkPos) value).x).writeInt(((ChunkPos) value).z);
        else if (raw == Component.class) ComponentSerialization.STREAM_CODEC.encode(buf, (Component) value);
        else if (raw == CompoundTag.class) NbtIo.write((CompoundTag) value, new ByteBufOutputStream(buf));
        else if (raw == BlockState.class) write(buf, CompoundTag.class, NbtUtils.writeBlockState((BlockState) value));
        else if (raw == ItemStack.class) write(buf, CompoundTag.class, ((ItemStack) value).isEmpty() ? new CompoundTag()
                : ((ItemStack) value).save(buf.registryAccess(), new CompoundTag()));
        else if (raw.isEnum()) ByteBufCodecs.VAR_INT.encode(buf, ((Enum<?>) value).ordinal());
        else if (REGISTRIES.containsKey(raw)) write(buf, String.class, ((Registry) REGISTRIES.get(raw)).getKey(value).toString());
        else if (raw == CustomPacketPayload.class) {
            ResourceLocation id = ((CustomPacketPayload) value).type().id();
            write(buf, String.class, id.toString());
            ((StreamCodec) PayloadRegistrar.PAYLOADS.get(id).codec()).encode(buf, value);
        } else if (raw == List.class) {
            ByteBufCodecs.VAR_INT.encode(buf, ((List<?>) value).size());
            for (Object o : (List<?>) value) write(buf, arg(type, 0), o);
        } else if (raw == Map.class) {
            ByteBufCodecs.VAR_INT.encode(buf, ((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                write(buf, arg(type, 0), e.getKey());
                write(buf, arg(type, 1), e.getValue());
            }
        } else throw new IllegalArgumentException("No wire form for " + type);
    }

    @SuppressWarnings("rawtypes")
    private static Object read(RegistryFriendlyByteBuf buf, Type type) {
        Class<?> raw = raw(type);
        try {
            if (raw == int.class) return ByteBufCodecs.VAR_INT.decode(buf);
            if (raw == long.class) return ByteBufCodecs.VAR_LONG.decode(buf);
            if (raw == float.class) return buf.readFloat();
            if (raw == double.class) return buf.readDouble();
            if (raw == boolean.class) return buf.readBoolean();
            if (raw == String.class) return ByteBufCodecs.STRING_UTF8.decode(buf);
            if (raw == BlockPos.class) return buf.readBlockPos();
            // Reads the two ints written for a ChunkPos; the game packs a ChunkPos into one long.
            if (raw == ChunkPos.class) return new ChunkPos(buf.readInt(), buf.readInt());
            if (raw == Component.class) return ComponentSerialization.STREAM_CODEC.decode(buf);
            if (raw == CompoundTag.class) return NbtIo.read(new ByteBufInputStream(buf));
            // Block states cross as NBT here, whereas the game sends a block state as its numeric
            // id in the block-state registry.
            if (raw == BlockState.class) return NbtUtils.readBlockState((CompoundTag) read(buf, CompoundTag.class));
            // Items cross as a saved NBT compound in this stub, an empty stack as an empty
            // compound; the game writes item stacks with ItemStack's own stream codec.
            if (raw == ItemStack.class) return ItemStack.parse(buf.registryAccess(), (CompoundTag) read(buf, CompoundTag.class))
                    .orElse(ItemStack.EMPTY);
            if (raw.isEnum()) return raw.getEnumConstants()[ByteBufCodecs.VAR_INT.decode(buf)];
            if (REGISTRIES.containsKey(raw)) return REGISTRIES.get(raw).get(ResourceLocation.parse((String) read(buf, String.class)));
            if (raw == CustomPacketPayload.class) {
                return ((StreamCodec) PayloadRegistrar.PAYLOADS.get(ResourceLocation.parse((String) read(buf, String.class)))
                        .codec()).decode(buf);
            }
            if (raw == List.class) {
                List<Object> list = new ArrayList<>();
                for (int n = ByteBufCodecs.VAR_INT.decode(buf); n > 0; n--) list.add(read(buf, arg(type, 0)));
                return list;
            }
            Map<Object, Object> map = new LinkedHashMap<>();
            for (int n = ByteBufCodecs.VAR_INT.decode(buf); n > 0; n--) map.put(read(buf, arg(type, 0)), read(buf, arg(type, 1)));
            return map;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Class<?> raw(Type type) {
        return type instanceof ParameterizedType p ? (Class<?>) p.getRawType() : (Class<?>) type;
    }

    private static Type arg(Type type, int i) {
        return ((ParameterizedType) type).getActualTypeArguments()[i];
    }
}
