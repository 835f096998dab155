/*
 * Maps each MainMenuController.MenuItemType ordinal to a case number from 1 to 7, filled once when
 * the class is initialized.
 */
package com.zalretro.passenger.controller.menu;

/** SwitchMap for MenuController.MenuItem enum. */
public final class MenuItemSwitchMap {
    /**
     * Sized from values(), so every menu item has an index. A constant not assigned below reads as
     * 0 and matches none of the numbers 1 to 7.
     */
    public static final int[] $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem = new int[MainMenuController.MenuItemType.values().length];

    static {
        // Numbers follow the order of these lines, which need not be the enum's declared order:
        // PAYMENT gives 1 and LOGOUT gives 7.
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MainMenuController.MenuItemType.PAYMENT.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MainMenuController.MenuItemType.RIDES.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MainMenuController.MenuItemType.PROMO.ordinal()] = 3;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MainMenuController.MenuItemType.HELP.ordinal()] = 4;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MainMenuController.MenuItemType.ABOUT.ordinal()] = 5;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MainMenuController.MenuItemType.DEBUG.ordinal()] = 6;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MainMenuController.MenuItemType.LOGOUT.ordinal()] = 7;
    }
}
