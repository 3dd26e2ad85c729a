package com.selmeria.fangxiuge.event

/**
 * 关键字更改
 */
class SearchKeyChangeEvent(val keyword: String)
