/*
 * An abstract frame base that adds a mutable name field for subclasses.
 */
package app.metrics;

public abstract class NamedEvent extends FrameBase
{
  public String name;
}
