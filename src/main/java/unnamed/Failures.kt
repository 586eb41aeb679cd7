package unnamed

// Failure helpers used across AndroidUtils. Each one throws; their result type is Unit, so the
// callers return after them.

object f23 {
    fun l(message: String) {
        throw IllegalStateException(message)
    }
}

object ks0 {
    // The kind of type that no branch handles.
    fun b() {
        throw NoWhenBranchMatchedException()
    }

    fun g(message: String) {
        throw java.io.IOException(message)
    }
}

object c0 {
    fun q(message: String) {
        throw IllegalArgumentException(message)
    }
}

object sx3 {
    fun g(condition: Boolean, template: String, vararg args: Any?) {
        if (!condition) {
            throw IllegalArgumentException(String.format(template, *args))
        }
    }
}
