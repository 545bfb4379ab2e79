// Stand-in for the Bukkit API: the type of a persistent value.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    /**
     * Only STRING here; Bukkit defines many types.
     */
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
