// Stand-in for Cobblemon's Mark: its id as a string.
package com.cobblemon.mod.common.api.mark;

public class Mark {
    private final String id;

    public Mark(String id) {
        this.id = id;
    }

    public String method_15434() {
        return id;
    }
}
