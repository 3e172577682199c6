package com.tellarix.app.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host shim: replaces Robolectric's ShadowTabHost so the real TabHost starts its tab activities. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
