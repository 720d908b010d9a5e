// Stands in for IronSource's utils type j_2, a field type of com.ironsource.sdk.g.d_2; no member of it is called.
package com.ironsource.mediationsdk.utils;

public class j_2 {
}
