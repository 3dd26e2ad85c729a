package com.selmeria.fangxiuge.event

/**
 * 时间更改
 */
class SearchTimeChangeEvent(start: Long, end: Long)
