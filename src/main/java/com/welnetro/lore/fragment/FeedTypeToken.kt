/*
 * Gson TypeToken subclass whose generic argument carries FeedBean's type for parsing.
 */
package com.welnetro.lore.fragment

import com.google.gson.reflect.TypeToken
import com.welnetro.lore.bean.FeedBean

class FeedTypeToken : TypeToken<FeedBean>()
