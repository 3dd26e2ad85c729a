package com.selmeria.fangxiuge

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README start command (mvn test -Dtest=AppStart), not a test: the app started the way its host starts it —
 * Robolectric creates FangxiuApplication from the manifest and launches the LAUNCHER activity, with the replacement
 * server running — saving a PNG of each screen it shows under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStart : AppTest() {

    @Test
    fun start() {
        val splash = launch()
        val privacy = latestDialog()!!
        save("1-splash-privacy", splash, privacy.window!!.decorView)
        privacy.click(R.id.tv_agree)
        save("2-login", next(LoginActivity::class.java))
        println("Screens saved in " + File(System.getProperty("build.dir", "target"), "screens").absolutePath)
    }

    private fun save(name: String, activity: Activity, vararg over: View) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        over.forEach { it.draw(canvas) }
        val dir = File(System.getProperty("build.dir", "target"), "screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
