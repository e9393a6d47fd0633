// Stand-in for Mojang blaze3d's RenderPipeline (not Mojang's code).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
