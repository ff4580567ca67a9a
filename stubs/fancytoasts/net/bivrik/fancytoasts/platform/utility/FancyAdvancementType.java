// Stand-in for FancyToasts' toast type: its vanilla type and colours.
package net.bivrik.fancytoasts.platform.utility;

import net.bivrik.fancytoasts.core.Color;

public enum FancyAdvancementType {
    TASK(AdvancementType.TASK, new Color(0xFFFF00), new Color(0xFFFFFF)),
    GOAL(AdvancementType.GOAL, new Color(0x55FF55), new Color(0xFFFFFF));

    private final AdvancementType conventionalType;
    private final Color titleColor;
    private final Color descriptionColor;

    FancyAdvancementType(AdvancementType conventionalType, Color titleColor, Color descriptionColor) {
        this.conventionalType = conventionalType;
        this.titleColor = titleColor;
        this.descriptionColor = descriptionColor;
    }

    public AdvancementType getConventionalType() {
        return conventionalType;
    }

    public Color getTitleColor() {
        return titleColor;
    }

    public Color getDescriptionColor() {
        return descriptionColor;
    }
}
