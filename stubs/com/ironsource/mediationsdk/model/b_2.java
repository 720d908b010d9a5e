// Stands in for IronSource's model type b_2, a field type of com.ironsource.sdk.g.d_2; no member of it is called.
package com.ironsource.mediationsdk.model;

public class b_2 {
}
