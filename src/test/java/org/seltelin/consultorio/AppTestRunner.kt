package org.seltelin.consultorio

import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import java.lang.reflect.Modifier
import javax.inject.Named
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec
import org.robolectric.internal.ShadowProvider
import org.robolectric.manifest.AndroidManifest
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.pluginapi.config.ConfigurationStrategy

/**
 * Robolectric as the app's host, installing the manifest's content providers before
 * Application.onCreate as Android does (androidx.startup's WorkManager initializer).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass,
    defaultInjector().bind(TestEnvironmentSpec::class.java, TestEnvironmentSpec(ProvidersEnvironment::class.java)).build())

class ProvidersEnvironment(
    @Named("runtimeSdk") runtimeSdk: Sdk, @Named("compileSdk") compileSdk: Sdk,
    shadowProviders: Array<ShadowProvider>, lifecyclePlugins: Array<TestEnvironmentLifecyclePlugin>,
) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins) {
    init { setInstallContentProviders(true) }

    // Each test is a new process on a device: the start-up singletons bound to the last test's
    // Application are forgotten, so the providers start WorkManager on this one.
    override fun setUpApplicationState(tmpDirName: String?, config: ConfigurationStrategy.Configuration?, appManifest: AndroidManifest?) {
        for (c in listOf(WorkManagerImpl::class.java, AppInitializer::class.java))
            c.declaredFields.filter { it.type == c && Modifier.isStatic(it.modifiers) }.forEach { it.isAccessible = true; it.set(null, null) }
        super.setUpApplicationState(tmpDirName, config, appManifest)
    }
}
