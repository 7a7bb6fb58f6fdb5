package com.pelvotia.lib;

/**
 * 所有参数，都是String
 */
public class PurchaseOtherInfo {
	//充值相关
	public static String OrderUrl = "OrderUrl"; //支付url
	/**
	 * Fields are mutable statics; reassigning one changes the key every caller uses.
	 */
	public static String OrderSerial = "OrderSerial";//订单号

	public static String PayUrl = "PayUrl";//支付网址
	public static String ProductId = "ProductId";	//商品id
	public static String ProductName = "ProductName";		//商品名称
	public static String ProductCount = "ProductCount";		//商品数量
	public static String ProductType = "ProductType";		//商品类型
	public static String ProductDesc = "ProductDesc";		//商品描述

	public static String RoleLevel = "RoleLevel";	//角色等级
	public static String RoleVipLevel = "RoleVipLevel";//角色vip等级
	public static String RoleName = "RoleName";			//角色名称
	public static String RoleId = "RoleId" ;			//角色id
	public static String ZoneId = "ZoneId";			//分区id
	public static String ZoneName = "ZoneName";		//分区名称
	public static String PartyName = "PartyName";	//工会名称，派系名称

	public static String Balance = "Balance";		//货币余额
	public static String CoinName = "CoinName";		//货币名称
	public static String CoinRate = "CoinRate";		//货币汇率
}
