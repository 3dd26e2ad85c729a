package com.selmeria.fangxiuge.event

/**
 * 时间更改
 */
class SearchTimeChangeEvent(val start: Long, val end: Long)
