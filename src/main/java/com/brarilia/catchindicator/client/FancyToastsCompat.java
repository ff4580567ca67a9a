/*
 * Bridges discovery toasts to an optional toast library that is reached only through reflection,
 * so nothing here links to it at compile time. submitDiscovery walks from the library's singleton
 * to its toast and config managers, checks its enable, filter and sound settings, then builds a
 * display object and hands it to the toast manager, reporting the result as an Outcome.
 * createDisplay registers one DiscoveryToastIcon under both the display object and its icon item
 * stack in two weak maps. Render hooks then use those maps to recognise a discovery toast, either
 * from an animation's display field or from the icon stack, and draw the Pokemon instead of the
 * item.
 */
package com.brarilia.catchindicator.client;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.brarilia.catchindicator.CatchIndicator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_9334;

public final class FancyToastsCompat {
    private static final String FANCY_TOASTS_CLASS = "net.bivrik.fancytoasts.FancyToasts";
    private static final String ADVANCEMENT_DISPLAY_CLASS = "net.bivrik.fancytoasts.platform.utility.AdvancementDisplay";
    private static final String FANCY_ADVANCEMENT_TYPE_CLASS = "net.bivrik.fancytoasts.platform.utility.FancyAdvancementType";
    private static final String ADVANCEMENT_TYPE_CLASS = "net.bivrik.fancytoasts.platform.utility.AdvancementType";
    private static final String COLOR_CLASS = "net.bivrik.fancytoasts.core.Color";
    /**
     * Identifier checked against the library's per-toast ignore list in submitDiscovery.
     */
    private static final class_2960 DISCOVERY_FILTER_ID = class_2960.method_60654("catchindicator:discovery");

    /**
     * Weak keys let an entry disappear once nothing else holds the display object, and the
     * synchronized wrapper serialises puts and lookups.
     */
    private static final Map<Object, DiscoveryToastIcon> DISCOVERY_DISPLAYS =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Lets the icon render hook map an icon stack back to the Pokemon and floating state it should
     * draw.
     */
    private static final Map<class_1799, DiscoveryToastIcon> DISCOVERY_ICONS =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Flipped once so the hook message is logged only the first time it is reached.
     */
    private static final AtomicBoolean LOGGED_DISCOVERY_ICON_HOOK = new AtomicBoolean();
    /**
     * Reflected display field, cached across calls; volatile so a field found on one thread is
     * visible to others.
     */
    private static volatile Field animationDisplayField;

    private FancyToastsCompat() {
    }

    /**
     * Reads the animation's display field reflectively and checks whether createDisplay produced
     * that display; a null animation, a missing or unreadable field, or a display from another
     * source gives false.
     */
    public static boolean isDiscoveryToastAnimation(Object animation) {
        Object display = getAnimationDisplay(animation);
        return display != null && DISCOVERY_DISPLAYS.containsKey(display);
    }

    /**
     * False means the stack is not a discovery icon. True means it was recognised, and for alpha
     * at or below zero nothing is drawn; otherwise the result comes from DiscoveryToastManager.
     */
    public static boolean renderDiscoveryToastPokemon(
        class_1799 iconStack,
        class_332 graphics,
        int x,
        int y,
        int size,
        float alpha
    ) {
        if (iconStack == null) {
            return false;
        }
        DiscoveryToastIcon icon = DISCOVERY_ICONS.get(iconStack);
        if (icon == null) {
            return false;
        }
        // compareAndSet succeeds for only one caller, so concurrent first hits still log once.
        if (LOGGED_DISCOVERY_ICON_HOOK.compareAndSet(false, true)) {
            CatchIndicator.LOGGER.debug("FancyToasts discovery Pokemon icon hook reached");
        }
        // A fully transparent toast is reported as handled without drawing anything.
        if (alpha <= 0.0F) {
            return true;
        }
        return DiscoveryToastManager.renderFancyToastPokemon(graphics, icon.pokemon, icon.state, x, y, size, alpha);
    }

    /**
     * Integer division truncates, e.g. toast width 160 and text width 61 give (160 - 61) / 2 = 49.
     */
    public static int centeredTextX(class_327 font, int toastWidth, class_5481 text) {
        return (toastWidth - font.method_30880(text)) / 2;
    }

