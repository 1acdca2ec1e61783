/*
 * Pairs a mutable float score with a name, both given at construction.
 */
package com.welnetro.detectimage.bean

class DetectBean(var score: Float, var name: String) {
}
