package com.briroto.videoreverse.ProgressBar;

/***
 * Some constants intended to be used by this library's users programmatically.
 *
 */ 
public final class ACProgressConstant {
	/***
	 * Use this constant if you want your flower progress or pie progress to rotate clockwise.
	 */
	public static final int DIRECT_CLOCKWISE = 100;
	/***
	 * Use this constant if you want your flower progress or pie progress to rotate anti-clockwise.
	 */
	public static final int DIRECT_ANTI_CLOCKWISE = 101;
	/***
	 * Use this constant if you want your pie progress to automatically update itself (i.e. update without notification)
	 */
	public static final int PIE_AUTO_UPDATE = 200;
	/***
	 * Use this constant if you want your pie progress to manually update itself (i.e. update only when notified)
	 */
	public static final int PIE_MANUAL_UPDATE = 201;
}
