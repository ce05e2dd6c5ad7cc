// Stand-in for Minecraft's SampledFloat: a float drawn from a random source.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

@FunctionalInterface
public interface SampledFloat {
    float sample(RandomSource random);
}
