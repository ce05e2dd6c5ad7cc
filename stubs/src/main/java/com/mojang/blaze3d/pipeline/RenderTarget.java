// Stand-in for Minecraft's RenderTarget: the frame buffer handle screenshots name; holds no pixels without rendering.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
