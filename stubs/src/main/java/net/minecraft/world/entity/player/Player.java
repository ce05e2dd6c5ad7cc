// Stand-in for Minecraft's Player: a player entity with its profile, inventory and open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public OptionalInt openMenu(MenuProvider menu, BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: opening menus");
    }

    public void closeContainer() {
        throw new UnsupportedOperationException("stand-in: closing menus");
    }

    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        throw new UnsupportedOperationException("stand-in: player reach");
    }
}
