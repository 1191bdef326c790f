package uts.sdk.modules.wzytSdk

/**
 * What the host passes to wzSDKLaunch.
 */
open class WzOptions(
	open var env: String,
	open var amapKey_Android: String,
	open var amapKey_iOS: String,
	open var token: String,
	open var success: (() -> Unit)? = null,
	open var fail: ((res: WzFail) -> Unit)? = null,
)

/**
 * What a uni-app page passes to wzSDKLaunchByJs: the same fields.
 */
typealias WzOptionsJSONObject = WzOptions
