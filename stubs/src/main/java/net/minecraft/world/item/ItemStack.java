// Stand-in for Minecraft's ItemStack: an item, a count and a component patch over the item's defaults.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new HashMap<>());
    private static final Object REMOVED = new Object();
    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new HashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    /**
     * This reads only the item's default, while Minecraft reads the stack's max stack size
     * component, so a patch entry for it changes nothing here.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    /**
     * Minecraft also treats a damaged item that can take damage as not stackable, and this stub
     * does not check for that.
     */
    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Object v = patch.containsKey(type) ? patch.get(type) : item.components.get(type);
        return v == REMOVED ? null : (T) v;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (isEmpty()) return null;
        T old = (T) get(type);
        Object base = item.components.get(type);
        if (Objects.equals(base, value)) patch.remove(type);
        else patch.put(type, value == null ? REMOVED : value);
        return old;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(patch));
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) copy.setCount(count);
        return copy;
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack part = copyWithCount(n);
        shrink(n);
        return part;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch));
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = (CompoundTag) prefix;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag components = new CompoundTag();
        patch.forEach((type, value) -> {
            String key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
            if (value == REMOVED) components.put("!" + key, new CompoundTag());
            else if (type.codec() != null) components.put(key, encode(type, value));
        });
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        try {
            CompoundTag c = (CompoundTag) tag;
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(c.getString("id")));
            if (item == null || item == Items.AIR) return Optional.empty();
            ItemStack stack = new ItemStack(item, c.contains("count") ? c.getInt("count") : 1);
            CompoundTag components = c.getCompound("components");
            for (String key : components.getAllKeys()) {
                boolean removed = key.startsWith("!");
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE
                        .get(ResourceLocation.parse(removed ? key.substring(1) : key));
                if (type == null) throw new IllegalArgumentException("Unknown component " + key);
                if (removed) stack.patch.put(type, REMOVED);
                else stack.patch.put(type, type.codec().parse(NbtOps.INSTANCE, components.get(key)).getOrThrow());
            }
            return Optional.of(stack);
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
