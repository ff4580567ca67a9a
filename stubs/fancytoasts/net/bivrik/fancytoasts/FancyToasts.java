// Stand-in for the FancyToasts mod (test classpath only): its toast manager, the user's filters and toast sounds.
package net.bivrik.fancytoasts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.bivrik.fancytoasts.platform.utility.AdvancementDisplay;
import net.bivrik.fancytoasts.platform.utility.FancyAdvancementType;
import net.minecraft.class_2960;

public final class FancyToasts {
    private static final FancyToasts INSTANCE = new FancyToasts();
    private final ToastManager toastManager = new ToastManager();
    private final ConfigManager configManager = new ConfigManager();

    public static FancyToasts getInstance() {
        return INSTANCE;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    /** Keeps each toast added, as the animation that its renderer plays. */
    public static final class ToastManager {
        public final List<ToastAnimation> animations = new ArrayList<>();

        public void add(AdvancementDisplay display, class_2960 soundId) {
            animations.add(new ToastAnimation(display, soundId));
        }
    }

    public static final class ToastAnimation {
        private final AdvancementDisplay display;
        private final class_2960 soundId;

        ToastAnimation(AdvancementDisplay display, class_2960 soundId) {
            this.display = display;
            this.soundId = soundId;
        }

        public AdvancementDisplay display() {
            return display;
        }
    }

    public static final class ConfigManager {
        private final ToastsFilteringData filteringData = new ToastsFilteringData();
        private final ToastConfigData toastConfigData = new ToastConfigData();

        public ToastsFilteringData getToastsFilteringData() {
            return filteringData;
        }

        public ToastConfigData getToastConfigData() {
            return toastConfigData;
        }
    }

    /** The user's filters: fancy toasts on or off, and the types and toast ids ignored. */
    public static final class ToastsFilteringData {
        public boolean fancyAdvancementToastsEnabled = true;
        public final Set<FancyAdvancementType> ignoredTypes = new HashSet<>();
        public final Set<class_2960> ignoredToasts = new HashSet<>();

        public Boolean isFancyAdvancementToastsEnabled() {
            return fancyAdvancementToastsEnabled;
        }

        public Boolean isTypeIgnored(FancyAdvancementType type) {
            return ignoredTypes.contains(type);
        }

        public Boolean isToastIgnored(class_2960 toastId) {
            return ignoredToasts.contains(toastId);
        }
    }

    public static final class ToastConfigData {
        public class_2960 getSoundIdByType(FancyAdvancementType type) {
            return class_2960.method_60654("fancytoasts:toast." + type.name().toLowerCase(java.util.Locale.ROOT));
        }
    }
}
