package app.metrics;

/**
 * Maps each Component ordinal to a case number from 1 to 5. CORE is 1 and CONFIG is 5. REPORTS and
 * MISC stay 0.
 */
abstract class ModuleSwitchMap {
    static final int[] $SwitchMap$agent$Component = new int[Component.values().length];

    static {
        // Each NoSuchFieldError is caught on its own, so a missing constant leaves only its own
        // slot at 0.
        try {
            $SwitchMap$agent$Component[Component.CORE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$agent$Component[Component.PROVIDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$agent$Component[Component.PUBLIC_API.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$agent$Component[Component.DATA_PROCESSOR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$agent$Component[Component.CONFIG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }

    ModuleSwitchMap() {
    }
}
