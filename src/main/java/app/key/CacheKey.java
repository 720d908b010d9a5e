/*
 * Value key built from a name, an index and a size. Equality always compares name and size, and
 * compares index only when both keys have a non-negative index.
 */
package app.key;

import android.text.TextUtils;

import app.util.HashUtils;

class CacheKey implements Key {

    private String name;
    private int index;
    private int size;

    CacheKey(String name, int index, int size) {
        this.name = name;
        this.index = index;
        this.size = size;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheKey)) {
            return false;
        }
        CacheKey cacheKey = (CacheKey) obj;
        // A negative index on either side leaves the index out of the comparison.
        if (this.index >= 0 && cacheKey.index >= 0) {
            return TextUtils.equals(this.name, cacheKey.name)
                    && this.index == cacheKey.index
                    && this.size == cacheKey.size;
        } else {
            return TextUtils.equals(this.name, cacheKey.name) && this.size == cacheKey.size;
        }
    }

    /**
     * Only name and size feed the hash, so two keys that count as equal because one index is
     * negative still hash the same.
     */
    public int hashCode() {
        return HashUtils.hash(this.name, this.size);
    }
}
