// Stands in for IronSource's model type f_2, a field type of com.ironsource.sdk.g.d_2; made by its no-argument constructor in d_2().
package com.ironsource.mediationsdk.model;

public class f_2 {
}
