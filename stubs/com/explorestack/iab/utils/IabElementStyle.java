// Stands in for Explorestack's IAB element style: here only its name, the one member ProgressViewFactory reads.
package com.explorestack.iab.utils;

public class IabElementStyle {

    private final String name;

    public IabElementStyle(String name) {
        this.name = name;
    }

    /**
     * The style's name, e.g. "text-reverse".
     */
    public String x() {
        return name;
    }
}
