// Stand-in for Minecraft's MatrixStack: push, translate and pop of a draw offset.
package net.minecraft;

import java.util.ArrayDeque;

public final class class_4587 {
    private final ArrayDeque<double[]> stack = new ArrayDeque<>();
    private double[] offset = {0, 0, 0};

    public void method_22903() {
        stack.push(offset.clone());
    }

    public void method_22904(double x, double y, double z) {
        offset[0] += x;
        offset[1] += y;
        offset[2] += z;
    }

    public void method_22909() {
        offset = stack.pop();
    }
}
