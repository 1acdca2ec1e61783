/*
 * Subclassing TypeToken keeps List<LoreImageBean> available at runtime despite erasure.
 */
package com.welnetro.lore.fragment

import com.google.gson.reflect.TypeToken
import com.welnetro.lore.bean.LoreImageBean

class LoreImageListType : TypeToken<List<LoreImageBean>>()
