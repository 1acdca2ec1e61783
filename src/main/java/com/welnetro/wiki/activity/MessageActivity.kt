/*
 * Shows the message screen by hosting a single MessageFragment in fl_message_container. After
 * recreation it reuses the fragment the fragment manager restored instead of adding a second copy.
 */
package com.welnetro.wiki.activity

import android.os.Bundle

import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseActivity
import com.welnetro.wiki.fragment.MessageFragment

class MessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        updateTitle("消息", true)

        // On a fresh start no lookup is done; after recreation the last MessageFragment found is
        // kept.
        var messageFragment = if (savedInstanceState == null) {
            null
        } else {
            var fragment: MessageFragment? = null
            supportFragmentManager.fragments.forEach {
                if (it is MessageFragment) {
                    fragment = it
                }
            }
            fragment
        }

        if (messageFragment == null) {
            messageFragment = MessageFragment()
            supportFragmentManager.beginTransaction().add(R.id.fl_message_container, messageFragment).commit()
        }
    }

}
