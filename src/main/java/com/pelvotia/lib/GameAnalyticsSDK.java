/*
 * Provides a base for game analytics reporting on top of ISDK. The typed getters read role, zone
 * and purchase fields through getOtherInfo, keyed by GAOtherInfo constants. Each
 * commit...InGLThread method captures its arguments and runs the matching hook on the activity's
 * UI thread through runOnUiThread. The hooks here are empty, so a report is sent only where a
 * subclass overrides a hook, which can then read the fields through the getters. isDefault tells
 * whether the instance is exactly this class.
 */
package com.pelvotia.lib;

import java.util.HashMap;

public class GameAnalyticsSDK extends ISDK {
	
	/**
	 * Starts empty and changes only through setAppId.
	 */
	protected String mAppId = "";

	public void setAppId(String value) {
		mAppId = value;
	}
	
	
	@Override
	public boolean isDefault() {
		// Compared by runtime class name, so only an instance whose concrete class is exactly
		// GameAnalyticsSDK counts as default; a subclass of it does not.
		String currentClassName = this.getClass().getName();
		if (currentClassName.equals("com.pelvotia.lib.GameAnalyticsSDK")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * get data
	 */
	public String getRoleId() {
		return getOtherInfo(GAOtherInfo.RoleId);
	}
	
	public String getRoleName() {
		return getOtherInfo(GAOtherInfo.RoleName);
	}
	
	public String getZoneId() {
		return getOtherInfo(GAOtherInfo.ZoneId);
	}
	
	public String getZoneName() {
		return getOtherInfo(GAOtherInfo.ZoneName);
	}
	
	public String getPartyName() {
		return getOtherInfo(GAOtherInfo.PartyName);
	}
	
	public String getRoleLevel() {
		return getOtherInfo(GAOtherInfo.RoleLevel);
	}
	
	/**
	 * Null or empty text gives 0; anything else goes to Integer.parseInt, so "12" gives 12 while
	 * text such as "3.5" or "12a" throws NumberFormatException.
	 */
	public int getRoleLevelInt() {
		String value = getOtherInfo(GAOtherInfo.RoleLevel);
		if (value != null && !value.equals("")) {
			return Integer.parseInt(value);
		}
		
		return 0;
	}
	
	public String getRoleVipLevel() {
		return getOtherInfo(GAOtherInfo.RoleVipLevel);
	}
	
	public String getBalance() {
		return getOtherInfo(GAOtherInfo.Balance);
	}
	
	public boolean getIsNewRole() {
		String isNewPlayer = getOtherInfo(GAOtherInfo.IsNewRole);
		// Only the empty string and "0" give false, so "1", "2" or "true" all count as a new role.
		return !isNewPlayer.equals("") && !isNewPlayer.equals("0");
	}
	
	public String getOrderSerial() {
		return getOtherInfo(GAOtherInfo.OrderSerial);
	}
	
	public String getProductId() {
		return getOtherInfo(GAOtherInfo.ProductId);
	}
	
	public String getCurrencyType() {
		return getOtherInfo(GAOtherInfo.CurrencyType);
	}
	
	public String getPayType() {
		return getOtherInfo(GAOtherInfo.PayType);
	}
	
	public String getPrice() {
		return getOtherInfo(GAOtherInfo.Price);
	}
	
	/**
	 * Same rule as getRoleLevelInt: "30" gives 30, empty or null gives 0, and a decimal price such
	 * as "0.99" throws NumberFormatException instead of rounding.
	 */
	public int getPriceInt() {
		String value = getOtherInfo(GAOtherInfo.Price);
		if (value != null && !value.equals("")) {
			return Integer.parseInt(value);
		}
		
		return 0;
	}
	
	public String getCoinPrice() {
		return getOtherInfo(GAOtherInfo.CoinPrice);
	}
	
	/**
	 * Same parsing rule as getPriceInt, applied to the CoinPrice field.
	 */
	public int getCoinPriceInt() {
		String value = getOtherInfo(GAOtherInfo.CoinPrice);
		if (value != null && !value.equals("")) {
			return Integer.parseInt(value);
		}
		
		return 0;
	}
	
	public String getRoleCTime() {
		return getOtherInfo(GAOtherInfo.RoleCTime);
	}
	
	public String getSceneValue() {
		return getOtherInfo(GAOtherInfo.SceneValue);
	}
	
	
	/**
	 * posted to the UI thread
	 */
	public void commitRoleInfoInGLThread() {
		// runOnUiThread runs the hook at once when the caller is already on the UI thread;
		// otherwise it queues the hook, and this method returns before the hook has run.
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitRoleInfo();
			}});
	}
	
	public void commitPurchaseRequestInGLThread() {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitPurchaseRequest();
			}});
	}
	
	public void commitPurchaseSuccessInGLThread() {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitPurchaseSuccess();
			}});
	}
	
	public void commitCoinUseInGLThread(final String _item, 
			final int _itemNumber, 
			final double _priceInVirtualCurrency) {
		// The parameters are final so the anonymous Runnable can capture them, and it holds the
		// values as they were at call time.
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitCoinUse(_item, _itemNumber, _priceInVirtualCurrency);
			}});
	}
	
	public void commitItemUseInGLThread(final String _item,
			final int _itemNumber) {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitItemUse(_item, _itemNumber);
			}});
	}
	
	public void commitRoleLevelUpgradeInGLThread(final int _roleLevel) {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Forwards to roleLevelUpgrade, which does not follow the commit naming of the
				// other hooks.
				roleLevelUpgrade(_roleLevel);
			}});
	}
	
	public void commitRoleNameUpdateInGLThread(final String _newRoleName) {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				roleNameUpdate(_newRoleName);
			}});
	}
	
	/**
	 * custom event
	 */
	public void commitCustomEventInGLThread(final String _eventId, final HashMap<String, String> _parameters) {
		// The map is captured by reference, so changes made to it after this call but before the
		// UI thread runs are seen by commitCustomEvent.
		getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				commitCustomEvent(_eventId, _parameters);
			}});
	}
	
	public void commitMissionBeginInGLThread(final String _missionId) {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitMissionBegin(_missionId);
			}});
	}
	
	public void commitMissionEndInGLThread(final String _missionId) {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitMissionEnd(_missionId);
			}});
	}
	
	public void commitMissionFailedInGLThread(final String _missionId,
			final String _cause) {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitMissionFailed(_missionId, _cause);
			}});
	}
	
	public void commitRewardInGLThread(final double _currencyAmount,
			final String _virtualCurrencyName) {
		getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commitReward(_currencyAmount, _virtualCurrencyName);
			}});
	}
	
	
	/**
	 * override functions
	 */
	public void commitCoinUse(String _item, 
			int _itemNumber, 
			double _priceInVirtualCurrency) {
		
	}
	
	/**
	 * Empty hook. Since it is reached through the UI-thread wrapper above, an override of it also
	 * runs on the UI thread.
	 */
	public void commitCustomEvent(String _eventId, HashMap<String, String> _parameters) {
		
	}
	
	public void commitItemUse(String _item,
			int _itemNumber) {
		
	}
	
	public void commitMissionBegin(String _missionId) {
		
	}
	
	public void commitMissionEnd(String _missionId) {
		
	}
	
	public void commitMissionFailed(String _missionId,
			String _cause) {
		
	}
	
	public void commitPurchaseRequest() {
		
	}
	
	public void commitPurchaseSuccess() {
		
	}
	
	public void commitReward(double _currencyAmount,
			final String _virtualCurrencyName) {
		
	}
	
	public void commitRoleInfo() {
		
	}
	
	public void roleLevelUpgrade(int _roleLevel) {
		
	}
	
	public void roleNameUpdate(String _newRoleName) {
		
	}

}
