package app.codec;

/** A key of a JSON section: its name is its toString(). */
public interface JsonKey {
}
