package com.zalretro.passenger.controller.menu;

/** SwitchMap for MenuController.MenuItem enum. */
public final class MenuItemSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem = new int[MenuController.MenuItem.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MenuController.MenuItem.PAYMENT.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MenuController.MenuItem.RIDES.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MenuController.MenuItem.PROMO.ordinal()] = 3;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MenuController.MenuItem.HELP.ordinal()] = 4;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MenuController.MenuItem.ABOUT.ordinal()] = 5;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MenuController.MenuItem.DEBUG.ordinal()] = 6;
        $SwitchMap$com$zalretro$passenger$controller$menu$MenuController$MenuItem[MenuController.MenuItem.LOGOUT.ordinal()] = 7;
    }
}
