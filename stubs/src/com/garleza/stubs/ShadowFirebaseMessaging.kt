/*
 * Stand-in for Firebase Cloud Messaging's token service, which needs Google Play services and a
 * Firebase project that a test JVM has not got. A Robolectric shadow, registered in
 * src/test/resources/robolectric.properties: FirebaseMessaging.getInstance() hands out an instance
 * made without the Firebase app it would need, and getToken() answers [token], or fails as Play
 * services do when there is none.
 */
package com.garleza.stubs

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.util.concurrent.Executor
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {
    companion object {
        /** The push token this phone holds; null means none can be had now. */
        @JvmStatic
        var token: String? = "stand-in-push-token"

        /** Made through the constructor that [__constructor__] stands in for. */
        private val messaging by lazy {
            FirebaseMessaging::class.java.declaredConstructors.single { it.parameterCount == 9 }.run {
                isAccessible = true
                newInstance(*arrayOfNulls(9)) as FirebaseMessaging
            }
        }

        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseMessaging = messaging

        @JvmStatic
        @Resetter
        fun reset() {
            token = "stand-in-push-token"
        }
    }

    @Implementation
    fun __constructor__(
        @ClassName("com.google.firebase.FirebaseApp") app: Any?,
        @ClassName("com.google.firebase.iid.internal.FirebaseInstanceIdInternal") iid: Any?,
        @ClassName("com.google.firebase.inject.Provider") transportFactory: Any?,
        @ClassName("com.google.firebase.events.Subscriber") subscriber: Any?,
        @ClassName("com.google.firebase.messaging.Metadata") metadata: Any?,
        @ClassName("com.google.firebase.messaging.GmsRpc") rpc: Any?,
        taskExecutor: Executor?,
        initExecutor: Executor?,
        fileExecutor: Executor?,
    ) = Unit

    @Implementation
    fun getToken(): Task<String> = token?.let { Tasks.forResult(it) } ?: Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))
}
