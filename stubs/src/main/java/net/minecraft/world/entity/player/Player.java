// Stand-in for Minecraft's Player: a player entity with its profile, inventory and open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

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

    /** NeoForge's extension: menus open on the server only, with the pos as the client's extra data. */
    public OptionalInt openMenu(MenuProvider menu, BlockPos pos) {
        return OptionalInt.empty();
    }

    public abstract void closeContainer();

    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        return position().add(0, 1.62, 0).distanceTo(Vec3.atCenterOf(pos)) <= 4.5 + distance + 0.87;
    }
}
