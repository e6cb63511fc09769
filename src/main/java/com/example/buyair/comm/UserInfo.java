/*
 * Holds a phone number and a location string in private fields, with no accessors.
 */
package com.example.buyair.comm;

public class UserInfo {
	private String phone; // 手机号
	private String location; // 获取手机定位地址
}
