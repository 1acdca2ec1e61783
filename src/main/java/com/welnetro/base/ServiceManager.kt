/*
 * Keeps one lazily created, process-wide list of service objects of any type; addService appends
 * under a lock, and getServices returns the live list itself.
 */
package com.welnetro.base

import java.util.LinkedList

class ServiceManager private constructor() {

    private val services = LinkedList<Any>()

    fun getServices() = services

    @Synchronized
    fun addService(serviceImpl: Any) {
        services.add(serviceImpl)
    }

    companion object Statics {
        @JvmStatic
        fun getInstance(): ServiceManager {
            // The second check under the lock stops two racing threads from each creating an
            // instance.
            if (instance == null) {
                synchronized(ServiceManager::class.java) {
                    if (instance == null) {
                        instance = ServiceManager()
                    }
                }
            }
            return instance!!
        }

        @Volatile
        private var instance: ServiceManager? = null
    }
}
