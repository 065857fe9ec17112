// Stand-in for the TFLite runtime (its natives are Android-only): it runs models without operators,
// whose output tensor 0 is their input tensor 0, and reads tensor shapes from the model file.
package org.tensorflow.lite

import java.io.File
import java.nio.ByteBuffer
import org.tensorflow.lite.nnapi.NnApiDelegate
import org.tensorflow.lite.support.metadata.MetadataExtractor

class InterpreterFactoryImpl : InterpreterFactoryApi {
    /**
     * The options are ignored here, while the TFLite runtime applies them, such as thread count
     * and delegates, when it builds its interpreter.
     */
    override fun create(byteBuffer: ByteBuffer, options: InterpreterApi.Options): InterpreterApi =
        CopyInterpreter(MetadataExtractor(byteBuffer.duplicate()))
    override fun create(modelFile: File, options: InterpreterApi.Options) = TODO()
    override fun runtimeVersion() = TODO()
    override fun schemaVersion() = TODO()
    override fun createNnApiDelegateImpl(options: NnApiDelegate.Options) = TODO()
}

private class CopyInterpreter(private val model: MetadataExtractor) : InterpreterApi {
    override fun runForMultipleInputsOutputs(inputs: Array<Any>, outputs: Map<Int, Any>) {
        (outputs[0] as ByteBuffer).put((inputs[0] as ByteBuffer).duplicate())
    }
    override fun getOutputTensor(outputIndex: Int): Tensor = ShapeTensor(model.getOutputTensorShape(outputIndex))
    /**
     * Does nothing here; the TFLite interpreter frees its native resources on close.
     */
    override fun close() {}
    override fun run(input: Any, output: Any) = TODO()
    override fun allocateTensors() = TODO()
    override fun resizeInput(idx: Int, dims: IntArray) = TODO()
    override fun resizeInput(idx: Int, dims: IntArray, strict: Boolean) = TODO()
    override fun getInputTensorCount() = TODO()
    override fun getInputIndex(opName: String) = TODO()
    override fun getInputTensor(inputIndex: Int) = TODO()
    override fun getOutputTensorCount() = TODO()
    override fun getOutputIndex(opName: String) = TODO()
    override fun getLastNativeInferenceDurationNanoseconds() = TODO()
}

private class ShapeTensor(private val shape: IntArray) : Tensor {
    override fun shape() = shape
    override fun dataType() = TODO()
    override fun numDimensions() = TODO()
    override fun numBytes() = TODO()
    override fun numElements() = TODO()
    override fun shapeSignature() = TODO()
    override fun index() = TODO()
    override fun name() = TODO()
    override fun quantizationParams() = TODO()
    override fun asReadOnlyBuffer() = TODO()
}
