/**
 * Empty final class that declares no fields, methods or explicit constructors.
 */
public final class BhClosure
{
}
