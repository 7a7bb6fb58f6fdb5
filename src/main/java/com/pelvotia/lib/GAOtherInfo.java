/*
 * Defines string constants, each spelled the same as its field name, naming role, zone and payment
 * details. The class has no behavior.
 */
package com.pelvotia.lib;

public class GAOtherInfo {
	/**
	 * Because each value equals its name, changing a value's text changes the key seen by any code
	 * that uses it, while the Java name stays the same.
	 */
	public final static String IsNewRole = "IsNewRole";		//是否新角色
	public final static String RoleId = "RoleId";					//角色ID
	public final static String RoleName = "RoleName";				//角色名称
	public final static String RoleLevel = "RoleLevel";			//角色等级
	public final static String RoleVipLevel = "RoleVipLevel";	//角色VIP等级
	public final static String RoleCTime = "RoleCTime";			//角色创建时间
	public final static String CoinPrice = "CoinPrice";			//游戏币购买单价
	public final static String ZoneId = "ZoneId";					//所属区ID
	public final static String ZoneName = "ZoneName";			//所属区名称
	public final static String PartyName = "PartyName";		//所属帮派名称
	/**
	 * Only the key names are fixed here; nothing in this class constrains the format of prices,
	 * times or amounts stored under them.
	 */
	public final static String Price = "Price";					//本次交易现金
	public final static String Balance = "Balance";				//虚拟币数量
	public final static String ProductId = "ProductId";		//游戏内商品ID
	public final static String SceneValue = "SceneValue";   //场景值
	public final static String OrderSerial = "OrderSerial";   //订单号
	public final static String PayType = "PayType"; //充值类型（SDK类型）
	public final static String CurrencyType = "CurrencyType"; //货币单位
}
