// Stand-in for Minecraft's MutableText: content, style and appended siblings, equal by all three.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private static final Map<String, JsonObject> LANG = new HashMap<>();

    private final String literal;
    private final String key;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        style = styler.apply(style);
        return this;
    }

    public List<class_2561> siblings() {
        return siblings;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate(key));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** Looks the key up in assets/<first part of key>/lang/en_us.json, then minecraft's; the key when missing. */
    private static String translate(String key) {
        // Minecraft merges every loaded lang file, so a key resolves wherever it is defined; here
        // only the file named by the text before the first dot and minecraft's are read, so
        // item.mymod.sword is looked up in assets/item, then assets/minecraft.
        for (String namespace : List.of(key.substring(0, Math.max(0, key.indexOf('.'))), "minecraft")) {
            JsonObject lang = LANG.computeIfAbsent(namespace, class_5250::loadLang);
            if (lang.has(key)) {
                return lang.get(key).getAsString();
            }
        }
        return key;
    }

    private static JsonObject loadLang(String namespace) {
        try (InputStream in = class_5250.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            return new JsonObject();
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5250 text && Objects.equals(literal, text.literal) && Objects.equals(key, text.key)
            && style.equals(text.style) && siblings.equals(text.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
