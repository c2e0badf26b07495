/*
 * Lookup table from a component's ordinal to a case number. CORE, PROVIDER, PUBLIC_API,
 * DATA_PROCESSOR and CONFIG get 1 to 5, while REPORTS and MISC keep 0. Each assignment catches
 * NoSuchFieldError on its own, so a missing constant leaves only its own entry at 0.
 */
package app.metrics;

abstract class ModuleSwitchMap {
    static final int[] CASE_BY_COMPONENT = new int[Component.values().length];

    static {
        try {
            CASE_BY_COMPONENT[Component.CORE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_COMPONENT[Component.PROVIDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_COMPONENT[Component.PUBLIC_API.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_COMPONENT[Component.DATA_PROCESSOR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_COMPONENT[Component.CONFIG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }

    ModuleSwitchMap() {
    }
}
