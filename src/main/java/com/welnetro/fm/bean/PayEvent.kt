/*
 * Declares a type with no members, so an instance carries no data beyond its type.
 */
package com.welnetro.fm.bean

class PayEvent {
}
