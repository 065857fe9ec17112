/*
 * Robolectric tests of ConvertedModel: an image comes back resized to 256×256 with its colours
 * kept, and a float buffer in [-1, 1] comes back as UINT8 values from 0 to 255.
 */
package com.jallevio.garakuta.genderswap.ml

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.tensorflow.lite.DataType
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

@RunWith(RobolectricTestRunner::class)
class ConvertedModelTest {

    /**
     * JUnit builds a new test-class instance per test, so each test gets its own model.
     */
    private val model = ConvertedModel.newInstance(RuntimeEnvironment.getApplication())

    @Test
    fun processImageResizesToModelAndKeepsColours() {
        val (a, b) = Color.rgb(255, 0, 10) to Color.rgb(20, 128, 200)
        // Both rows read a, a, b, b, so the left half is a and the right half b; after scaling to
        // 256, x=10 lies in the a half and x=200 in the b half.
        val bitmap = Bitmap.createBitmap(intArrayOf(a, a, b, b, a, a, b, b), 4, 2, Bitmap.Config.ARGB_8888)
        val out = model.process(TensorImage.fromBitmap(bitmap)).genderSwapImageMToFAsTensorImage.bitmap
        assertEquals(256, out.width)
        assertEquals(256, out.height)
        assertColour(a, out.getPixel(10, 100))
        assertColour(b, out.getPixel(200, 100))
    }

    @Test
    fun processBufferScalesBackToBytes() {
        val input = TensorBuffer.createFixedSize(intArrayOf(1, 256, 256, 3), DataType.FLOAT32)
        // Even indices are -1 and odd ones 1, so the first pixel's channels read -1, 1, -1 and
        // must come out as 0, 255, 0 within a delta of 1.
        input.loadArray(FloatArray(256 * 256 * 3) { if (it % 2 == 0) -1f else 1f })
        val out = model.process(input).genderSwapImageMToFAsTensorBuffer
        assertEquals(DataType.UINT8, out.dataType)
        assertArrayEquals(floatArrayOf(0f, 255f, 0f), out.floatArray.copyOf(3), 1f)
        model.close()
    }

    companion object {
        fun assertColour(expected: Int, actual: Int) {
            // Compares red, green and blue (bits 16, 8 and 0) separately with a tolerance of 1,
            // ignoring alpha.
            for (shift in intArrayOf(16, 8, 0)) assertEquals((expected shr shift and 255).toFloat(), (actual shr shift and 255).toFloat(), 1f)
        }
    }
}
