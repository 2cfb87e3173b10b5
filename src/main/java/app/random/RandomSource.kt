/*
 * Abstract source of bounded random ints whose companion object is the default source, delegating
 * every call to one instance built by the platform factory when the companion initializes.
 */
package app.random

import app.platform.RandomSourceFactory
import java.io.Serializable

abstract class RandomSource {
    abstract fun nextInt(bound: Int): Int

    // Delegates to the platform's default random source.
    companion object Default : RandomSource(), Serializable {
        private val defaultInstance: RandomSource = RandomSourceFactory.implementation.defaultRandom()

        override fun nextInt(bound: Int): Int = defaultInstance.nextInt(bound)
    }
}
