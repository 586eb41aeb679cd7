package unnamed

// The view model, saved-state controller and lifecycle that attachHandleIfNeeded works on.

// The tagged AutoCloseables of a view model, read under the lock a.
class CloseableStore {
    @JvmField
    val a = Any()

    @JvmField
    val b = HashMap<String, AutoCloseable>()
}

// A view model; a is its store, or null.
class as3(@JvmField val a: CloseableStore?)

// Lifecycle states, in order.
enum class dq1 {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}

// A lifecycle: d is its current state; its observers hear every move.
class qq1(state: dq1) {
    var d: dq1 = state
        private set

    private val observers = ArrayList<(dq1) -> Unit>()

    fun a(observer: (dq1) -> Unit) {
        observers.add(observer)
    }

    fun remove(observer: (dq1) -> Unit) {
        observers.remove(observer)
    }

    fun moveTo(state: dq1) {
        d = state
        observers.toList().forEach { it(state) }
    }
}

// The saved-state registry; a1 asks for the recreation step on the next recreation.
class m42 {
    var recreationRequested = false
        private set

    fun a1() {
        recreationRequested = true
    }
}

// The saved-state handle controller; l is whether it is attached.
class s33 : AutoCloseable {
    @JvmField
    var l = false

    fun e(registry: m42, lifecycle: qq1) {
        l = true
    }

    override fun close() {}
}

// The observer that waits for STARTED (kind 1), then removes itself and calls registry.a1().
class d60(private val lifecycle: qq1, @JvmField val kind: Int, private val registry: m42) : (dq1) -> Unit {
    override fun invoke(state: dq1) {
        if (state >= dq1.STARTED) {
            lifecycle.remove(this)
            registry.a1()
        }
    }
}
