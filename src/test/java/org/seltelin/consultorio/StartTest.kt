package org.seltelin.consultorio

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The start: stand-ins with the seed, then SeltelinApp and MainActivity; the first screen is saved as target/start.png. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandIns(email = null)).around(rule)

    @Test
    fun startsOnTheSignInScreen() {
        rule.waitText("Inicia sesión")
        rule.waitForIdle()
        rule.screenshot("start")
    }
}
