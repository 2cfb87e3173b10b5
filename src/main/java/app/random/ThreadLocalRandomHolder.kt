/*
 * Returns the Random held by a RandomThreadLocal created with this holder.
 */
package app.random

import java.util.Random

internal class ThreadLocalRandomHolder : RandomProvider() {
    private val randomThreadLocal: RandomThreadLocal = RandomThreadLocal()

    override fun getRandom(): Random {
        return randomThreadLocal.get()
    }
}
