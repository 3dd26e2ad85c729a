package com.selmeria.fangxiuge

import android.app.Application
import com.selmeria.base.http.HttpManager
import com.selmeria.base.util.InitMMKV
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig

class FangxiuApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // The setting base.url points the app at another server, e.g. the replacement server on this machine.
        HttpManager.setBaseUrl(System.getProperty("base.url", "https://house-manage.example/"))//设置服务器地址
        InitMMKV.init(this)
        AutoSize.initCompatMultiProcess(this)
        // AutoSize scales layouts by screen width against a 375 dp design width.
        AutoSizeConfig.getInstance().setBaseOnWidth(true).setDesignWidthInDp(375)
    }
}
