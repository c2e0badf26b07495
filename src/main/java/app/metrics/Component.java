/*
 * Component categories; ModuleSwitchMap gives five of them case numbers.
 */
package app.metrics;

public enum Component {
    CORE,
    DATA_PROCESSOR,
    PROVIDER,
    PUBLIC_API,
    REPORTS,
    CONFIG,
    MISC
}
