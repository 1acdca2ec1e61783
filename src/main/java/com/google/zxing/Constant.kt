/*
 * Holds the endpoint address used by the QR-code login request.
 */
package com.google.zxing

object Constant {

    const val QRCODE_LOGIN_URL: String = "http://passport.app.example/mobile/qrcodeLogin.do"
}
