// Stand-in for Cloth Config's built screen: one tab per category, its entries in rows, and Cancel / Save & Quit buttons.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ClothConfigScreen extends class_437 {
    public static final int LIST_TOP = 50;
    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private final List<class_4185> buttons = new ArrayList<>();
    private int selectedCategory;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
        categories.forEach(category -> category.getEntries().forEach(entry -> entry.setScreen(this)));
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    public ConfigCategory getSelectedCategory() {
        return categories.get(selectedCategory);
    }

    @Override
    protected void method_25426() {
        buttons.clear();
        for (int index = 0; index < categories.size(); index++) {
            int tab = index;
            buttons.add(class_4185.method_46430(categories.get(index).getCategoryKey(), button -> selectedCategory = tab)
                    .method_46434(10 + index * 136, 24, 132, 20).method_46431());
        }
        buttons.add(class_4185.method_46430(class_2561.method_43471("gui.cancel"),
                button -> class_310.method_1551().method_1507(parent))
                .method_46434(field_22789 / 2 - 154, field_22790 - 26, 150, 20).method_46431());
        buttons.add(class_4185.method_46430(class_2561.method_43470("Save & Quit"), button -> saveAll())
                .method_46434(field_22789 / 2 + 4, field_22790 - 26, 150, 20).method_46431());
    }

    /** Hands each entry's value to its save consumer, runs the saving runnable, and returns to the parent. */
    public void saveAll() {
        categories.forEach(category -> category.getEntries().forEach(AbstractConfigListEntry::save));
        savingRunnable.run();
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public List<? extends class_364> method_25396() {
        List<class_364> children = new ArrayList<>(buttons);
        children.addAll(getSelectedCategory().getEntries());
        return children;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFF);
        buttons.forEach(button -> button.method_25394(graphics, mouseX, mouseY, delta));
        // Rows stack down from LIST_TOP with no scrolling or clipping, unlike Cloth Config's
        // scrolled list; for example, ten 24-pixel rows end at y 290, past the bottom buttons on a
        // 240-pixel-high screen.
        int y = LIST_TOP;
        List<AbstractConfigListEntry<?>> entries = getSelectedCategory().getEntries();
        for (int index = 0; index < entries.size(); index++) {
            AbstractConfigListEntry<?> entry = entries.get(index);
            int height = entry.getItemHeight();
            boolean hovered = mouseY >= y && mouseY < y + height;
            entry.render(graphics, index, y, 20, field_22789 - 40, height, mouseX, mouseY, hovered, delta);
            y += height;
        }
    }
}
