package unnamed

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status

// A task's completion source: it keeps what it was completed with.
class ve3 {
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    fun b(result: Any?) {
        this.result = result
    }

    fun a(exception: Exception) {
        this.exception = exception
    }
}

object yk {
    // The exception for a failed Status.
    fun n(status: Status): Exception =
        if (status.hasResolution()) ResolvableApiException(status) else ApiException(status)
}
