/*
 * Generic type with no members; ClassFactory implements it to produce T instances.
 */
package app.crop.image.factory;

public interface Factory<T> {
}
