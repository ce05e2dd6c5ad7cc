// Stand-in for Minecraft's WeighedSoundEvents: a sound event's name and subtitle.
package net.minecraft.client.sounds;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's class, this holds no weighted list of sounds to pick from.
 */
public class WeighedSoundEvents {
    private final ResourceLocation location;
    @Nullable private final String subtitle;

    public WeighedSoundEvents(ResourceLocation location, @Nullable String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }
}
