package app.util;

public class HashUtils {

    /**
     * Hash of a name and a size together; a null name counts as 0.
     */
    public static int hash(String name, int size) {
        return 31 * (name == null ? 0 : name.hashCode()) + size;
    }
}
