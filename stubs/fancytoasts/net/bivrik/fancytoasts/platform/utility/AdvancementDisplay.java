// Stand-in for FancyToasts' toast display: icon, texts, colours and type.
package net.bivrik.fancytoasts.platform.utility;

import net.bivrik.fancytoasts.core.Color;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public record AdvancementDisplay(class_1799 icon, class_2561 title, class_2561 description, class_2561 header,
                                 Color titleColor, Color descriptionColor, AdvancementType type) {
}
