// Stand-in for Minecraft's ClickableWidget: a positioned, sized widget.
package net.minecraft;

public abstract class class_339 implements class_364, class_6379 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void method_46421(int value) {
        x = value;
    }

    public void method_46419(int value) {
        y = value;
    }

    public void method_25358(int value) {
        width = value;
    }

    public void method_53533(int value) {
        height = value;
    }

    public int method_25364() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Checks bounds only; Minecraft's also needs the widget active and visible.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public abstract void method_25394(class_332 graphics, int mouseX, int mouseY, float delta);
}
