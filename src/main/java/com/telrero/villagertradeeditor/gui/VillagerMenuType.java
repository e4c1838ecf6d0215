/*
 * Names which villager menu a VillagerMenuHolder inventory shows, including the two confirmation
 * screens.
 */
package com.telrero.villagertradeeditor.gui;

public enum VillagerMenuType {
    MAIN,
    PROFESSION,
    TYPE,
    NAME,
    AGE,
    HEALTH,
    AI,
    PROTECTION,
    OTHER,
    CONFIRM_CLEAR_TRADES,
    CONFIRM_REFRESH_TRADES
}
