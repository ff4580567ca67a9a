// Stand-in for Minecraft's Toast: drawn each frame until it answers HIDE.
package net.minecraft;

public interface class_368 {
    class_369 method_1986(class_332 graphics, class_374 manager, long startTime);

    enum class_369 {
        SHOW,
        HIDE
    }
}
