/*
 * Exposes a custom permission name as a string constant for use in code.
 */
package com.valvovo.flashlight;

public final class Manifest {

	public static final class permission {

		public static final java.lang.String TT_PANGOLIN = "com.valvovo.flashlight.openadsdk.permission.TT_PANGOLIN";
	}

}
