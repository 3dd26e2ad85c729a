/*
 * Holds a user's signature image URL, with string-typed ids.
 */
package com.selmeria.fangxiuge.entity

data class UserSignatureVO(val id:String, val signatureUrl:String, val userId:String)
