/*
 * Declares every registry entry of the mod under the "engraver" namespace: blocks, their items,
 * the disc items, block entity types, menus, the audio data component, a sound and a creative tab.
 * Each entry is created lazily from a supplier, so get() on any holder only works once register()
 * has attached the registers to the mod bus and registration has run. The helpers build an
 * engraved disc stack and test whether a stack is either disc.
 */
package com.valnebex.engraver;

import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.AntennaBlock;
import com.valnebex.engraver.block.EngraverBlock;
import com.valnebex.engraver.block.EngraverBlockEntity;
import com.valnebex.engraver.block.RadioBlock;
import com.valnebex.engraver.block.RadioBlockEntity;
import com.valnebex.engraver.item.EngravedDiscItem;
import com.valnebex.engraver.menu.EngraverMenu;
import com.valnebex.engraver.menu.RadioMenu;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.EitherHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every registry in the mod lives here. */
public final class ModContent {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("engraver");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("engraver");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "engraver");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "engraver");
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "engraver");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "engraver");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "engraver");

    /** The jukebox-song key every engraved disc points at. */
    public static final ResourceKey<JukeboxSong> ENGRAVED_SONG =
            ResourceKey.create(Registries.JUKEBOX_SONG, Engraver.id("engraved"));

    /** The audio a disc carries: its hash, title, author and length. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<AudioInfo>> AUDIO =
            COMPONENTS.registerComponentType("audio", b -> b
                    .persistent(AudioInfo.CODEC)
                    .networkSynchronized(AudioInfo.STREAM_CODEC));

    /**
     * A variable-range sound event has a hearing distance that grows with the volume it is played
     * at, instead of being fixed.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGRAVED_DISC_SOUND =
            SOUNDS.register("engraved_disc", () -> SoundEvent.createVariableRangeEvent(Engraver.id("engraved_disc")));

    /**
     * requiresCorrectToolForDrops means the block drops nothing unless it is mined with a suitable
     * tool. noOcclusion stops it from hiding the faces of neighbouring blocks.
     */
    public static final DeferredBlock<EngraverBlock> ENGRAVER = BLOCKS.register("engraver",
            () -> new EngraverBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(2.5f, 6.0f).sound(SoundType.METAL)
                    .requiresCorrectToolForDrops().noOcclusion()));

    /**
     * Light comes from the block state: 4 when RadioBlock.ON is true, 0 otherwise. Every radio
     * state must therefore carry the ON property, or getValue fails.
     */
    public static final DeferredBlock<RadioBlock> RADIO = BLOCKS.register("radio",
            () -> new RadioBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion()
                    .lightLevel(state -> state.getValue(RadioBlock.ON) ? 4 : 0)));

    /**
     * With PushReaction.DESTROY, a piston breaks the antenna instead of moving it.
     */
    public static final DeferredBlock<AntennaBlock> ANTENNA = BLOCKS.register("antenna",
            () -> new AntennaBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(1.0f).sound(SoundType.COPPER).noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Each block item takes the registry name of its block.
     */
    public static final DeferredItem<BlockItem> ENGRAVER_ITEM = ITEMS.registerSimpleBlockItem(ENGRAVER);
    public static final DeferredItem<BlockItem> RADIO_ITEM = ITEMS.registerSimpleBlockItem(RADIO);
    public static final DeferredItem<BlockItem> ANTENNA_ITEM = ITEMS.registerSimpleBlockItem(ANTENNA);
    /**
     * Blank discs stack to 16. Engraved discs stack to 1, and each one carries its own AUDIO
     * component.
     */
    public static final DeferredItem<Item> BLANK_DISC = ITEMS.registerSimpleItem("blank_disc",
            new Item.Properties().stacksTo(16));
    /** {@code JUKEBOX_PLAYABLE} pointing at {@link #ENGRAVED_SONG} lets the disc play in a jukebox. */
    public static final DeferredItem<EngravedDiscItem> ENGRAVED_DISC = ITEMS.register("engraved_disc",
            () -> new EngravedDiscItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
                    .component(DataComponents.JUKEBOX_PLAYABLE,
                            new JukeboxPlayable(new EitherHolder<>(ENGRAVED_SONG), false))));

    /**
     * The block lookup sits inside the supplier because it runs during block entity registration,
     * after the blocks exist. Calling ENGRAVER.get() at class load would fail. build(null)
     * supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EngraverBlockEntity>> ENGRAVER_BE =
            BLOCK_ENTITIES.register("engraver", () -> BlockEntityType.Builder
                    .of(EngraverBlockEntity::new, ENGRAVER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadioBlockEntity>> RADIO_BE =
            BLOCK_ENTITIES.register("radio", () -> BlockEntityType.Builder
                    .of(RadioBlockEntity::new, RADIO.get()).build(null));

    /**
     * IMenuTypeExtension.create lets the client build the menu through fromNetwork, which reads
     * the extra data the server sends when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EngraverMenu>> ENGRAVER_MENU =
            MENUS.register("engraver", () -> IMenuTypeExtension.create(EngraverMenu::fromNetwork));

    public static final DeferredHolder<MenuType<?>, MenuType<RadioMenu>> RADIO_MENU =
            MENUS.register("radio", () -> IMenuTypeExtension.create(RadioMenu::fromNetwork));

    /**
     * The tab's icon is the engraver block.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.engraver"))
                    .icon(() -> new ItemStack(ENGRAVER.get()))
                    .displayItems((params, out) -> {
                        // Only the engraver, radio, antenna and blank disc are listed here. The
                        // engraved disc is not added to the tab; engravedDisc builds it with its
                        // audio component.
                        out.accept(ENGRAVER_ITEM.get());
                        out.accept(RADIO_ITEM.get());
                        out.accept(ANTENNA_ITEM.get());
                        out.accept(BLANK_DISC.get());
                    })
                    .build());

    private ModContent() {
    }

    /** Wires every register onto the mod bus. */
    static void register(IEventBus modBus) {
        // Must be called while the mod is being set up, before the registry events fire. Otherwise
        // none of these entries are registered, and every get() on their holders fails.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        COMPONENTS.register(modBus);
        SOUNDS.register(modBus);
        TABS.register(modBus);
    }

    /** A fresh engraved disc carrying {@code audio}. */
    public static ItemStack engravedDisc(AudioInfo audio) {
        // The new stack holds one item. The JUKEBOX_PLAYABLE component comes from the item's
        // default properties, and only AUDIO is set here.
        ItemStack stack = new ItemStack(ENGRAVED_DISC.get());
        stack.set(AUDIO.get(), audio);
        return stack;
    }

    public static boolean isDisc(ItemStack stack) {
        // True for either item, whether or not an AUDIO component is present on the stack.
        return stack.is(BLANK_DISC.get()) || stack.is(ENGRAVED_DISC.get());
    }
}
