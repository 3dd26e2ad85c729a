package com.selmeria.fangxiuge.push

import cn.jpush.android.service.JCommonService

/**
 * 推送服务
 */
class JPushService : JCommonService(){
}
