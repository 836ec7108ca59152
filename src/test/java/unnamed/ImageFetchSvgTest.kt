/*
 * Runs the image pipeline pieces under Robolectric, with input files created in a TemporaryFolder
 * rule by each test. It covers which URIs a disk fetcher accepts, an SVG decoder's size, view box
 * and tiles, and a loader that routes requests through an SVG fetcher and reports to a result
 * target. It also covers a circle crop and a view target that starts and stops animated drawables
 * from lifecycle events.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import android.net.Uri
import com.caverock.androidsvg.SVGParseException
import java.io.File
import kotlinx.coroutines.runBlocking
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageFetchSvgTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * An ImageLoader with nothing overridden, passed only because the factory signature asks for
     * one.
     */
    private val loader = object : ImageLoader {}

    @Test
    fun diskFetcherTakesFilePathsButNotAssetsOrHttp() {
        val file = folder.newFile("photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val factory = DiskImageFetcher.Factory()
        val options = FetchOptions()
        // Asset URIs and http(s) URIs are refused with null.
        assertNull(factory.create(Uri.parse("file:///android_asset/a.png"), options, loader))
        assertNull(factory.create(Uri.parse("https://example.invalid/a.png"), options, loader))

        val fetcher = factory.create(Uri.fromFile(file), options, loader)!!
        // A file URI yields a result marked as coming from disk, whose source reads back exactly
        // the bytes written.
        val result = runBlocking { fetcher.fetch() } as FetchResult
        assertEquals(DataOrigin.DISK, result.dataOrigin)
        assertArrayEquals(byteArrayOf(1, 2, 3), result.source.inputStream().use { it.readBytes() })
        // A path without a scheme is a file too.
        val plain = factory.create(Uri.parse(file.path), options, loader) as DiskImageFetcher
        // The fetcher keeps the bare path unchanged as its source path.
        assertEquals(file.path, plain.source.path)
    }

    /**
     * Writes the text to a named file in the temporary folder and wraps it as an ImageSource on
     * the system file system.
     */
    private fun svg(name: String, text: String): ImageSource {
        val file = File(folder.root, name).apply { writeText(text) }
        return ImageSource(file.toOkioPath(), FileSystem.SYSTEM)
    }

    @Test
    fun svgDecoderGivesTheDocumentViewportAndTiles() {
        // Width 40 and height 20 set the reported size, while viewBox 0 0 80 40 is kept
        // separately, so the 80-unit-wide drawing maps onto 40 units.
        val sized = SvgDecoder.create(svg("a.svg", """<svg xmlns="http://www.w3.org/2000/svg" width="40" height="20" viewBox="0 0 80 40"><rect width="80" height="40" fill="#f00"/></svg>"""))
        assertEquals(40f, sized.width)
        assertEquals(20f, sized.height)
        assertEquals(ViewportTransform.ViewBox(0f, 0f, 80f, 40f), sized.viewBox)
        // After the view box is changed, createTile must still produce a bitmap of exactly the
        // requested 8 by 4 pixels. clear then restores the document's own view box.
        sized.viewBox = ViewportTransform.ViewBox(10f, 10f, 20f, 20f)
        val tile = sized.createTile(8, 4)
        assertEquals(8, tile.width)
        assertEquals(4, tile.height)
        sized.clear()
        assertEquals(ViewportTransform.ViewBox(0f, 0f, 80f, 40f), sized.viewBox)

        // Without width and height the view box gives the size.
        val boxOnly = SvgDecoder.create(svg("b.svg", """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 16 12"/>"""))
        assertEquals(16f, boxOnly.width)
        assertEquals(12f, boxOnly.height)

        // Truncated markup fails in the parser with SVGParseException instead of producing an
        // empty document.
        assertThrows(SVGParseException::class.java) { SvgDecoder.create(svg("c.svg", "<svg")) }
    }

    @Test
    fun loaderDrawsSvgRequestsAtTheirSizeAndFailsOtherData() = runBlocking {
        val heard = ArrayList<String>()
        val target = object : ImageResultTarget {
            override fun onStart(result: Image?) { heard += "start" }
            override fun onError(result: Image?) { heard += "error" }
            override fun onSuccess(result: Image?) { heard += "success" }
        }
        // The loader is given only the SVG fetcher factory.
        val loader = RealImageLoader(listOf(SvgFetcher.Factory()))
        // Fixed width 8 with undefined height: the 40 by 20 document is drawn 8 wide, while the
        // height stays the document's 20 instead of following the aspect ratio.
        val options = FetchOptions(size = ImageSize(Extent.Fixed(8), Extent.Undefined))
        val svg = svg("d.svg", """<?xml version="1.0"?><svg xmlns="http://www.w3.org/2000/svg" width="40" height="20"/>""")
        val image = loader.execute(FetchRequest(svg, options, target)) as Image
        val bitmap = (image.asDrawable(ApplicationProvider.getApplicationContext<Context>().resources) as BitmapDrawable).bitmap
        assertEquals(8, bitmap.width)
        assertEquals(20, bitmap.height)

        // Content that is not SVG makes execute throw IllegalStateException. The target hears
        // start then error for it, after the start and success heard for the first request.
        val png = svg("e.png", "\u0089PNG")
        assertThrows(IllegalStateException::class.java) { runBlocking { loader.execute(FetchRequest(png, options, target)) } }
        assertEquals(listOf("start", "success", "start", "error"), heard)
    }

    @Test
    fun circleCropIsASquareOfTheShorterEdge() {
        // A pool with no overrides is enough for the crop.
        val pool = object : BitmapPool {}
        // A 30 by 20 bitmap becomes a 20 by 20 square, the length of its shorter edge.
        val out = CircleCropTransformation().transform(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), pool)
        assertEquals(20, out.width)
        assertEquals(20, out.height)
    }

    /**
     * A minimal view target that reads and writes the ImageView's drawable, so the base class's
     * animation handling can be observed.
     */
    private class AnimatedTarget(override val view: ImageView) : GenericViewTarget<ImageView>() {
        override fun currentDrawable(): Drawable? = view.drawable
        override fun setDrawable(drawable: Drawable?) = view.setImageDrawable(drawable)
    }

    /**
     * An image whose drawable is a two-frame AnimationDrawable, giving the target something
     * animatable.
     */
    private class Frames : Image {
        override fun asDrawable(resources: Resources) = AnimationDrawable().apply { addFrame(ColorDrawable(), 10); addFrame(ColorDrawable(), 10) }
    }

    @Test
    fun viewTargetRunsAnimatedImagesOnlyWhileStarted() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val target = AnimatedTarget(ImageView(context))
        val owner = TestLifecycleOwner()
        // Before the lifecycle starts, the animated image is set but not run.
        target.onSuccess(Frames())
        val first = target.currentDrawable() as AnimationDrawable
        assertFalse(first.isRunning)
        // onStart runs the animation already in place.
        target.onStart(owner)
        assertTrue(first.isRunning)
        // A new image replaces the running one, which stops.
        target.onSuccess(Frames())
        assertFalse(first.isRunning)
        assertTrue((target.currentDrawable() as AnimationDrawable).isRunning)
        // onStop halts the current animation.
        target.onStop(owner)
        assertFalse((target.currentDrawable() as AnimationDrawable).isRunning)
        // A null error image clears the drawable.
        target.onError(null)
        assertNull(target.currentDrawable())
    }

    private class TestLifecycleOwner : LifecycleOwner {
        /**
         * createUnsafe skips the registry's main-thread checks; the owner is needed only as the
         * argument to onStart and onStop.
         */
        override val lifecycle = LifecycleRegistry.createUnsafe(this)
    }
}
