/*
 * Holds account fields as nullable strings: ids, nickname, portrait, password, contact, city and
 * birthday.
 */
package com.welnetro.detectimage.bean

 class User {
    var hduser: String? = null
    var userId: String? = null
    var userIden: String? = null
    var userNick: String? = null
    var smallPortrait: String? = null
    var psw: String? = null
    var emailOrPhone: String? = null
    var city: String? = null
    var birthday: String? = null

    /**
     * Prints every field, psw included.
     */
    override fun toString(): String {
        return "User(hduser=$hduser, userId=$userId, userIden=$userIden, userNick=$userNick, smallPortrait=$smallPortrait, psw=$psw, emailOrPhone=$emailOrPhone, city=$city, birthday=$birthday)"
    }


}
