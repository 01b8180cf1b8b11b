/*
 * Names the two ways a shop can charge and maps config strings to them, matching either the
 * serialized name or the constant name with case ignored. Null, blank or unknown text falls back
 * to ITEM.
 */
package com.peldetra.blueprint.shop;

public enum ShopCurrencyType {
    ITEM("item"),
    FACTION_WAR_MONEY("factionwar_money");

    private final String serializedName;

    ShopCurrencyType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public static ShopCurrencyType fromString(String raw) {
        if (raw == null || raw.isBlank()) {
            return ITEM;
        }
        for (ShopCurrencyType value : values()) {
            if (value.serializedName.equalsIgnoreCase(raw) || value.name().equalsIgnoreCase(raw)) {
                return value;
            }
        }
        return ITEM;
    }
}
