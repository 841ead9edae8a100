// Stand-in for the Bukkit API (no registry serves it): only what HideItem calls.
package org.bukkit.metadata;

public interface MetadataValue {
    boolean asBoolean();
}
