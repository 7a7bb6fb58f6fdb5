/*
 * Integer codes naming where shared content goes; the fields are mutable statics holding values 1
 * through 6.
 */
package com.pelvotia.lib;

public class ShareScene
{
	/** 微信好友 */
	public static int WechatSession = 1;
	/** 微信朋友圈 */
	public static int WechatTimeline = 1 << 1;
	/** QQ好友*/
	public static int QQ = 3;
	/** QQ空间 */
	public static int Qzone = 4;
	/** 新浪微博 */
	public static int Sina = 5;
	/** facebook好友*/
	public static int Facebook = 6;
}
