/*
 * Gson type token that lets deleteSelected parse a delete reply as AResultBean<String>.
 */
package com.welnetro.wiki.activity

import com.google.gson.reflect.TypeToken
import com.welnetro.base.bean.AResultBean

internal class DeleteResultToken : TypeToken<AResultBean<String>>()
