/*
 * Named TypeToken subclass keeping FeedBean's full type available to Gson.
 */
package com.welnetro.lore.fragment

import com.google.gson.reflect.TypeToken
import com.welnetro.lore.bean.FeedBean

class FeedTypeTokenAlt : TypeToken<FeedBean>()
