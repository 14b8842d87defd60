package com.lanlanix.pinyin.poetry.loginAndVip.model;

/**
 * 用户操作事件
 */
public class UserEvent {
}
