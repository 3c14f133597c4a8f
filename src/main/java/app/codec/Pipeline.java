package app.codec;

/**
 * A key that a cipher is initialised with. {@link PipelineFactory#build} creates one.
 */
public interface Pipeline {
}
