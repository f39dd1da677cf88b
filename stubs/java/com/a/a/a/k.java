// Working replacement for the queue factory (shrunk name k) of AppListLoader.
package com.a.a.a;

import android.content.Context;

import com.a.a.m;

public class k {
    public static m a(Context context) {
        return new m();
    }
}
