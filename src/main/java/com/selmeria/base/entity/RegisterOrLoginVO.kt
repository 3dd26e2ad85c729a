package com.selmeria.base.entity

//注册或登录接口返回的数据
data class RegisterOrLoginVO(
    val accessToken: String,
    val phone: String,
    val userId:String,
    val userTypes:ArrayList<Int>
)
