/*
 * Holds a single public, mutable static String field.
 */
package app.defaults;

public class Defaults {
    public static String empty="";

}
