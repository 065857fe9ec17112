/*
 * Shows a photo, read from a file path passed in by navigation, next to the output of a TensorFlow
 * Lite image model, with a banner ad below them. onViewCreated displays the photo with Glide,
 * decodes the same file into a bitmap, and launches a main-thread coroutine. That coroutine awaits
 * getAnimeAsync, which runs inference on the IO dispatcher, then hands the result to
 * loadAnimeImage. Every coroutine runs in a scope tied to parentJob, which onDestroy cancels.
 */
package com.jallevio.garakuta.genderswap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.jallevio.garakuta.genderswap.ml.ConvertedModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.tensorflow.lite.DataType
import org.tensorflow.lite.gpu.CompatibilityList
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp
import org.tensorflow.lite.support.model.Model

class Selfie2animeFragment : Fragment() {

    private val args: Selfie2animeFragmentArgs by navArgs()

    private var mAdContainerView: LinearLayout? = null

    private var mAdView: AdView? = null

    private lateinit var filePath: String

    private val parentJob = Job()
    /**
     * The scope defaults to the main thread, and cancelling parentJob cancels every coroutine
     * started from this scope.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + parentJob)

    /**
     * The callback is created enabled, but onResume and onPause toggle it, so back presses lead to
     * the menu only while the fragment is resumed.
     */
    private val mOnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            Navigation.findNavController(requireView()).navigate(
                Selfie2animeFragmentDirections.actionToMenu()
            )
        }
    }

    /**
     * アニメ画像作成を非同期で呼び出す
     */
    private fun getAnimeAsync(
        bitmap: Bitmap
    ): Deferred<Bitmap> {
        // The model is created and closed on every call, so nothing stays loaded between calls.
        return coroutineScope.async(Dispatchers.IO) {
            val compatList = CompatibilityList()

            // The GPU delegate is used when the device supports it; otherwise the model runs on
            // the CPU with four threads.
            val options = if (compatList.isDelegateSupportedOnThisDevice) {
                // if the device has a supported GPU, add the GPU delegate
                Model.Options.Builder().setDevice(Model.Device.GPU).build()
            } else {
                Model.Options.Builder().setNumThreads(4).build()
            }

            // Initialize the model as usual
            val model = ConvertedModel.newInstance(requireContext(), options)

            // Preprocess the image
            val imageProcessor = ImageProcessor.Builder()
                .add(ResizeOp(256, 256, ResizeOp.ResizeMethod.BILINEAR))
                .build()
            // The FLOAT32 type makes load turn the bitmap's pixels into float values, which the
            // resize step then scales to 256 by 256 bilinearly.
            val image = TensorImage(DataType.FLOAT32).apply {
                load(bitmap)
            }
            val inImage = imageProcessor.process(image)

            // Run model inference
            val outputs = model.process(inImage)

            // The output tensor becomes a Bitmap here, before model.close is called below.
            val converted = outputs.genderSwapImageMToFAsTensorImage
            val convertedBitmap = converted.bitmap

            // Releases model resources if no longer used.
            model.close()

            return@async convertedBitmap
        }
    }

    /**
     * アニメ画像をimageviewに読み込む
     */
    private fun loadAnimeImage(
        scaledBitmap: Bitmap
    ) {
        // This runs on the main thread because its caller is launched on Dispatchers.Main.
        // requireView throws if the view is already gone.
        requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imageview_anime)?.let {
            it.setImageBitmap(scaledBitmap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps parentJob and the scope across configuration changes.
        retainInstance = true
        // The same path feeds both the Glide preview and the bitmap decode for inference.
        filePath = args.rootDir
        activity?.onBackPressedDispatcher
            ?.addCallback(this, mOnBackPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_selfie2anime, container, false)

        val configuration = RequestConfiguration.Builder().build()
        MobileAds.setRequestConfiguration(configuration)

        mAdContainerView = v.findViewById(R.id.adView)

        // post defers loading the banner until the container has been attached and laid out.
        mAdContainerView?.post {
            mAdView = admob.loadBanner(activity, mAdContainerView, R.string.admob_banner_id)
        }
        return v
    }

    override fun onResume() {
        super.onResume()
        mOnBackPressedCallback.isEnabled = true
        mAdView?.resume()
    }

    override fun onPause() {
        super.onPause()
        mOnBackPressedCallback.isEnabled = false
        mAdView?.pause()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        //写真をimageviewに表示
        Glide.with(view)
            .load(File(filePath))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(requireView().findViewById<ImageView>(R.id.imageview_selfie))

        //アニメ画像の生成・表示
        val originalBitmap = BitmapFactory.decodeFile(filePath)

        coroutineScope.launch(Dispatchers.Main) {
            loadAnimeImage(getAnimeAsync(originalBitmap).await())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the awaiting coroutine, so loadAnimeImage is never called after
        // the fragment is destroyed.
        parentJob.cancel()
        mAdView?.destroy()
    }
}
