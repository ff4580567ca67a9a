// Stand-in for Cobblemon's per-model animation state.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState {
}
