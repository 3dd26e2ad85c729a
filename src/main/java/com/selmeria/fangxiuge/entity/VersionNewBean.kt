package com.selmeria.fangxiuge.entity

/**
 *
 *
{
  "id": "string",
  "sysName": "string",
  "sysCode": "string",
  "versionCode": 0,
  "versionName": "string",
  "downloadPath": "string",
  "remark": "string",
  "appType": "string",
  "supportVersion": 0,
  "createTime": "string"
}
 *
 */
data class VersionNewBean(
        val appType: String,
        val createTime: String,
        val downloadPath: String,
        val id: String,
        val remark: String,
        val supportVersion: Int,
        val sysCode: String,
        val sysName: String,
        val versionCode: Int,
        val versionName: String
)
