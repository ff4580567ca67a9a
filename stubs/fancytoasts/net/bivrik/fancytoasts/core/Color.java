// Stand-in for FancyToasts' colour.
package net.bivrik.fancytoasts.core;

public record Color(int rgb) {
}
