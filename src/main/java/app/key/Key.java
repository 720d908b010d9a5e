package app.key;

/**
 * A cache key: implementations compare by value through equals and hashCode.
 */
public interface Key {
}
