/*
 * Wraps a TensorFlow Lite model loaded from the asset "converted_model.tflite" that takes one
 * image and returns one image. Caller images pass through selfieImageProcessor, then model.run,
 * which fills an Outputs buffer. The Outputs getters apply genderSwapImageMToFPostProcessor to
 * turn the raw result back into pixel values. An instance holds the loaded Model until close is
 * called.
 */
package com.jallevio.garakuta.genderswap.ml;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.ops.CastOp;
import org.tensorflow.lite.support.common.ops.DequantizeOp;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class ConvertedModel {
    private final Model model;

    private final ImageProcessor selfieImageProcessor;
    private final ImageProcessor genderSwapImageMToFPostProcessor;

    private ConvertedModel(Context context, Model.Options options) throws IOException {
        model = Model.createModel(context, "converted_model.tflite", options);

        MetadataExtractor metadataExtractor = new MetadataExtractor(model.getData());

        // Creates processor for the input.
        selfieImageProcessor = new ImageProcessor.Builder()
                .add(new ResizeOp(256, 256, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR))
                .add(new NormalizeOp(
                        new float[]{127.5F}, new float[]{127.5F}))
                .add(new QuantizeOp(
                        0.0F, 1.0F))
                .add(new CastOp(DataType.FLOAT32))
                .build();

        // Creates post processor for the output.
        genderSwapImageMToFPostProcessor = new ImageProcessor.Builder()
                .add(new DequantizeOp(
                        0.0F, 1.0F))
                .add(new NormalizeOp(
                        new float[]{-1.0F}, new float[]{0.007843138F}))
                .add(new CastOp(DataType.UINT8))
                .build();
    }


    public static ConvertedModel newInstance(Context context) throws IOException {
        return new ConvertedModel(context, new Model.Options.Builder().build());
    }

    public static ConvertedModel newInstance(Context context, Model.Options options) throws IOException {
        return new ConvertedModel(context, options);
    }

    /**
     * The parameter is replaced by its resized 256x256, normalized float copy, and that copy's
     * buffer is fed to the model.
     */
    public Outputs process(TensorImage selfieImage) {
         selfieImage = selfieImageProcessor.process(selfieImage);


        Outputs outputs = new Outputs(model);

        model.run(new Object[]{selfieImage.getBuffer()}, outputs.getBuffer());

        return outputs;
    }

    public void close() {
        model.close();
    }

    /**
     * Skips selfieImageProcessor, so the buffer must already hold data in the model's input shape
     * and scale.
     */
    public Outputs process(TensorBuffer selfieImageBuffer) {


        Outputs outputs = new Outputs(model);
        model.run(new Object[]{selfieImageBuffer.getBuffer()}, outputs.getBuffer());
        return outputs;
    }


    /** Output wrapper of {@link ConvertedModel}. */
    public class Outputs {
        private TensorImage genderSwapImageMToF =
                new TensorImage(DataType.FLOAT32);
        /**
         * Outputs is an inner class, so its getters use the enclosing model's post-processor; its
         * buffer is sized from output tensor 0's shape.
         */
        private Outputs(Model model) {
            genderSwapImageMToF
                    .load(TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32));
        }

        public TensorImage getGenderSwapImageMToFAsTensorImage() {
            // Post-processing runs again on every call to either getter.
            return genderSwapImageMToFPostProcessor.process(genderSwapImageMToF);
        }


        public TensorBuffer getGenderSwapImageMToFAsTensorBuffer() {

            return  genderSwapImageMToFPostProcessor.process(genderSwapImageMToF).getTensorBuffer();
        }

        /**
         * Maps output index 0 to the buffer that model.run writes into.
         */
        private Map<Integer, Object> getBuffer() {
            Map<Integer, Object> outputBuffers = new HashMap<>();
            outputBuffers.put(0, genderSwapImageMToF.getBuffer());

            return outputBuffers;
        }
    }

}
