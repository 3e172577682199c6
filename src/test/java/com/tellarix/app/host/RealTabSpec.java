package com.tellarix.app.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host shim: replaces Robolectric's ShadowTabSpec so the real TabSpec is used. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
