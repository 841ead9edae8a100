// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
// Legacy constants keep their numeric id (1.8-1.12); current ones have none (-1).
package org.bukkit;

public enum Material {
    AIR(0), INK_SACK(351),
    INK_SAC, RED_DYE, GREEN_DYE, COCOA_BEANS, LAPIS_LAZULI, PURPLE_DYE, CYAN_DYE, LIGHT_GRAY_DYE,
    GRAY_DYE, PINK_DYE, LIME_DYE, YELLOW_DYE, LIGHT_BLUE_DYE, MAGENTA_DYE, ORANGE_DYE, BONE_MEAL;

    private final int id;

    Material() {
        this(-1);
    }

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Material getMaterial(String name) {
        for (Material m : values()) {
            if (m.name().equals(name)) {
                return m;
            }
        }
        return null;
    }
}
