package com.selmeria.base.event

/**
 * 注销事件
 */
class LogoutEvent
