/*
 * Single-method transform on long values, held in fields that FilterInjector fills.
 */
package app.crashreport;

/**
 * FilterInjector sets static fields of this type, for example:
 *
 * <pre>{@code
 * public class MyClass {
 *
 *     private static LongFilter filter;
 *
 *     }
 *}</pre>
 */
public interface LongFilter
{

    long apply(long input);

}
