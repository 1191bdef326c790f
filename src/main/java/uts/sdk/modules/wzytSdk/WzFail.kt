/*
 * Pairs an error code with its WzErrors message.
 */
package uts.sdk.modules.wzytSdk

open class WzFail (
	errCode: Number,
) {
	open var errCode: Number = errCode
	open var errMsg: String = "";
	// 构造函数
	init {
		this.errCode = errCode;
		// Unknown codes get an empty message.
		this.errMsg = WzErrors.get(errCode) ?: "";
	}
}
