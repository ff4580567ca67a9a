// Stand-in for FancyToasts' vanilla advancement type.
package net.bivrik.fancytoasts.platform.utility;

public enum AdvancementType {
    TASK,
    GOAL,
    CHALLENGE
}
