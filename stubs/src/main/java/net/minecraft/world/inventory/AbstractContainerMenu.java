// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and shift-click item moving.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Unlike Minecraft's menu, this stub keeps no remote copy of its slots and has no
 * broadcastChanges, so slot changes made here are never synced to a client.
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.canInteractWithBlock(pos, 4.0), true);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** A click from the player: PICKUP takes, drops or swaps with the carried stack (button 1 halves or drops one); QUICK_MOVE shift-clicks. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Only PICKUP and QUICK_MOVE exist here, and an id outside the slot list, including the
        // -999 Minecraft uses for a click outside the window, does nothing instead of throwing out
        // the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            for (ItemStack moved = quickMoveStack(player, slotId);
                    !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); moved = quickMoveStack(player, slotId)) {
            }
            return;
        }
        ItemStack there = slot.getItem();
        if (carried.isEmpty()) {
            if (!there.isEmpty() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? there.getCount() : (there.getCount() + 1) / 2);
        } else if (slot.mayPlace(carried)) {
            if (there.isEmpty() || ItemStack.isSameItemSameComponents(there, carried)) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                carried = there;
            }
        }
        slot.setChanged();
    }

    /** The menu closes: what the player carried goes back to the inventory, or is dropped. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried)) player.level().dropItem(player.blockPosition(), carried);
        carried = ItemStack.EMPTY;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there) || !slot.mayPlace(stack)) continue;
                int room = slot.getMaxStackSize(there) - there.getCount();
                if (room <= 0) continue;
                int n2 = Math.min(room, stack.getCount());
                stack.shrink(n2);
                there.grow(n2);
                slot.setChanged();
                moved = true;
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                slot.setChanged();
                return true;
            }
        }
        return moved;
    }
}
