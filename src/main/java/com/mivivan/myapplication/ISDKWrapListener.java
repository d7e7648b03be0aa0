/*
 * Callbacks through which an SDK wrapper reports init, login, account-switch, logout and payment
 * results.
 */
package com.mivivan.myapplication;

public interface ISDKWrapListener {
	public void onInitResult(int initResult, String msg);
	public void onLoginResult(int loginResult, String msg);
	public void onSwitchAccount();
	public void onLogout();
	public void onPayResult(int payResult);
}
