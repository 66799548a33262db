/*
 * Compile-time constants shared across modules: the app package name, the splash countdown length
 * in seconds, and the web addresses for the user agreement, privacy policy, business cooperation
 * and about pages.
 */
package com.example.androidemptyproject.config

/**
 * 应用级全局配置，供各模块统一引用。
 */
object AppConfig {
    /** 应用包名 */
    const val PACKAGE_NAME = "com.yulan.floracare"

    /** 启动页倒计时秒数 */
    const val SPLASH_COUNTDOWN_SECONDS = 3

    /** 协议及「关于」相关 H5 地址 */
    const val USER_AGREEMENT_URL = "https://api.agreements.example/agreement/YOUR_APP_ID/user"
    const val PRIVACY_POLICY_URL = "https://api.agreements.example/agreement/YOUR_APP_ID/privacy"
    const val BUSINESS_COOPERATION_URL = "https://app.company.example/business"
    const val ABOUT_US_URL = "https://app.company.example/about"
    const val CONTACT_EMAIL = ""
}
