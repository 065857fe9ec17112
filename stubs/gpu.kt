// Stand-in for the GPU check of TFLite's GPU delegate (a device): this host has no GPU to offer.
package org.tensorflow.lite.gpu

class CompatibilityList {
    val isDelegateSupportedOnThisDevice = false
}
