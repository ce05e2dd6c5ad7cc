// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server side. Packets go to
// the client attached to it (a player with none, such as a test's mock player, has them dropped); the client's
// packets are handled here on the server thread.
package net.minecraft.server.network;

import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final ServerPlayer player;
    @Nullable
    private Consumer<Packet<?>> client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void attach(@Nullable Consumer<Packet<?>> client) {
        this.client = client;
    }

    public void send(Packet<?> packet) {
        if (client != null) client.accept(packet);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        // Called directly, not moved onto the server thread first as in Minecraft.
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.PAYLOADS.get(packet.payload().type().id());
        if (registration != null && registration.toServer()) {
            ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(packet.payload(), () -> player);
        }
    }

    @Nullable
    private AbstractContainerMenu menu(int containerId) {
        AbstractContainerMenu menu = player.containerMenu;
        return menu != null && menu.containerId == containerId && menu.stillValid(player) ? menu : null;
    }

    @Override
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu != null) {
            menu.clicked(packet.slot(), packet.button(), packet.clickType(), player);
            player.sendContainerContent();
        }
    }

    @Override
    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu != null) menu.clickMenuButton(player, packet.buttonId());
    }

    @Override
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (player.containerMenu != null && player.containerMenu.containerId == packet.containerId()) {
            player.doCloseContainer();
        }
    }

    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        // Rebuilds the hit at the block's centre. Minecraft's packet carries the exact hit
        // location, and the server checks reach distance and uses the hand given in the packet.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(packet.pos()), packet.face(), packet.pos(), false);
        player.gameMode.useItemOn(player, player.level(), player.getInventory().getSelected(), hit);
        player.sendContainerContent();
    }
}
