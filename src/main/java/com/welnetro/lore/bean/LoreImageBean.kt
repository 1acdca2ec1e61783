package com.welnetro.lore.bean

/**
 * One picture of a card, as the pic JSON array holds it ({"img": url}); the viewer shows title
 * under the picture.
 */
class LoreImageBean {
    var img: String? = null
    var title: String? = null
}
