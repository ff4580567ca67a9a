// Stand-in for Minecraft's TextFieldWidget: holds the text typed into it.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private boolean editable = true;
    private int color = 0xE0E0E0;

    public class_342(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void method_1852(String value) {
        // Unlike Minecraft, refused when not editable, and never truncated to max length.
        if (editable) {
            text = value;
        }
    }

    public String method_1882() {
        return text;
    }

    public void method_1888(boolean value) {
        editable = value;
    }

    public void method_1868(int value) {
        color = value;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(text), x, y, color, true);
    }
}
