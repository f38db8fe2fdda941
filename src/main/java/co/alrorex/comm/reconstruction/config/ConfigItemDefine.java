/*
 * Lists the remotely synced reference items, each tied to a lowercase key that is both the JSON
 * key in the payload and, for banks, degrees, schools and positions, the table name. getItems and
 * getItem convert between constants and keys.
 */
package co.alrorex.comm.reconstruction.config;

import java.util.ArrayList;
import java.util.List;

public enum ConfigItemDefine {
    BANK("banks"), AREAS("areas"), RELATIONSHIP("relationships"), DEGREE("degrees"), SCHOOL("schools"), POSITIONS("positions");

    public String name;

    ConfigItemDefine(String name) {
        this.name = name;
    }

    public static List<String> getItems() {
        List<String> items = new ArrayList<String>();
        for (ConfigItemDefine define : ConfigItemDefine.values()) {
            items.add(define.name);
        }
        return items;
    }

    /**
     * Scans the constants in order and returns null when no key matches, including for a null
     * argument.
     */
    public static ConfigItemDefine getItem(String name) {
        ConfigItemDefine config = null;
        for (ConfigItemDefine item : ConfigItemDefine.values()) {
            if (item.name.equals(name)) {
                config = item;
                break;
            }
        }

        return config;
    }
}