    /**
     * Centres the first line and the trailing text as one run and returns where the trailing part
     * starts, e.g. width 160, first 40, trailing 60 gives (160 - 100) / 2 + 40 = 70.
     */
    public static int centeredTrailingTextX(
        class_327 font,
        int toastWidth,
        class_5481 firstLine,
        class_5481 trailingText
    ) {
        int firstLineWidth = font.method_30880(firstLine);
        return (toastWidth - firstLineWidth - font.method_30880(trailingText)) / 2 + firstLineWidth;
    }

    /**
     * FALLBACK covers a missing library, a null manager or config object, disabled toasts, a
     * missing sound or any reflective failure. FILTERED means the library is present but set to
     * ignore this toast type or id.
     */
    static Outcome submitDiscovery(class_2561 pokemonName, RenderablePokemon renderablePokemon) {
        try {
            // When the library is not on the classpath, ClassNotFoundException leads to FALLBACK
            // without any logging.
            Class<?> fancyToastsClass = findClass(FANCY_TOASTS_CLASS);
            Object fancyToasts = fancyToastsClass.getMethod("getInstance").invoke(null);
            Object toastManager = invokeNoArgs(fancyToasts, "getToastManager");
            if (toastManager == null) {
                return Outcome.FALLBACK;
            }
            Object configManager = invokeNoArgs(fancyToasts, "getConfigManager");
            if (configManager == null) {
                return Outcome.FALLBACK;
            }
            Object filteringData = invokeNoArgs(configManager, "getToastsFilteringData");
            if (filteringData == null) {
                return Outcome.FALLBACK;
            }

            // Boolean.TRUE.equals treats a null or non-Boolean result as disabled.
            if (!Boolean.TRUE.equals(invokeNoArgs(filteringData, "isFancyAdvancementToastsEnabled"))) {
                return Outcome.FALLBACK;
            }
            Class<?> fancyTypeClass = findClass(FANCY_ADVANCEMENT_TYPE_CLASS);
            // The TASK constant drives the type filter, the sound lookup and, in createDisplay,
            // the colours and conventional type.
            Object taskType = enumValue(fancyTypeClass, "TASK");
            if (Boolean.TRUE.equals(invoke(filteringData, "isTypeIgnored", taskType))) {
                return Outcome.FILTERED;
            }
            if (Boolean.TRUE.equals(invoke(filteringData, "isToastIgnored", DISCOVERY_FILTER_ID))) {
                return Outcome.FILTERED;
            }

            Object toastConfigData = invokeNoArgs(configManager, "getToastConfigData");
            if (toastConfigData == null) {
                return Outcome.FALLBACK;
            }
            Object soundId = invoke(toastConfigData, "getSoundIdByType", taskType);
            // The instanceof test also rejects a null sound id.
            if (!(soundId instanceof class_2960)) {
                return Outcome.FALLBACK;
            }

            Object display = createDisplay(pokemonName, taskType, renderablePokemon);
            Class<?> displayClass = findClass(ADVANCEMENT_DISPLAY_CLASS);
            // getMethod needs a public method whose parameters are exactly the display class and
            // the identifier class.
            Method add = toastManager.getClass().getMethod("add", displayClass, class_2960.class);
            try {
                add.invoke(toastManager, display, soundId);
            } catch (InvocationTargetException exception) {
                CatchIndicator.LOGGER.debug("FancyToasts failed while accepting a discovery toast", exception.getCause());
            }
            return Outcome.SUBMITTED;
        } catch (ClassNotFoundException exception) {
            return Outcome.FALLBACK;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            CatchIndicator.LOGGER.debug("FancyToasts is unavailable for a discovery toast; using the native renderer", exception);
            return Outcome.FALLBACK;
        }
    }

