/*
 * Supplies ThreadLocalRandom.current(), the generator bound to the calling thread.
 */
package app.random.threadlocal

import app.random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class CurrentThreadRandom : RandomProvider() {
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
