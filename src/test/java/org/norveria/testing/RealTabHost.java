package org.norveria.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost and TabSpec run (use with
 * @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})): Robolectric's shadows of
 * them keep the tabs in a list and never put their indicators into the TabWidget, so the main
 * frame's tab bar would stay empty.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