    /**
     * Builds the library's display object with a tagged icon stack and registers it in both maps
     * before returning it.
     */
    private static Object createDisplay(
        class_2561 pokemonName,
        Object taskType,
        RenderablePokemon renderablePokemon
    ) throws ReflectiveOperationException {
        Class<?> displayClass = findClass(ADVANCEMENT_DISPLAY_CLASS);
        Class<?> colorClass = findClass(COLOR_CLASS);
        Class<?> advancementTypeClass = findClass(ADVANCEMENT_TYPE_CLASS);
        Object advancementType = invokeNoArgs(taskType, "getConventionalType");
        Object titleColor = invokeNoArgs(taskType, "getTitleColor");
        Object descriptionColor = invokeNoArgs(taskType, "getDescriptionColor");

        // The seven-parameter public constructor must match exactly, or NoSuchMethodException
        // reaches submitDiscovery as a fallback.
        Constructor<?> constructor = displayClass.getConstructor(
            class_1799.class,
            class_2561.class,
            class_2561.class,
            class_2561.class,
            colorClass,
            colorClass,
            advancementTypeClass
        );

        // The random marker in the stack's text component gives each toast's icon stack data that
        // differs from every other.
        String marker = UUID.randomUUID().toString();
        class_1799 iconStack = new class_1799(class_1802.field_8615);
        iconStack.method_57379(
            class_9334.field_49631,
            class_2561.method_43470("catchindicator:discovery/" + marker)
        );
        Object display = constructor.newInstance(
            iconStack,
            pokemonName,
            class_2561.method_43473(),
            class_2561.method_43471("catchindicator.discovery.toast.title"),
            titleColor,
            descriptionColor,
            advancementType
        );
        // One icon object sits under both keys, so the animation check and the icon renderer share
        // a single FloatingState per toast.
        DiscoveryToastIcon icon = new DiscoveryToastIcon(renderablePokemon);
        DISCOVERY_DISPLAYS.put(display, icon);
        DISCOVERY_ICONS.put(iconStack, icon);
        return display;
    }

    /**
     * Pairs the Pokemon to draw with a FloatingState created once per toast, so the same state is
     * reused on every render while the icon stays reachable.
     */
    private static final class DiscoveryToastIcon {
        private final RenderablePokemon pokemon;
        private final FloatingState state = new FloatingState();

        private DiscoveryToastIcon(RenderablePokemon pokemon) {
            this.pokemon = pokemon;
        }
    }

    /**
     * Reuses the cached field when its declaring class is a supertype of the given class;
     * otherwise walks up the hierarchy to the first field named display. A field that cannot be
     * made accessible, or a runtime error, gives null.
     */
    private static Field findAnimationDisplayField(Class<?> animationClass) {
        Field cached = animationDisplayField;
        if (cached != null && cached.getDeclaringClass().isAssignableFrom(animationClass)) {
            return cached;
        }

        Class<?> current = animationClass;
        while (current != null) {
            try {
                Field field = current.getDeclaredField("display");
                // An inaccessible field ends the search at once instead of trying superclasses.
                if (!field.trySetAccessible()) {
                    return null;
                }
                animationDisplayField = field;
                return field;
            } catch (NoSuchFieldException ignored) {
                // Moves to the superclass; the loop ends after Object, whose superclass is null.
                current = current.getSuperclass();
            } catch (RuntimeException exception) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null for a null animation, a missing field or a failed read, so
     * isDiscoveryToastAnimation then answers false.
     */
    private static Object getAnimationDisplay(Object animation) {
        if (animation == null) {
            return null;
        }
        Field displayField = findAnimationDisplayField(animation.getClass());
        if (displayField == null) {
            return null;
        }
        try {
            return displayField.get(animation);
        } catch (IllegalAccessException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Only public methods, inherited ones included, are found, and a null target throws
     * NullPointerException.
     */
    private static Object invokeNoArgs(Object target, String methodName) throws ReflectiveOperationException {
        return target.getClass().getMethod(methodName).invoke(target);
    }

    /**
     * The parameter type is the argument's runtime class, so the target must declare exactly that
     * type; a null argument throws NullPointerException.
     */
    private static Object invoke(Object target, String methodName, Object argument) throws ReflectiveOperationException {
        Method method = target.getClass().getMethod(methodName, argument.getClass());
        return method.invoke(target, argument);
    }

    /**
     * Matches the constant by its name and throws IllegalStateException if the class is not an
     * enum or lacks that constant.
     */
    private static Object enumValue(Class<?> enumClass, String name) {
        if (!enumClass.isEnum()) {
            throw new IllegalStateException(enumClass.getName() + " is not an enum");
        }
        for (Object value : enumClass.getEnumConstants()) {
            if (((Enum<?>) value).name().equals(name)) {
                return value;
            }
        }
        throw new IllegalStateException("Missing " + name + " in " + enumClass.getName());
    }

    /**
     * Tries the thread context loader first and then this class's own loader; passing false skips
     * static initialisers, and only the second failure propagates.
     */
    private static Class<?> findClass(String className) throws ClassNotFoundException {
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        if (contextLoader != null) {
            try {
                return Class.forName(className, false, contextLoader);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return Class.forName(className, false, FancyToastsCompat.class.getClassLoader());
    }

    enum Outcome {
        FALLBACK,
        FILTERED,
        SUBMITTED
    }
}
