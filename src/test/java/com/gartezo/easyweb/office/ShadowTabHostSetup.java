package com.gartezo.easyweb.office;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Host-side fix: Robolectric's TabActivity shadow hands getTabHost() a bare TabHost, on which the
 * real setup() throws; on a device MainActivity's setup() call is harmless, so here it does nothing.
 */
@Implements(TabHost.class)
public class ShadowTabHostSetup extends ShadowTabHost {
	/**
	 * The name and empty parameter list must match TabHost.setup() for Robolectric to route the
	 * call here.
	 */
	@Implementation
	protected void setup() {
	}
}
