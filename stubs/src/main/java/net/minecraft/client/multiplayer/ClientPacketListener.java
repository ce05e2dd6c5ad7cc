// Stand-in for Minecraft's ClientPacketListener: the client's side of its connection to the integrated server;
// applies what the server sends to the client's level, player, menus and screens, and sends the client's packets.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import io.netty.buffer.Unpooled;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ClientLevel level;
    private final Consumer<Packet<?>> server;
    private Runnable onClose;

    public ClientPacketListener(Minecraft minecraft, ClientLevel level, Consumer<Packet<?>> server, Runnable onClose) {
        this.minecraft = minecraft;
        this.level = level;
        this.server = server;
        this.onClose = onClose;
    }

    public void send(Packet<?> packet) {
        if (onClose != null) server.accept(packet);
    }

    public void close() {
        if (onClose != null) onClose.run();
        onClose = null;
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        level.setBlock(packet.pos(), packet.state(), 18);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = level.getBlockEntity(packet.pos());
        if (be != null && be.getType() == packet.type()) be.loadWithComponents(packet.tag(), level.registryAccess());
    }

    @Override
    public void handleLevelChunk(ClientboundLevelChunkPacket packet) {
        if (packet.forget()) {
            for (BlockPos pos : level.getBlocks().keySet()) {
                if (new net.minecraft.world.level.ChunkPos(pos).equals(packet.pos())) level.forgetBlock(pos);
            }
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Unload(
                    new net.minecraft.world.level.chunk.LevelChunk(level, packet.pos())));
            return;
        }
        packet.blocks().forEach((pos, state) -> level.setBlock(pos, state, 18));
        packet.blockEntities().forEach((pos, tag) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) be.loadWithComponents(tag, level.registryAccess());
        });
    }

    @Override
    public void handleLevelEvent(ClientboundLevelEventPacket packet) {
        level.levelEvent(null, packet.type(), packet.pos(), packet.data());
    }

    @Override
    public void handleSoundEvent(ClientboundSoundPacket packet) {
        // The exact position is snapped to its block and played at the block's centre, so x 3.2
        // becomes 3.5; Minecraft plays the sound at the packet's exact coordinates.
        level.playSound(null, BlockPos.containing(packet.x(), packet.y(), packet.z()), packet.sound(), packet.source(),
                packet.volume(), packet.pitch());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        // The menu's extra data is only the packet's block position, where NeoForge passes on the
        // bytes the server wrote when it opened the menu.
        RegistryFriendlyByteBuf extra = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        extra.writeBlockPos(packet.pos());
        Player player = minecraft.player;
        AbstractContainerMenu menu = packet.type().create(packet.containerId(), player.getInventory(), extra);
        player.containerMenu = menu;
        minecraft.setScreen(((MenuScreens.ScreenConstructor) MenuScreens.SCREENS.get(packet.type()))
                .create(menu, player.getInventory(), packet.title()));
    }

    @Override
    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        minecraft.player.containerMenu = null;
        minecraft.setScreen(null);
    }

    @Override
    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (packet.containerId() == 0) {
            // Container 0 writes items by index straight into the Inventory; Minecraft fills the
            // player's inventory menu, whose slot numbers start with crafting slots.
            for (int i = 0; i < packet.items().size(); i++) minecraft.player.getInventory().setItem(i, packet.items().get(i));
        } else if (menu != null && menu.containerId == packet.containerId()) {
            for (int i = 0; i < packet.items().size(); i++) menu.slots.get(i).set(packet.items().get(i));
            menu.setCarried(packet.carried());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.PAYLOADS.get(packet.payload().type().id());
        if (registration != null && !registration.toServer()) {
            ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(packet.payload(), () -> minecraft.player);
        }
    }

    @Override
    public void handleSetTime(ClientboundSetTimePacket packet) {
        level.setGameTime(packet.gameTime());
    }

    @Override
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        // Position and rotation are set as given and nothing is sent back; Minecraft also applies
        // relative coordinates and confirms the teleport to the server.
        minecraft.player.setPos(packet.x(), packet.y(), packet.z());
        minecraft.player.setRot(packet.yRot(), packet.xRot());
    }
}
